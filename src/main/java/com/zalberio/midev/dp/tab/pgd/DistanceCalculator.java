/*
 * Converts a search point once into 3D spherical coordinates, measures proxy distances from it to
 * great-circle edges, and converts 3D results back into the search point's own coordinate system.
 */
package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.operations.edge.SphericalOps;
import com.zalberio.midev.unit.ComputationType;

final class DistanceCalculator
{
    private final IPoint m_searchPoint;
    private final DirectPosition m_transformedSearchPt;
    private final CoordSys m_transformedPointCSys;


    DistanceCalculator(IPoint searchPoint)
    {
        m_searchPoint = searchPoint;
        // The coordinate system normalized for spherical distance; all measuring happens in it
        // before results are converted back.
        m_transformedPointCSys = CoordSysUtilities.normalizeForDistanceCalculation(searchPoint.getCoordSys(), ComputationType.SPHERICAL);

        CoordTransform ct = searchPoint.getCoordSys().createCoordTransform(m_transformedPointCSys);
        DirectPosition pt = searchPoint.getDirectPosition();
        // The point is transformed in place first, then lifted from latitude/longitude to 3D,
        // because the 3D step starts from lat/long values.
        ct.transform(pt, pt);
        SphericalOps.transformTo3DFromLL(pt);
        m_transformedSearchPt = pt;
    }

    double proxyDistance(double transAX, double transAY, double transAZ, double transBX, double transBY, double transBZ, double cpX, double cpY, double cpZ, DirectPosition projectedPt3Dll)
    {
        return SphericalOps.distance(transAX, transAY, transAZ, transBX, transBY, transBZ, cpX, cpY, cpZ, m_transformedSearchPt.getX(), m_transformedSearchPt.getY(), m_transformedSearchPt.getZ(), projectedPt3Dll);
    }

    /**
     * Reverses the constructor's steps: 3D to lat/long, then back to the search point's system,
     * which is skipped when the two systems are equivalent.
     */
    void transformFrom3Dll(DirectPosition pt)
    {
        SphericalOps.transformToLLFrom3D(pt);

        if (!m_transformedPointCSys.equivalent(m_searchPoint.getCoordSys()))
        {
            CoordTransform ct = m_transformedPointCSys.createCoordTransform(m_searchPoint.getCoordSys());
            ct.transform(pt, pt);
        }
    }
}
