package com.zalberio.midev.dp.tab.map.geom;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

import java.util.Iterator;

/**
 * MapInfo multi feature geometry implementation - a wrapper for an IMultiFeatureGeometry with a representative point.
 * Objects of this class are immutable.
 */
public final class MapMultiFeatureGeometry implements IMultiFeatureGeometry
{
    /**
     * Constructor.
     * Note: This constructor does not copy the given IMultiFeatureGeometry or DirectPosition - the constructed object
     * simply wraps them so their data must be immutable.
     * @param mfg an IMultiFeatureGeometry to be wrapped as immutable.
     * @param representativePoint the representative point.
     */
    public MapMultiFeatureGeometry(final IMultiFeatureGeometry mfg, final DirectPosition representativePoint)
    {
        m_mfg = mfg;
        m_representativePoint = representativePoint;
    }

    /**
     * Gets the number of geometries in this IMultiFeatureGeometry.
     *
     * @return the number of geometries in this IMultiFeatureGeometry.
     */
    @Override
    public int getFeatureGeometryCount()
    {
        return m_mfg.getFeatureGeometryCount();
    }

    /**
     * Gets all the points in this IMultiFeatureGeometry as a MultiPoint.  Only the points in this IMultiFeatureGeometry
     * are included, not the points which make up the collections in the geometry collection.  This method is intended
     * as an efficient method for accessing all the points,
     * rather than iterating over the collection.
     *
     * @return the points in all the collections
     */
    @Override
    public IMultiPoint getAllPoints()
    {
        return m_mfg.getAllPoints();
    }

    /**
     * Gets all the curves in this IMultiFeatureGeometry as a MultiCurve.  Only the curves in this IMultiFeatureGeometry
     * are included, not the curves which make up the collections in the geometry collection.  This method is intended
     * as an efficient method for accessing all the curves, rather than iterating over the collection.
     *
     * @return the curves in all the collections.
     */
    @Override
    public IMultiCurve getAllCurves()
    {
        return m_mfg.getAllCurves();
    }

    /**
     * Gets all the polygons in this MultiGeometry collection as a MultiPolygon.  Only the polygons in this geometry collection
     * are included, not the polygons which make up the collections in the geometry collection.  This method is intended
     * as an efficient method for accessing all the polygons, rather than iterating over the collection.
     *
     * @return the polygons in all the collections.
     */
    @Override
    public IMultiPolygon getAllPolygons()
    {
        return m_mfg.getAllPolygons();
    }

    /**
     * Gets the number of geometry features of a given type in this geometry collection.
     *
     * @param type the geometry type to count
     * @return the count of the requested geometry type.
     */
    @Override
    public int getCount(GeometryType type)
    {
        return m_mfg.getCount(type);
    }

    @Override
    public Iterator<IPoint> getPointIterator()
    {
        return m_mfg.getPointIterator();
    }

    @Override
    public Iterator<IMultiPoint> getMultiPointIterator()
    {
        return m_mfg.getMultiPointIterator();
    }

    @Override
    public Iterator<IMultiCurve> getMultiCurveIterator()
    {
        return m_mfg.getMultiCurveIterator();
    }

    @Override
    public Iterator<IMultiPolygon> getMultiPolygonIterator()
    {
        return m_mfg.getMultiPolygonIterator();
    }

    @Override
    public IMultiFeatureGeometry getCopy(CoordSys crs)
    {
        // Copied before transforming so the wrapped point, which may be shared, is not changed;
        // the transform writes its result into the same copy.
        final DirectPosition rpCopy = new DirectPosition(m_representativePoint);
        // The source coordinate system comes from the wrapped geometry, since this class holds
        // none of its own.
        final CoordSys csURM = getSpatialInfo().getCoordSys();
        csURM.createCoordTransform(crs).transform(rpCopy, rpCopy);
        // The copy wraps a new geometry from the wrapped object, so the two objects share no
        // state.
        return new MapMultiFeatureGeometry(m_mfg.getCopy(crs), rpCopy);
    }

    @Override
    public IMultiFeatureGeometry getCopy()
    {
        // Both the geometry and the point are copied, so the new object shares no data with this
        // one.
        return new MapMultiFeatureGeometry(m_mfg.getCopy(), m_representativePoint.getCopy());
    }

    /**
     * Gets the representative point of this IMultiFeatureGeometry.
     *
     * @return the representative point of this IMultiFeatureGeometry.
     */
    public DirectPosition getRepresentativePoint()
    {
        // The stored point is returned as it is, not copied; callers must not change it, or this
        // object changes too.
        return m_representativePoint;
    }

    /**
     * Sets the representative point of this IMultiFeatureGeometry.
     *
     * @param dp the new representative point.
     * @throws UnsupportedOperationException
     */
    public void setRepresentativePoint(DirectPosition dp)
    {
        // The representative point is fixed when the object is built.
        throw new UnsupportedOperationException();
    }

    /**
     * Initializes the representative point of the wrapped IMultiFeatureGeometry.
     */
    @Override
    public void initializeRepresentativePoint()
    {
        // This goes to the wrapped geometry and does not touch the point held here, which
        // getRepresentativePoint keeps returning.
        m_mfg.initializeRepresentativePoint();
    }

    /**
     * Reports whether the wrapped geometry has Z values set.
     *
     * @return the wrapped geometry's zSet value.
     */
    @Override
    public boolean zSet()
    {
        return m_mfg.zSet();
    }

    /**
     * Reports whether all points of this IMultiFeatureGeometry have a Z value set.
     *
     * @return the wrapped geometry's zAllSet value.
     */
    @Override
    public boolean zAllSet()
    {
        return m_mfg.zAllSet();
    }

    /**
     * Reports whether the wrapped geometry has M values set.
     *
     * @return the wrapped geometry's mSet value.
     */
    @Override
    public boolean mSet()
    {
        return m_mfg.mSet();
    }

    /**
     * Reports whether all points of this IMultiFeatureGeometry have an M value set.
     *
     * @return the wrapped geometry's mAllSet value.
     */
    @Override
    public boolean mAllSet()
    {
        return m_mfg.mAllSet();
    }

    /**
     * Gets the dimension of this GeometryObject.  All pieces of this GeometryObject
     * must have the same dimension.  The possible values are 0, 1, or 2.
     *
     * @return the dimension of this GeometryObject.
     */
    @Override
    public int getDimension()
    {
        return m_mfg.getDimension();
    }

    /**
     * Gets the minimum bounding rectangle of this GeometryObject in Cartesian coordinates.
     *
     * @return the minimum bounding rectangle of this GeometryObject.
     */
    @Override
    public Envelope getEnvelope()
    {
        // Whatever the wrapped geometry returns, copied or not, is handed on unchanged.
        return m_mfg.getEnvelope();
    }

    /**
     * Reports whether the wrapped geometry is empty.
     */
    @Override
    public boolean isEmpty()
    {
        return m_mfg.isEmpty();
    }

    /**
     * Gets the spatialInfo associated with this GeometryObject
     *
     * @return the spatialInfo associated with this GeometryObject
     */
    @Override
    public SpatialInfo getSpatialInfo()
    {
        return m_mfg.getSpatialInfo();
    }

    /**
     * Gets the coordinate system of this GeometryObject.
     *
     * @return the coordinate System of this GeometryObject.
     */
    @Override
    public CoordSys getCoordSys()
    {
        return m_mfg.getCoordSys();
    }

    /**
     * Gets the type of this collection geometry object.
     *
     * @return the type of the wrapped geometry.
     */
    @Override
    public GeometryType getType()
    {
        return m_mfg.getType();
    }

    /**
     * Reports whether the wrapped geometry is transient.
     *
     * @return the wrapped geometry's isTransient value.
     */
    @Override
    public boolean isTransient()
    {
        return m_mfg.isTransient();
    }

    /**
     * See if the point is contained in this geometry collection.  A point is contained in the collection
     * if it is contained in any of the simple geometry objects which make up the collection.
     *
     * @param dp the point in question.
     * @return True if the point is contained in any of the simple geometry objects which make up the collection.
     */
    @Override
    public boolean contains(DirectPosition dp)
    {
        return m_mfg.contains(dp);
    }

    /**
     * Returns the area of this geometry.
     *
     * @param ct the type of computation to perform.
     * @return the area of the geometry.
     */
    @Override
    public Area getArea(ComputationType ct)
    {
        return m_mfg.getArea(ct);
    }

    /**
     * Gets the perimeter of this geometry.
     *
     * @return the perimeter of this geometry.
     */
    @Override
    public Length getPerimeter(ComputationType ct)
    {
        return m_mfg.getPerimeter(ct);
    }

    /**
     * Returns an iterator which iterates over the geometries of this IMultiFeatureGeometry.
     *
     * @return An iterator which iterates over the geometries of this IMultiFeatureGeometry.
     */
    @Override
    public Iterator<IFeatureGeometry> iterator()
    {
        return m_mfg.iterator();
    }

    /**
     * Both fields are set once in the constructor and never replaced; the object stays unchanged
     * only if what they refer to stays unchanged too.
     */
    private final IMultiFeatureGeometry m_mfg;
    private final DirectPosition m_representativePoint;
}
