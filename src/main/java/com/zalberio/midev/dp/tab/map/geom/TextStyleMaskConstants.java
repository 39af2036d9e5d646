/*
 * Single-bit text style masks for line kind, alignment and line spacing; all six bits differ, so
 * each can be tested on its own.
 */
package com.zalberio.midev.dp.tab.map.geom;

final class TextStyleMaskConstants {

	public static final byte SIMPLE_LINE = 0x20;
	public static final byte ARROW_LINE = 0x40;
	public static final int ALIGNED_CENTER = 0x2;
	public static final int ALIGNED_RIGHT = 0x4;
	public static final byte LINE_SPACE_15 = 0x8;
	public static final byte LINE_SPACE_20 = 0x10;

}
