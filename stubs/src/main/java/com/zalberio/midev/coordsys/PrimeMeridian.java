// Stand-in for the absent framework: a prime meridian given by its longitude east of Greenwich.
package com.zalberio.midev.coordsys;

import com.zalberio.midev.unit.AngularUnit;

/**
 * A prime meridian. The longitude is held in degrees east of Greenwich.
 */
public class PrimeMeridian {
    /** Greenwich, longitude 0. */
    public static final PrimeMeridian GREENWICH = new PrimeMeridian("Greenwich", 0.0, AngularUnit.DEGREE);
    /** Paris, 2°20'14.025" east of Greenwich. */
    public static final PrimeMeridian PARIS = new PrimeMeridian("Paris", 2.337229166667, AngularUnit.DEGREE);

    private final String m_name;
    private final double m_longitude;

    /**
     * @param name      name of the meridian, may be null
     * @param longitude longitude east of Greenwich in the given unit
     * @param unit      unit of the longitude (degrees)
     */
    public PrimeMeridian(String name, double longitude, AngularUnit unit) {
        m_name = name;
        m_longitude = longitude;
    }

    /** @return the longitude in degrees east of Greenwich */
    public double getLongitude() {
        return m_longitude;
    }

    @Override
    public String toString() {
        return (m_name != null ? m_name : "PrimeMeridian") + "(" + m_longitude + ")";
    }
}
