/*
 * Symbol kinds; parse maps 0, 1 and 2 to VECTOR, FONT and EFF by declaration order, and any other
 * value throws.
 */
package com.zalberio.midev.dp.tab.map.geom;

public enum SymbolType {

	VECTOR,
	FONT,
	EFF;

	private static final SymbolType[] m_values = SymbolType.values();

	public static SymbolType parse(int value) {
      return m_values[value];
    }
}
