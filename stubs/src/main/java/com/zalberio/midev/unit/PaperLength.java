package com.zalberio.midev.unit;

public class PaperLength {
    public PaperLength(double a0, PaperUnit a1) {  }
}
