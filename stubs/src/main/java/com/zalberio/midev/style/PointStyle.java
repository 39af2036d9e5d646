// Stand-in for the absent framework: a point style made of symbols.
package com.zalberio.midev.style;

import java.util.Arrays;

/**
 * Style of points: the symbols drawn at the point, in drawing order.
 */
public class PointStyle implements IPointStyle {
    private final ISymbol[] m_symbols;

    public PointStyle(ISymbol[] symbols) {
        m_symbols = symbols.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof PointStyle && Arrays.equals(m_symbols, ((PointStyle) obj).m_symbols);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(m_symbols);
    }

    @Override
    public String toString() {
        return "PointStyle" + Arrays.toString(m_symbols);
    }
}
