package com.zalberio.midev.language.filter;

public class EnvelopeFilterCapability {
    public EnvelopeFilterCapability() {  }
}
