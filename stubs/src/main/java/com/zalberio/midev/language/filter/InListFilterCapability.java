package com.zalberio.midev.language.filter;

public class InListFilterCapability {
    public InListFilterCapability() {  }
}
