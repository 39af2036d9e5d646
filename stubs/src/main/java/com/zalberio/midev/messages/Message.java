package com.zalberio.midev.messages;

public class Message {
    public Message(Warning a0) {  }
}
