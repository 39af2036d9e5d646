package com.zalberio.midev.coordsys;

import com.zalberio.midev.unit.AngularUnit;

public class PrimeMeridian {
    public PrimeMeridian(String a0, double a1, AngularUnit a2) {  }
    public static final PrimeMeridian GREENWICH = null;
    public static final PrimeMeridian PARIS = null;
    public double getLongitude() { throw new UnsupportedOperationException(); }
}
