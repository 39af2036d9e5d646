/*
 * Builds PGD nodes without a search point, for walks that prune by bounds alone and do not rank by
 * distance.
 */
package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.util.DoubleRect;

public final class NoDistancePGDNodeFactory
implements IPGDNodeFactory
{
    public NoDistancePGDNodeFactory()
    {
    }


    @Override
    public PGDNode newPGDNode(PGEdgeDataReader reader, int nodePosition, DoubleRect cartBounds, double[] sphericalBounds, int groupOffset, boolean isLeaf)
    {
        // Negative infinity gives every node the same, lowest possible proxy distance.
        return new PGDNode(reader, nodePosition, cartBounds, sphericalBounds, groupOffset, isLeaf, Double.NEGATIVE_INFINITY, this);
    }


    @Override
    public PGDNode newPGDNode(PGEdgeDataReader reader, PGDNode nodeToCopy)
    {
        return newPGDNode(reader, nodeToCopy.getNodePosition(), nodeToCopy.getBounds(), nodeToCopy.getSphericalBounds(), nodeToCopy.getGroupOffset(), nodeToCopy.isLeaf());
    }
}
