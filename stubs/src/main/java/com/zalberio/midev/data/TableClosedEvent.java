package com.zalberio.midev.data;

public class TableClosedEvent {

}
