package com.zalberio.midev.dp.tab.map.geom;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.InvalidComputationTypeException;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.UnsupportedGeometryOperationException;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.FeatureGeometry;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A MapInfo Multi Curve implementation.
 * The curves are read lazily from the map file on first use.
 */
final class MapMultiCurve extends FeatureGeometry implements IMultiCurve
{

    /**
     * @param spatialInfo the SpatialInfo
     * @param mapFile A reference to the MapFile that contains this MultiCurve.
     * @param position The position in the file where the curve data begins.
     * @param numPointLists the number of point lists
     * @param shortNumPoints whether or not the numPoints and numKeyPoints value is stored in a short.
     * @param shortWithin whether or not the withinDistance list it stored in bytes or ints.
     * @param basePoint the base point that will be added to any long offsets
     * @param rp The chosen representative point.
     * @param envelope the envelope.
     * @param integerToDoubleTransform used to convert integer coords back to doubles.
     * @param hasZ true if the multi-curve has Z values.
     * @param hasM true if the multi-curve has M values.
     */

    public MapMultiCurve(SpatialInfo spatialInfo,
        MapFile mapFile,
        long position,
        int numPointLists,
        boolean shortNumPoints,
        boolean shortWithin,
        DirectPosition basePoint,
        DirectPosition rp,
        Envelope envelope,
        AffineTransform integerToDoubleTransform,
        boolean hasZ,
        boolean hasM)
    {
        super(spatialInfo);
        m_representativePoint = rp;
        m_mapFile = mapFile;
        m_position = position;
        m_numPointLists = numPointLists;
        m_shortNumPoints = shortNumPoints;
        m_shortWithin = shortWithin;
        m_basePoint = basePoint;
        m_envelope = envelope;
        m_integerToDoubleTransform = integerToDoubleTransform;
        m_hasZ = hasZ;
        m_hasM = hasM;
    }

    /**
     * Re-uses the list of lines from the given LineString.
     * (Wrapping/transforming)
     * @param ls the given LineString.
     * @param representativePoint the representative point to use
     * @param envelope the envelope to use
     */
    public MapMultiCurve(LineString ls, DirectPosition representativePoint, Envelope envelope)
    {
        super(ls.getSpatialInfo());
        // The list is built now, so ensureInit never reads a file for this object; the file fields
        // are left null or zero because nothing reads them, and z and m come from the line string.
        m_curveList = Collections.singletonList(new Curve(ls.getSpatialInfo(), ls));
        m_representativePoint = representativePoint;
        m_envelope = envelope;
        m_mapFile = null;
        m_position = 0;
        m_numPointLists = 1;
        m_shortNumPoints = false;
        m_shortWithin = false;
        m_basePoint = null;
        m_integerToDoubleTransform = null;
        m_hasZ = m_curveList.get(0).zSet();
        m_hasM = m_curveList.get(0).mSet();
    }

    private void ensureInit()
    {
        if (m_curveList == null)
        {
            try
            {
                // The file is opened only on first use, and the cached list then serves every
                // later call; the fields passed on are the ones the file constructor kept for
                // this.
                MapFileBlock block = new MapFileBlock(m_mapFile);
                block.readBlock(m_position);
                m_curveList = readCurves(this.getSpatialInfo(),
                    block,
                    m_numPointLists,
                    m_shortNumPoints,
                    m_shortWithin,
                    m_basePoint,
                    m_integerToDoubleTransform,
                    m_hasZ,
                    m_hasM);
            }
            catch (IOException e)
            {
                // An IOException cannot leave the geometry accessors, so a failed read comes out
                // unchecked and m_curveList stays null; the next call tries the read again.
                throw new IllegalStateException(e);
                }
        }
    }

    /**
     * Reads the curves in a MultiCurve or MultiPolygon.
     * @param spatialInfo the SpatialInfo of the curves.
     * @param block the MapBlock containing the data.
     * @param numPointLists the number of point lists
     * @param shortNumPoints whether the point count is stored in a short.
     * @param shortWithin whether the within list is shorts or ints.
     * @param basePoint the basePoint used for long offsets.
     * @param integerToDoubleTransform used to convert integer coords back to doubles.
     * @param hasZ true if the multi-curve has Z values.
     * @param hasM true if the multi-curve has M values.
     * @return the list of curves read.
     */
    public static List<Curve> readCurves(SpatialInfo spatialInfo,
        MapFileBlock block,
        int numPointLists,
        boolean shortNumPoints,
        boolean shortWithin,
        DirectPosition basePoint,
        AffineTransform integerToDoubleTransform,
        boolean hasZ,
        boolean hasM)
    {
        PointListInfoSet pointListInfoList;
        IDirectPositionList[] pointLists;
        int[] indexList;
        try
        {
            // Filled in by readPoints with the position of each curve's points in pointLists, so
            // curve i may take its points from any slot of that array.
            indexList = new int[numPointLists];
            // The point list headers come before the coordinates in the block, so they must be
            // read first; readPoints reads the block from where this call leaves it.
            pointListInfoList = PointListInfoSet.readPointListInfo(block,
                numPointLists,
                shortNumPoints,
                shortWithin,
                basePoint);

            pointLists = GeometryReaderUtilities.readPoints(block,
                pointListInfoList,
                indexList,
                shortNumPoints,
                basePoint,
                integerToDoubleTransform,
                hasZ,
                hasM);
        }
        catch (IOException ioe)
        {
            throw new IllegalStateException(ioe);
        }
        return buildCurveList(spatialInfo, pointListInfoList, pointLists, indexList);
    }

    private static List<Curve> buildCurveList(SpatialInfo spatialInfo, PointListInfoSet pointListInfoList,
                                       IDirectPositionList[] pointLists, int[] indexList)
    {
        List<Curve> result = new ArrayList<Curve>();
        for (int i = 0; i < pointListInfoList.size(); i++)
        {
            // The curves come out in header order, one Curve holding one LineString per point
            // list, whatever order the point data is stored in.
            result.add(new Curve(spatialInfo, new LineString(spatialInfo, pointLists[indexList[i]])));
        }
        return result;
    }

    /**
     * Computes the length of this MultiCurve
     */

    public Length getLength(ComputationType ct)
    {
        ensureInit();
        switch( ct )
        {
            case SPHERICAL:
            {
                 // Each computation type keeps its own cached result, because the file data behind
                 // the geometry is fixed and the length is worked out only once.
                 if( m_sphericalLength == null )
                    m_sphericalLength =  MeasurementUtilities.length(this,ct);
                return m_sphericalLength;
            }
            case CARTESIAN:
            {
                if( m_cartesianLength == null )
                    m_cartesianLength =  MeasurementUtilities.length(this,ct);
                return m_cartesianLength;
            }
            // Only SPHERICAL and CARTESIAN are handled; any other type throws, even though the
            // curves are already loaded.
            default:
            {
                throw new InvalidComputationTypeException(ct);
            }
        }
    }

    private final MapFile m_mapFile;
    private final long m_position;
    private final int m_numPointLists;
    private final boolean m_shortNumPoints;
    private final boolean m_shortWithin;
    private final DirectPosition m_basePoint;
    private final DirectPosition m_representativePoint;
    private final AffineTransform m_integerToDoubleTransform;
    private final boolean m_hasZ;
    private final boolean m_hasM;

    /**
     * Null until ensureInit has run; once set it is never replaced.
     */
    private List<Curve> m_curveList = null;

    private Length m_sphericalLength = null;
    private Length m_cartesianLength = null;

    private Envelope m_envelope = null;

    /**
     * Returns an iterator for this IMultiCurve.
     */

    public Iterator<ICurve> iterator()
    {
        ensureInit();
        return new _CurveIterator(m_curveList.iterator());
    }

    /**
     * Hands out the cached curves as ICurve and blocks remove, so callers cannot change the list
     * that holds the loaded curves.
     */
    static private class _CurveIterator implements Iterator<ICurve>
    {

        private _CurveIterator(Iterator<Curve> iter)
        {
            m_iter = iter;
        }

        public boolean hasNext()
        {
            return m_iter.hasNext();
        }

        public ICurve next()
        {
            return m_iter.next();
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        private final Iterator<Curve> m_iter;
    }

    /**
     * Returns the number of curves in this multi-curve.
     */

    public int getCurveCount()
    {
        ensureInit();
        return m_curveList.size();
    }


    /**
     * Returns a copy of this object.
     */

    public IMultiCurve getCopy()
    {
        ensureInit();
        List<Curve> newCurveList = new ArrayList<Curve>(getCurveCount());
        for (Curve c : m_curveList)
        {
            newCurveList.add(c.getCopy());
        }

        MultiCurve mc;
        // A MultiCurve built from a LineString may have no representative point, so the copy is
        // made without one instead of passing null on.
        if (m_representativePoint == null)
        {
            mc = new MultiCurve(this.getSpatialInfo(), newCurveList);
        }
        else
        {
            mc = new MultiCurve(this.getSpatialInfo(),
                newCurveList,
                m_representativePoint);
        }

        return mc;
    }

    /**
     * Returns a copy of this curve in the specified coordinate system.
     *
     * @return a copy of the curve.
     */

    public IMultiCurve getCopy(CoordSys csys)
    {
        ensureInit();
        List<Curve> newCurveList = new ArrayList<Curve>(getCurveCount());
        for (Curve c : m_curveList)
        {
            newCurveList.add(c.getCopy(csys));
        }

        SpatialInfo si = new SpatialInfo(csys,
            this.getSpatialInfo().getZUnit(),
            this.getSpatialInfo().getToleranceLength());

        // The representative point is moved into the new coordinate system on its own, since
        // copying the curves does not carry it along; a null point is not guarded here.
        DirectPosition transformed = this.getCoordSys().createCoordTransform(csys).transform(m_representativePoint, new DirectPosition());
        return new MultiCurve(si, newCurveList, transformed);
    }

    /**
     * Gets the representative point of this IMultiCurve.
     *
     * @return a copy of the representative point of this IMultiCurve.
     */

    public DirectPosition getRepresentativePoint()
    {
        // A copy is returned so a caller cannot move this object's point; it fails if the point is
        // null.
        return m_representativePoint.getCopy();
    }

    /**
     * Sets the representative point of this IMultiCurve. Not supported.
     *
     * @param dp the new representative point.
     */

    public void setRepresentativePoint(DirectPosition dp)
    {
        throw new com.zalberio.midev.geometry.UnsupportedGeometryOperationException("Set representative point on this Object is not supported.");
    }

    /**
     * Initializes the representative point of this IMultiCurve. Not supported.
     */

    public void initializeRepresentativePoint()
    {
        throw new com.zalberio.midev.geometry.UnsupportedGeometryOperationException("Initial representative point on this Object is not supported.");
    }

    /**
     * {@inheritDoc}
     */
    public boolean zSet()
    {
        return m_hasZ;
    }

    /**
     * {@inheritDoc}
     */
    public boolean zAllSet()
    {
        ensureInit();
        // isEmpty is always false here, so this check never returns; the loop stops at the first
        // curve that lacks Z.
        if( isEmpty() )
            return false;
        boolean bZAllSet = true;
        for(Iterator<ICurve> iter = iterator(); iter.hasNext() && bZAllSet; )
        {
            bZAllSet = iter.next().zAllSet();
        }
        return bZAllSet;
    }

    /**
     * {@inheritDoc}
     */
    public boolean mSet()
    {
        return m_hasM;
    }

    /**
     * {@inheritDoc}
     */
    public boolean mAllSet()
    {
        ensureInit();

        if( isEmpty() )
            return false;

        boolean bMAllSet = true;
        // Stops at the first curve with an M value missing, so later curves are not checked.
        for(Iterator<ICurve> iter = iterator(); iter.hasNext() && bMAllSet; )
        {
            bMAllSet = iter.next().mAllSet();
        }
        return bMAllSet;
    }

    /**
     * Gets the dimension of this GeometryObject.
     *
     * @return the dimension of this GeometryObject, always 1.
     */

    public int getDimension()
    {
        return 1;
    }

    /**
     * Gets the minimum bounding rectangle of this GeometryObject in Cartesian coordinates.
     *
     * @return the minimum bounding rectangle of this GeometryObject.
     */

    public Envelope getEnvelope()
    {
        // A copy of the stored envelope, so callers cannot change this object's bounds.
        return m_envelope.getCopy();
    }

    /**
     * A multi-curve read from a map file is never empty.
     */
    public boolean isEmpty()
    {
        return false; // a multi-curve cannot be empty.
    }

    /**
     * Gets the type of this geometry object.
     * @return GeometryType.MULTI_CURVE.
     */
    public GeometryType getType()
    {
        return GeometryType.MULTI_CURVE;
    }

    /**
     * See if the given direct position is contained in this multi- curve.
     * @param dp the given direct position
     *
     * @return true if this point is contained in any of the curves in this multi-curve.
     */
    public boolean contains(DirectPosition dp)
    {
        ensureInit();
        if( this.isEmpty() )
            return false;
        boolean bContains = false;
        // Stops at the first curve that contains the point.
        for( Iterator<ICurve> iter = iterator(); iter.hasNext() && !bContains; )
        {
            bContains = iter.next().contains(dp);
        }
        return bContains;
    }

    /**
     * Gets the area of this curve, which is always zero.
     *
     * @param ct the type of the computation to perform.
     */

    public Area getArea(ComputationType ct)
    {
        // A curve has no area, so zero is given in the requested computation type without loading
        // the curves.
        return new Area(0,AreaUnit.SQUARE_METER,ct);
    }

    /**
     * Gets the perimeter of this curve, which is always zero.
     * @param ct the type of computation to perform.
     */
    public Length getPerimeter(ComputationType ct)
    {
        return new Length(0,LinearUnit.METER,ct);
    }
}
