package com.zalberio.midev.style;

import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.PaperLength;

public class SimpleStyleFactory {
    public static ILineStyle createPen(int a0, PaperLength a1, java.awt.Color a2) { throw new UnsupportedOperationException(); }
    public static IInterior createBrush(int a0, java.awt.Color a1, java.awt.Color a2, boolean a3) { throw new UnsupportedOperationException(); }
    public static IFontSymbol createSymbol(int a0, IFont a1, float a2) { throw new UnsupportedOperationException(); }
    public static IFontSymbol createSymbol(char a0, int a1, java.awt.Color a2) { throw new UnsupportedOperationException(); }
    public static IBitmapSymbol createSymbol(java.net.URI a0, IBitmapSymbol.Length a1, ColorAdjustmentSet a2) { throw new UnsupportedOperationException(); }
    public static IBitmapSymbol createSymbol(java.net.URI a0, int a1, ColorAdjustmentSet a2) { throw new UnsupportedOperationException(); }
}
