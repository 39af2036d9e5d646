// Stand-in for the absent framework: a 2D affine transform x' = a*x + b*y + c, y' = d*x + e*y + f.
package com.zalberio.midev.geometry;

import java.util.Arrays;

/**
 * A 2D affine transform held as its two rows (a b c) and (d e f).
 */
public class AffineTransform {
    private final double m_a;
    private final double m_b;
    private final double m_c;
    private final double m_d;
    private final double m_e;
    private final double m_f;

    private AffineTransform(double a, double b, double c, double d, double e, double f) {
        m_a = a;
        m_b = b;
        m_c = c;
        m_d = d;
        m_e = e;
        m_f = f;
    }

    /**
     * Scale and translate only: x' = scaleX * x + translateX, y' = scaleY * y + translateY.
     */
    public static AffineTransform getRowFirstInstance(double scaleX, double translateX, double scaleY, double translateY) {
        return new AffineTransform(scaleX, 0, translateX, 0, scaleY, translateY);
    }

    /**
     * Full transform given row by row: x' = a*x + b*y + c, y' = d*x + e*y + f.
     */
    public static AffineTransform getRowFirstInstance(double a, double b, double c, double d, double e, double f) {
        return new AffineTransform(a, b, c, d, e, f);
    }

    /**
     * @return the inverse transform
     * @throws IllegalStateException when the transform is singular
     */
    public AffineTransform createInverse() {
        final double det = m_a * m_e - m_b * m_d;
        if (det == 0 || !Double.isFinite(det)) {
            throw new IllegalStateException("Affine transform is not invertible");
        }
        final double ia = m_e / det;
        final double ib = -m_b / det;
        final double id = -m_d / det;
        final double ie = m_a / det;
        final double ic = -(ia * m_c + ib * m_f);
        final double iff = -(id * m_c + ie * m_f);
        return new AffineTransform(ia, ib, ic, id, ie, iff);
    }

    /**
     * Transforms src into dst (which may be the same object; z is kept) and returns dst.
     */
    public DirectPosition transform(DirectPosition src, DirectPosition dst) {
        final double x = src.getX();
        final double y = src.getY();
        dst.setXYZ(m_a * x + m_b * y + m_c, m_d * x + m_e * y + m_f, src.getZ());
        return dst;
    }

    public boolean isIdentity() {
        return m_a == 1 && m_b == 0 && m_c == 0 && m_d == 0 && m_e == 1 && m_f == 0;
    }

    public double getScaleX() {
        return m_a;
    }

    public double getScaleY() {
        return m_e;
    }

    public double getTranslateX() {
        return m_c;
    }

    public double getTranslateY() {
        return m_f;
    }

    /** Shear terms are part of equality, for comparing coordinate systems. */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AffineTransform)) {
            return false;
        }
        AffineTransform o = (AffineTransform) obj;
        return m_a == o.m_a && m_b == o.m_b && m_c == o.m_c && m_d == o.m_d && m_e == o.m_e && m_f == o.m_f;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new double[] {m_a, m_b, m_c, m_d, m_e, m_f});
    }

    @Override
    public String toString() {
        return "AffineTransform[" + m_a + ", " + m_b + ", " + m_c + "; " + m_d + ", " + m_e + ", " + m_f + "]";
    }
}
