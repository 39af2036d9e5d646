// Stand-in for the absent framework: the coordinate system (plus z unit and tolerance) of a geometry.
package com.zalberio.midev.geometry;

import java.util.Objects;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Spatial context of a geometry: its coordinate system, the unit of its z values and an optional
 * tolerance.
 */
public class SpatialInfo {
    private final CoordSys m_coordSys;
    private final LinearUnit m_zUnit;
    private final Length m_toleranceLength;

    /** Z in metres, no tolerance. */
    public SpatialInfo(CoordSys coordSys) {
        this(coordSys, LinearUnit.METER, null);
    }

    public SpatialInfo(CoordSys coordSys, LinearUnit zUnit, Length toleranceLength) {
        m_coordSys = coordSys;
        m_zUnit = zUnit;
        m_toleranceLength = toleranceLength;
    }

    public static SpatialInfo create(CoordSys coordSys) {
        return new SpatialInfo(coordSys);
    }

    public CoordSys getCoordSys() {
        return m_coordSys;
    }

    public LinearUnit getZUnit() {
        return m_zUnit;
    }

    /** @return the tolerance, or null when none was given */
    public Length getToleranceLength() {
        return m_toleranceLength;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SpatialInfo)) {
            return false;
        }
        SpatialInfo o = (SpatialInfo) obj;
        return Objects.equals(m_coordSys, o.m_coordSys) && m_zUnit == o.m_zUnit
                && Objects.equals(m_toleranceLength, o.m_toleranceLength);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_coordSys, m_zUnit);
    }

    @Override
    public String toString() {
        return "SpatialInfo[" + m_coordSys + "]";
    }
}
