package com.zalberio.midev.coordsys.factory;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.parser.LegacyCoordSysParams;

public class CoordSysFactory {
    public static CoordSysFactory getDefaultCoordSysFactory() { throw new UnsupportedOperationException(); }
    public CoordSys getCoordSys(LegacyCoordSysParams a0) { throw new UnsupportedOperationException(); }
}
