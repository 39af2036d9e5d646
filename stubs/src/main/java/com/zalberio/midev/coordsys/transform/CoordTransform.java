// Stand-in for the absent framework: reprojection of points and rectangles between two coordinate systems (via proj4j).
package com.zalberio.midev.coordsys.transform;

import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.DoubleRect;

/**
 * Transforms coordinates from a source to a target coordinate system. Equivalent systems give
 * the identity; earth systems go through proj4j (after undoing the source's affine transform and
 * before applying the target's); two non-earth systems differ only by unit and affine. Between an
 * earth and a non-earth system there is no transform.
 */
public class CoordTransform {
    private static final CoordinateTransformFactory TRANSFORM_FACTORY = new CoordinateTransformFactory();
    /** Number of steps each side of a rectangle is divided into when transforming it. */
    private static final int RECT_STEPS = 16;

    private final boolean m_identity;
    private final AffineTransform m_sourceInverseAffine;
    private final AffineTransform m_targetAffine;
    private final CoordinateTransform m_transform;
    private final double m_unitScale;
    private final ProjCoordinate m_in = new ProjCoordinate();
    private final ProjCoordinate m_out = new ProjCoordinate();

    /**
     * @throws IllegalArgumentException when one system is non-earth and the other is not
     */
    public CoordTransform(CoordSys source, CoordSys target) {
        m_identity = source.equivalent(target);
        if (!m_identity && source.isNonEarth() != target.isNonEarth()) {
            throw new IllegalArgumentException("No transform between a non-earth and an earth coordinate system: "
                    + source + " -> " + target);
        }
        m_sourceInverseAffine = source.getAffineTransform() == null ? null : source.getAffineTransform().createInverse();
        m_targetAffine = target.getAffineTransform();
        if (m_identity || source.isNonEarth()) {
            m_transform = null;
            final LinearUnit from = source.getUnit() == null ? LinearUnit.METER : source.getUnit();
            final LinearUnit to = target.getUnit() == null ? LinearUnit.METER : target.getUnit();
            m_unitScale = LinearUnit.convert(1.0, from, to);
        }
        else {
            m_transform = TRANSFORM_FACTORY.createTransform(source.getCRS(), target.getCRS());
            m_unitScale = 1.0;
        }
    }

    /**
     * Transforms src and writes the result into dst (which may be src itself; a null dst makes a
     * new position). Z is carried over unchanged.
     *
     * @return dst
     */
    public DirectPosition transform(DirectPosition src, DirectPosition dst) {
        final DirectPosition result = dst == null ? new DirectPosition() : dst;
        if (m_identity) {
            if (result != src) {
                result.set(src);
            }
            return result;
        }
        final double z = src.getZ();
        final DirectPosition work = new DirectPosition(src.getX(), src.getY());
        if (m_sourceInverseAffine != null) {
            m_sourceInverseAffine.transform(work, work);
        }
        if (m_transform == null) {
            work.setXY(work.getX() * m_unitScale, work.getY() * m_unitScale);
        }
        else {
            synchronized (this) {
                m_in.x = work.getX();
                m_in.y = work.getY();
                m_transform.transform(m_in, m_out);
                work.setXY(m_out.x, m_out.y);
            }
        }
        if (m_targetAffine != null) {
            m_targetAffine.transform(work, work);
        }
        result.setXYZ(work.getX(), work.getY(), z);
        return result;
    }

    /**
     * @return the bounds of the rectangle's outline (sampled along each side) in the target system
     */
    public DoubleRect transform(DoubleRect rect) {
        if (m_identity) {
            return new DoubleRect(rect);
        }
        final DoubleRect result = new DoubleRect();
        result.initBounds();
        final DirectPosition p = new DirectPosition();
        RuntimeException failure = null;
        boolean any = false;
        for (int i = 0; i <= RECT_STEPS; i++) {
            final double fx = rect.getMinX() + rect.width() * i / RECT_STEPS;
            final double fy = rect.getMinY() + rect.height() * i / RECT_STEPS;
            final double[][] samples = {
                {fx, rect.getMinY()}, {fx, rect.getMaxY()}, {rect.getMinX(), fy}, {rect.getMaxX(), fy}
            };
            for (double[] sample : samples) {
                p.setXY(sample[0], sample[1]);
                try {
                    transform(p, p);
                }
                catch (RuntimeException e) {
                    failure = e;
                    continue;
                }
                if (Double.isFinite(p.getX()) && Double.isFinite(p.getY())) {
                    result.merge(new DoubleRect(p, p));
                    any = true;
                }
            }
        }
        if (!any) {
            throw failure != null ? failure
                    : new IllegalArgumentException("Rectangle cannot be transformed: " + rect);
        }
        return result;
    }
}
