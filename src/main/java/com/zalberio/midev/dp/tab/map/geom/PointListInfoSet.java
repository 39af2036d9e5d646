package com.zalberio.midev.dp.tab.map.geom;

import com.zalberio.midev.dp.tab.map.IntRect;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.geometry.DirectPosition;

import gnu.trove.map.hash.TLongIntHashMap;

import java.io.IOException;

final class PointListInfoSet {

	private final PointListInfo[] m_pointList;
	private final TLongIntHashMap m_offsetIndexMap; // map of offset to index

	private PointListInfoSet(PointListInfo[] pointList, TLongIntHashMap offsetIndexMap) {
		m_pointList = pointList;
		m_offsetIndexMap = offsetIndexMap;
	}

	/**
	 * Returns the number of point lists.
	 *
	 * @return The number of point lists.
	 */
	int size() {
		return m_pointList.length;
	}

	int getIndexFromOffset(int offset) {
		// Trove returns its no-entry value, zero by default, when an offset is missing, which
		// cannot be told apart from index 0.
		return m_offsetIndexMap.get(offset);
	}

	PointListInfo get(final int index) {
		return m_pointList[index];
	}

	/**
	 * Reads the point list related info from the given map file block.
	 *
	 * @param mapFileBlock The map file block.  It should point to the location of the point list info.
	 * @param numPointLists The number of point lists.
	 * @param shortNumPoints Flag indicating if the number of points per point list is stored as a short or int.
	 * @param shortWithin Flag indicating if the within value per point list is stored as a short or int.
	 * @param basePoint The base point, or null if the coordinates are ints.
	 * @return A {@link PointListInfoSet} instance.
	 * @throws IOException On error accessing the bytes in the mapfile block.
	 */
	static PointListInfoSet readPointListInfo(MapFileBlock mapFileBlock, int numPointLists, boolean shortNumPoints,
                                       boolean shortWithin, DirectPosition basePoint) throws IOException {

      final PointListInfo[] pointList = new PointListInfo[numPointLists];
      final TLongIntHashMap offsetIndexMap = new TLongIntHashMap(numPointLists); // map of offset to index

			int numPoints;
			int within;
			IntRect curveBounds;
			long offset;
			for (int i = 0; i < numPointLists; i++) {
				// The count and within fields are read in this order and at the widths given by
				// the flags; any other order or width would misalign every later read.
				numPoints = shortNumPoints ? mapFileBlock.readShort() : mapFileBlock.readInt(); //read the number of points
				within = shortWithin ? mapFileBlock.readShort() : mapFileBlock.readInt(); //read the within attribute

				// With a base point the bounds are stored as four shorts that are offsets from it,
				// otherwise as four absolute ints. Either way they are read in the order xmin,
				// ymin, xmax, ymax.
				curveBounds = basePoint != null
						? new IntRect(mapFileBlock.readShort() + basePoint.getX(), mapFileBlock.readShort() + basePoint.getY(),
								mapFileBlock.readShort() + basePoint.getX(), mapFileBlock.readShort() + basePoint.getY())
						: new IntRect(mapFileBlock.readInt(), mapFileBlock.readInt(),
								mapFileBlock.readInt(), mapFileBlock.readInt()); //read the bounds (either relative to the base point or in coordinates)

				offset = mapFileBlock.readOffset(); //read the offset to the data

				pointList[i] = new PointListInfo(numPoints, within, curveBounds, offset);// construct and add the object
        // Duplicate offsets overwrite earlier entries, so this map keeps the last index written
        // for each offset.
        offsetIndexMap.put(offset, i);
			}

      return new PointListInfoSet(pointList, offsetIndexMap);
	}

}
