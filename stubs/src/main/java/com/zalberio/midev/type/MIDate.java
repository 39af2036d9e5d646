package com.zalberio.midev.type;

public class MIDate {
    public MIDate(int a0, int a1, int a2) {  }
    public int getYear() { throw new UnsupportedOperationException(); }
    public int getMonth() { throw new UnsupportedOperationException(); }
    public int getDay() { throw new UnsupportedOperationException(); }
}
