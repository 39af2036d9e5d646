package com.zalberio.midev.style;

import com.zalberio.midev.unit.Length;

public interface IBitmapSymbol extends ISymbol {
    public enum Length { NATIVE }
}
