/*
 * Tags each visited edge with its kind and maps that kind to and from a one-byte code, 0 to 3;
 * fromByte throws IllegalArgumentException for any other byte.
 */
package com.zalberio.midev.dp.tab.pgd.edge;

public enum EdgeType
{
	CURVE((byte)0),
	INTERIOR_RING((byte)1),
	EXTERIOR_RING((byte)2),
	POINT((byte)3);

	private final byte value;

	private EdgeType(int value)
	{
		this.value = (byte)value;
	}

	public byte toByte()
	{
		return value;
	}

	public static EdgeType fromByte(byte value)
	{
		switch (value)
		{
			case 0:
				return CURVE;

			case 1:
				return INTERIOR_RING;

			case 2:
				return EXTERIOR_RING;

			case 3:
				return POINT;

			default:
				throw new IllegalArgumentException();
		}
	}
}
