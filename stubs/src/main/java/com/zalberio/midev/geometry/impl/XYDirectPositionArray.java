package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.IDirectPositionList;

public class XYDirectPositionArray implements IDirectPositionList {
    public XYDirectPositionArray(int a0) {  }
    public XYDirectPositionArray(double[] a0, double[] a1, int a2) {  }
}
