package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.MValue;

public class DirectPositionArray implements IDirectPositionList {
    public DirectPositionArray(double[] a0, double[] a1, double[] a2, int a3) {  }
    public DirectPositionArray(double[] a0, double[] a1, MValue[] a2, int a3) {  }
    public DirectPositionArray(double[] a0, double[] a1, double[] a2, MValue[] a3, int a4) {  }
}
