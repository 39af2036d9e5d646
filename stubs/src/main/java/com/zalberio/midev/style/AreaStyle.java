package com.zalberio.midev.style;

public class AreaStyle implements IAreaStyle {
    public AreaStyle(ILineStyle a0, IInterior a1) {  }
}
