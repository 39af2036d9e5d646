package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ILegacyText;
import com.zalberio.midev.style.Justification;

public class LegacyText implements ILegacyText {
    public LegacyText(Rectangle a0, String a1, Angle a2, ILegacyText.TextCalloutType a3, DirectPosition a4) {  }
    public void setHeight(double a0) { throw new UnsupportedOperationException(); }
    public void setLineSpacing(double a0) { throw new UnsupportedOperationException(); }
    public void setJustification(ILegacyText.Justification a0) { throw new UnsupportedOperationException(); }
}
