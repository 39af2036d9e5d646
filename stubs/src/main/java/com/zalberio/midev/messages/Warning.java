package com.zalberio.midev.messages;

public class Warning {
    public Warning() {  }
}
