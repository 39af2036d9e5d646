// Stand-in for the absent framework: a text object placed in a rectangle on the map.
package com.zalberio.midev.geometry;

/**
 * A legacy text geometry: a string placed in a rectangle, with optional callout line.
 */
public interface ILegacyText extends IFeatureGeometry {
    /**
     * The kind of line that joins the text to its arrow point.
     */
    enum TextCalloutType { NONE, SIMPLE, ARROW }

    /**
     * The horizontal justification of the text.
     */
    enum Justification { LEFT, CENTER, RIGHT }
}
