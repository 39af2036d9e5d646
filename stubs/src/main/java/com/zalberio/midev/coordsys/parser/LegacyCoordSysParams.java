package com.zalberio.midev.coordsys.parser;

import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.coordsys.PrimeMeridian;

public class LegacyCoordSysParams {
    public LegacyCoordSysParams() {  }
    public int getDatumIndex() { throw new UnsupportedOperationException(); }
    public void setDatumIndex(int a0) { throw new UnsupportedOperationException(); }
    public void setEllipsoidIndex(short a0) { throw new UnsupportedOperationException(); }
    public void setProjectionType(short a0) { throw new UnsupportedOperationException(); }
    public void setLinearUnit(LinearUnit a0) { throw new UnsupportedOperationException(); }
    public void setPrimeMeridian(PrimeMeridian a0) { throw new UnsupportedOperationException(); }
    public void setProjectionParams(double[] a0) { throw new UnsupportedOperationException(); }
    public void setAffineTransform(AffineTransform a0) { throw new UnsupportedOperationException(); }
    public void setDatumShiftX(double a0) { throw new UnsupportedOperationException(); }
    public void setDatumShiftY(double a0) { throw new UnsupportedOperationException(); }
    public void setDatumShiftZ(double a0) { throw new UnsupportedOperationException(); }
    public void setDatumRotateX(double a0) { throw new UnsupportedOperationException(); }
    public void setDatumRotateY(double a0) { throw new UnsupportedOperationException(); }
    public void setDatumRotateZ(double a0) { throw new UnsupportedOperationException(); }
    public void setDatumScaleAdjust(double a0) { throw new UnsupportedOperationException(); }
}
