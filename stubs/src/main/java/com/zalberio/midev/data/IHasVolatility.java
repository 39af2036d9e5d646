package com.zalberio.midev.data;

public interface IHasVolatility {
    default boolean isVolatile() { throw new UnsupportedOperationException(); }
}
