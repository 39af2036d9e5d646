package com.zalberio.midev.type;

public class MIDateTime {
    public MIDateTime(MIDate a0, MITime a1) {  }
    public int getYear() { throw new UnsupportedOperationException(); }
    public int getMonth() { throw new UnsupportedOperationException(); }
    public int getDay() { throw new UnsupportedOperationException(); }
    public int getHour() { throw new UnsupportedOperationException(); }
    public int getMinute() { throw new UnsupportedOperationException(); }
    public double getSeconds() { throw new UnsupportedOperationException(); }
}
