// Stand-in for the absent framework: the control points that register a raster image to world coordinates.
package com.zalberio.midev.raster.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registration of a raster image: control points that tie a pixel position of the image to a
 * position in the world (the raster table's coordinate system).
 */
public final class RasterRegistrationInfo {

    /**
     * One control point: world x/y and the pixel x/y it falls on, with an optional label.
     */
    public static final class ControlPoint {
        private final double m_worldX;
        private final double m_worldY;
        private final double m_pixelX;
        private final double m_pixelY;
        private final String m_label;

        public ControlPoint(double worldX, double worldY, double pixelX, double pixelY, String label) {
            m_worldX = worldX;
            m_worldY = worldY;
            m_pixelX = pixelX;
            m_pixelY = pixelY;
            m_label = label;
        }

        public double getWorldX() {
            return m_worldX;
        }

        public double getWorldY() {
            return m_worldY;
        }

        public double getPixelX() {
            return m_pixelX;
        }

        public double getPixelY() {
            return m_pixelY;
        }

        @Override
        public String toString() {
            return "(" + m_worldX + "," + m_worldY + ") (" + m_pixelX + "," + m_pixelY + ")"
                + (m_label == null ? "" : " Label \"" + m_label + "\"");
        }
    }

    private final List<ControlPoint> m_controlPoints;

    /**
     * @param controlPoints the control points in file order; the list is copied.
     */
    public RasterRegistrationInfo(List<ControlPoint> controlPoints) {
        m_controlPoints = Collections.unmodifiableList(new ArrayList<>(controlPoints));
    }

    /** @return the control points in file order, unmodifiable. */
    public List<ControlPoint> getControlPoints() {
        return m_controlPoints;
    }

    @Override
    public String toString() {
        return "RasterRegistrationInfo" + m_controlPoints;
    }
}
