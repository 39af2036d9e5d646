/*
 * Creates PGD tree nodes from raw fields, or re-creates an existing node under this factory.
 */
package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.util.DoubleRect;

public interface IPGDNodeFactory
{
    PGDNode newPGDNode(PGEdgeDataReader reader, int nodePosition, DoubleRect cartBounds, double[] sphericalBounds, int groupOffset, boolean isLeaf);

    PGDNode newPGDNode(PGEdgeDataReader reader, PGDNode nodeToCopy);
}
