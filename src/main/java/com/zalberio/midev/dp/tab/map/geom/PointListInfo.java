/*
 * Holds what was read for one point list of a map file block: its point count, its within count,
 * its integer bounds and the offset of its point data.
 */
package com.zalberio.midev.dp.tab.map.geom;

import com.zalberio.midev.dp.tab.map.IntRect;

final class PointListInfo {

	private final int m_numPoints;
	private final int m_within;
	private final IntRect m_bounds;
	private final long m_offset;

	public PointListInfo(int numPoints, int within, IntRect bounds, long offset) {
		m_numPoints = numPoints;
		m_within = within;
		m_bounds = bounds;
		m_offset = offset;
	}

	 public int getNumPoints() { return m_numPoints; }

	 /**
	  * In MapMultiPolygon.buildPolygonList, within counts how many following point lists become
	  * inner rings of this one.
	  */
	 public int getWithin() { return m_within; }

	 public IntRect getBounds() { return m_bounds; }

	 public long getOffset() { return m_offset; }
}
