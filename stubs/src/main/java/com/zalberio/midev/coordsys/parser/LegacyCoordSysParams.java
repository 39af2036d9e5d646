// Stand-in for the absent framework: the legacy coordinate-system codes read from a geometry-file header.
package com.zalberio.midev.coordsys.parser;

import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Holder of the legacy coordinate-system codes: projection type, datum and ellipsoid indices,
 * linear unit, projection parameters, custom datum shift, projection affine transform and prime
 * meridian. {@link com.zalberio.midev.coordsys.factory.CoordSysFactory} turns them into a CoordSys.
 */
public class LegacyCoordSysParams {
    private short m_projectionType;
    private int m_datumIndex;
    private short m_ellipsoidIndex = -1;
    private LinearUnit m_linearUnit;
    private PrimeMeridian m_primeMeridian = PrimeMeridian.GREENWICH;
    private double[] m_projectionParams = new double[0];
    private AffineTransform m_affineTransform;
    private double m_datumShiftX;
    private double m_datumShiftY;
    private double m_datumShiftZ;
    private double m_datumRotateX;
    private double m_datumRotateY;
    private double m_datumRotateZ;
    private double m_datumScaleAdjust;

    public LegacyCoordSysParams() {
    }

    public int getDatumIndex() {
        return m_datumIndex;
    }

    public void setDatumIndex(int datumIndex) {
        m_datumIndex = datumIndex;
    }

    /** @return the ellipsoid index, or -1 when none was set */
    public short getEllipsoidIndex() {
        return m_ellipsoidIndex;
    }

    public void setEllipsoidIndex(short ellipsoidIndex) {
        m_ellipsoidIndex = ellipsoidIndex;
    }

    /** @return the projection type (0 = non-earth, 1 = long/lat, ...) */
    public short getProjectionType() {
        return m_projectionType;
    }

    public void setProjectionType(short projectionType) {
        m_projectionType = projectionType;
    }

    /** @return the coordinate unit, or null when none was set (long/lat) */
    public LinearUnit getLinearUnit() {
        return m_linearUnit;
    }

    public void setLinearUnit(LinearUnit linearUnit) {
        m_linearUnit = linearUnit;
    }

    public PrimeMeridian getPrimeMeridian() {
        return m_primeMeridian;
    }

    public void setPrimeMeridian(PrimeMeridian primeMeridian) {
        m_primeMeridian = primeMeridian;
    }

    /** @return a copy of the projection parameters */
    public double[] getProjectionParams() {
        return m_projectionParams.clone();
    }

    public void setProjectionParams(double[] projectionParams) {
        m_projectionParams = projectionParams == null ? new double[0] : projectionParams.clone();
    }

    /** @return the projection affine transform (projected to user coordinates), or null */
    public AffineTransform getAffineTransform() {
        return m_affineTransform;
    }

    public void setAffineTransform(AffineTransform affineTransform) {
        m_affineTransform = affineTransform;
    }

    public double getDatumShiftX() {
        return m_datumShiftX;
    }

    public void setDatumShiftX(double datumShiftX) {
        m_datumShiftX = datumShiftX;
    }

    public double getDatumShiftY() {
        return m_datumShiftY;
    }

    public void setDatumShiftY(double datumShiftY) {
        m_datumShiftY = datumShiftY;
    }

    public double getDatumShiftZ() {
        return m_datumShiftZ;
    }

    public void setDatumShiftZ(double datumShiftZ) {
        m_datumShiftZ = datumShiftZ;
    }

    public double getDatumRotateX() {
        return m_datumRotateX;
    }

    public void setDatumRotateX(double datumRotateX) {
        m_datumRotateX = datumRotateX;
    }

    public double getDatumRotateY() {
        return m_datumRotateY;
    }

    public void setDatumRotateY(double datumRotateY) {
        m_datumRotateY = datumRotateY;
    }

    public double getDatumRotateZ() {
        return m_datumRotateZ;
    }

    public void setDatumRotateZ(double datumRotateZ) {
        m_datumRotateZ = datumRotateZ;
    }

    public double getDatumScaleAdjust() {
        return m_datumScaleAdjust;
    }

    public void setDatumScaleAdjust(double datumScaleAdjust) {
        m_datumScaleAdjust = datumScaleAdjust;
    }
}
