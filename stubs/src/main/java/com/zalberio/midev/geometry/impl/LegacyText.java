// Stand-in for the absent framework: a text object placed in a rectangle.
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ILegacyText;
import com.zalberio.midev.unit.Angle;

/**
 * A text string in a rectangle, with rotation, callout line, height, line spacing and
 * justification. As a shape it is its rectangle.
 */
public class LegacyText extends LegacyGeometry implements ILegacyText {
    private final Rectangle m_bounds;
    private final String m_text;
    private final Angle m_rotation;
    private final ILegacyText.TextCalloutType m_calloutType;
    private final DirectPosition m_calloutPoint;
    private double m_height;
    private double m_lineSpacing = 1;
    private ILegacyText.Justification m_justification = ILegacyText.Justification.LEFT;

    /**
     * @param bounds the rectangle of the text
     * @param text the text
     * @param rotation the rotation of the text
     * @param calloutType the kind of callout line
     * @param calloutPoint where the callout line points to
     */
    public LegacyText(Rectangle bounds, String text, Angle rotation, ILegacyText.TextCalloutType calloutType,
            DirectPosition calloutPoint) {
        this(bounds, text, rotation, calloutType, calloutPoint, null);
    }

    private LegacyText(Rectangle bounds, String text, Angle rotation, ILegacyText.TextCalloutType calloutType,
            DirectPosition calloutPoint, DirectPosition representativePoint) {
        super(bounds.getSpatialInfo(), representativePoint);
        m_bounds = bounds;
        m_text = text;
        m_rotation = rotation;
        m_calloutType = calloutType;
        m_calloutPoint = calloutPoint == null ? null : new DirectPosition(calloutPoint);
    }

    /**
     * @param height the height of the text in map units
     */
    public void setHeight(double height) {
        m_height = height;
    }

    /**
     * @param lineSpacing the line spacing (1 single, 1.5, 2 double)
     */
    public void setLineSpacing(double lineSpacing) {
        m_lineSpacing = lineSpacing;
    }

    /**
     * @param justification the horizontal justification
     */
    public void setJustification(ILegacyText.Justification justification) {
        m_justification = justification;
    }

    @Override
    public GeometryType getType() {
        return GeometryType.LEGACY_TEXT;
    }

    @Override
    public Envelope getEnvelope() {
        return m_bounds.getEnvelope();
    }

    /**
     * @return the text rectangle as a multi-polygon
     */
    @Override
    public MultiPolygon toNonLegacyGeometry() {
        return m_bounds.toNonLegacyGeometry();
    }

    /**
     * @return the representative point of the rectangle
     */
    @Override
    DirectPosition computeRepresentativePoint() {
        return m_bounds.getRepresentativePoint();
    }

    @Override
    public LegacyText getCopy() {
        LegacyText copy = new LegacyText(m_bounds.getCopy(), m_text, m_rotation, m_calloutType, m_calloutPoint,
                representativePointForCopy());
        copy.copySettings(this, 1);
        return copy;
    }

    /**
     * @return the text in the rectangle transformed into the coordinate system (height scaled as the
     *         rectangle's height was)
     */
    @Override
    public LegacyText getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        Rectangle bounds = m_bounds.getCopy(coordSys);
        LegacyText copy = new LegacyText(bounds, m_text, m_rotation, m_calloutType,
                GeometrySupport.transform(m_calloutPoint, transform), representativePointForCopy(transform));
        copy.copySettings(this, m_bounds.height() == 0 ? 1 : bounds.height() / m_bounds.height());
        return copy;
    }

    private void copySettings(LegacyText source, double heightScale) {
        m_height = source.m_height * heightScale;
        m_lineSpacing = source.m_lineSpacing;
        m_justification = source.m_justification;
    }
}
