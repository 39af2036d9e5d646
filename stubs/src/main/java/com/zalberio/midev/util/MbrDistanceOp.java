package com.zalberio.midev.util;

import com.zalberio.midev.geometry.Envelope;

public class MbrDistanceOp {
    public MbrDistanceOp(Envelope a0) {  }
    public double calculateAdjustedValueInMeters(Envelope a0) { throw new UnsupportedOperationException(); }
}
