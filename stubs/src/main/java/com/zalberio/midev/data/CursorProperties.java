package com.zalberio.midev.data;

public class CursorProperties {

}
