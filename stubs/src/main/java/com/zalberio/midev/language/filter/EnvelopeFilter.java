package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.Envelope;

public class EnvelopeFilter implements IFilter {
    public EnvelopeFilter(String a0, Envelope a1) {  }
    public Envelope getSearchEnvelope() { throw new UnsupportedOperationException(); }
}
