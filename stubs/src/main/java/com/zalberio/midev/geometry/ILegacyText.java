package com.zalberio.midev.geometry;

import com.zalberio.midev.style.Justification;

public interface ILegacyText extends IFeatureGeometry {
    public enum TextCalloutType { NONE, SIMPLE, ARROW }
    public enum Justification { LEFT, CENTER, RIGHT }
}
