package com.zalberio.midev.type;

public class MITime {
    public MITime(int a0) {  }
    public int getHour() { throw new UnsupportedOperationException(); }
    public int getMinute() { throw new UnsupportedOperationException(); }
    public double getSeconds() { throw new UnsupportedOperationException(); }
}
