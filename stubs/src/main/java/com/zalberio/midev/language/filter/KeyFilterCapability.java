package com.zalberio.midev.language.filter;

public class KeyFilterCapability {
    public KeyFilterCapability() {  }
}
