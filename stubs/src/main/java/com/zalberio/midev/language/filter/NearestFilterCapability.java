package com.zalberio.midev.language.filter;

public class NearestFilterCapability {
    public NearestFilterCapability() {  }
}
