// Stand-in for the absent framework: a coordinate system (non-earth plane or a proj4j-backed earth system).
package com.zalberio.midev.coordsys;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;

import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.unit.LinearUnit;

/**
 * A coordinate system. An earth system is described by a proj4 definition (projection part plus
 * datum part) and backed by a proj4j CRS; a non-earth system is a plain plane with a unit and has
 * no CRS. An optional affine transform maps projected coordinates to the user coordinates.
 * Coordinate systems are compared by their definition ({@link #equivalent(CoordSys)}).
 */
public class CoordSys {
    private static final CRSFactory CRS_FACTORY = new CRSFactory();
    private static final Map<String, CoordinateReferenceSystem> CRS_CACHE = new ConcurrentHashMap<>();

    private final String m_projectionParameters;
    private final String m_datumParameters;
    private final LinearUnit m_unit;
    private final AffineTransform m_affineTransform;
    private final CoordinateReferenceSystem m_crs;

    /**
     * @param projectionParameters proj4 projection part (e.g. "+proj=longlat" or "+proj=utm ..."),
     *                             or null for a non-earth system
     * @param datumParameters      proj4 datum part (ellipsoid, towgs84, prime meridian); ignored
     *                             for a non-earth system
     * @param unit                 unit of the coordinates; null for long/lat (degrees)
     * @param affineTransform      projected-to-user affine transform, or null
     */
    public CoordSys(String projectionParameters, String datumParameters, LinearUnit unit,
            AffineTransform affineTransform) {
        m_projectionParameters = projectionParameters;
        m_datumParameters = projectionParameters == null ? null : datumParameters;
        m_unit = unit;
        m_affineTransform = affineTransform == null || affineTransform.isIdentity() ? null : affineTransform;
        if (projectionParameters == null) {
            m_crs = null;
        }
        else {
            final String definition = getProj4Parameters();
            m_crs = CRS_CACHE.computeIfAbsent(definition,
                    key -> CRS_FACTORY.createFromParameters(null, key));
        }
    }

    /** @return a transform from this system into the target system */
    public CoordTransform createCoordTransform(CoordSys target) {
        return new CoordTransform(this, target);
    }

    /** @return whether both systems describe the same coordinates (same definition, unit and affine) */
    public boolean equivalent(CoordSys other) {
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        return Objects.equals(m_projectionParameters, other.m_projectionParameters)
                && Objects.equals(m_datumParameters, other.m_datumParameters)
                && m_unit == other.m_unit
                && Objects.equals(m_affineTransform, other.m_affineTransform);
    }

    /** @return whether this is a non-earth (plain planar) system with no geodetic meaning */
    public boolean isNonEarth() {
        return m_crs == null;
    }

    /** @return whether this is an earth system in longitude/latitude degrees (without affine) */
    public boolean isLongLat() {
        return m_crs != null && m_crs.isGeographic() && m_affineTransform == null;
    }

    /** @return the proj4 datum part, or null for a non-earth system */
    public String getDatumParameters() {
        return m_datumParameters;
    }

    /** @return the full proj4 definition, or null for a non-earth system */
    public String getProj4Parameters() {
        if (m_projectionParameters == null) {
            return null;
        }
        return m_projectionParameters + " " + m_datumParameters + " +no_defs";
    }

    /** @return the coordinate unit; null for long/lat (degrees) */
    public LinearUnit getUnit() {
        return m_unit;
    }

    /** @return the projected-to-user affine transform, or null */
    public AffineTransform getAffineTransform() {
        return m_affineTransform;
    }

    /** @return the proj4j CRS, or null for a non-earth system */
    public CoordinateReferenceSystem getCRS() {
        return m_crs;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CoordSys && equivalent((CoordSys) obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_projectionParameters, m_datumParameters, m_unit);
    }

    @Override
    public String toString() {
        final String text = isNonEarth() ? "NonEarth " + m_unit : getProj4Parameters();
        return m_affineTransform == null ? text : text + " " + m_affineTransform;
    }
}
