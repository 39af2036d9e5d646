package com.zalberio.midev.dp.tab.map.geom;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.dp.tab.map.IntRect;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.InvalidComputationTypeException;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.UnsupportedGeometryOperationException;
import com.zalberio.midev.geometry.impl.FeatureGeometry;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.geometry.operations.cartesian.contains.CartesianContains;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An class which represents a lazy initialized MultiPolygon.  It initializes itself when most functions
 * are called.  This makes access to the envelope and type of a geometry fast.
 */
final class MapMultiPolygon extends FeatureGeometry implements IMultiPolygon {
	private static final Logger LOG = LoggerFactory.getLogger(MapMultiPolygon.class);

	/**
	 * A reference to the MapFile used to reinitialize this geometry if necessary.
	 */
	private final MapFile m_mapFile;

	/**
	 * The location in the mapFile where the actual geometry description begins.
	 */
	private final long m_position;
	/**
	 * The number of point lists in this geometry, or the number of rings.
	 */
	private final int m_numPointLists;
	/**
	 * Boolean which indicates whether the number of points per ring will be stored as a short or int.
	 */
	private final boolean m_shortNumPoints;
	/**
	 * Boolean which indicates whether the number of rings per polygon will be stored as a short or int.
	 */
	private final boolean m_shortWithin;
	/**
	 * The base point from which the point lists are offset from.
	 */
	private final DirectPosition m_basePoint;
	/**
	 * The representative point for this geometry.
	 */
	private final DirectPosition m_representativePoint;
	/**
	 * The transform used to convert 32-bit integer points to double points.
	 */
	private final AffineTransform m_integerToDoubleTransform;

	/**
	 * True if the points are 3 dimensional, otherwise 2 dimensional.
	 */
	private final boolean m_hasZ;
	/**
	 * True if the points have associated m values, otherwise false.
	 */
	private final boolean m_hasM;

	/**
	 * List of polygons which comprise this MultiPolygon.
	 */
	private List<Polygon> m_polygonList = null;
	/**
	 * A cached spherical perimeter value.
	 */
	private Length m_sphericalPerimeter = null;
	/**
	 * A cached cartesian perimeter value.
	 */
	private Length m_cartesianPerimeter = null;
	/**
	 * A cached spherical area value.
	 */
	private Area m_sphericalArea = null;
	/**
	 * A cached cartesian area value.
	 */
	private Area m_cartesianArea = null;
	/**
	 * A cached envelope value.
	 */
	private Envelope m_envelope = null;

	/**
	 * Constructs a MapMultiPolygon instance.
	 *
	 * @param si Spatial information describing the geometry (coordinate system, zunit, etc.)
	 * @param mapFile A reference to the MapFile.
	 * @param position The location in the mapfile where the geometry description begins.
	 * @param numPointLists The number of point lists in this geometry.
	 * @param shortNumPoints Flag indicating if the number of points is stored as a short.
	 * @param shortWithin Flag indicating if the number of within pointlists is stored as a short.
	 * @param basePoint Base point for short coordinates.  May be null to indicate that ints are used.
	 * @param rp Representative point for this geometry.
	 * @param envelope An envelope for this geometry.
	 * @param integerToDoubleTransform An affine transform for converting between integer and double coordinates.
	 * @param hasZ Flag indicating if z values exist.
	 * @param hasM Flat indicating if m values exist.
	 */
	public MapMultiPolygon(SpatialInfo si, MapFile mapFile, long position, int numPointLists,
			boolean shortNumPoints, boolean shortWithin, DirectPosition basePoint, DirectPosition rp, Envelope envelope, AffineTransform integerToDoubleTransform, boolean hasZ, boolean hasM) {
		super(si);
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
	 * Ensures that the geometry data is initialized.
	 */
	private void ensureInit() {
		// The polygon list is read from the map file only on the first call that needs it; the
		// envelope, type, representative point and z/m flags are kept apart so they never force a
		// read.
		if (m_polygonList == null) {
			try {
				// A new block is read on every initialization, so no block state is shared with
				// other geometries reading the same file.
				MapFileBlock block = new MapFileBlock(m_mapFile);
				block.readBlock(m_position);
				m_polygonList = readPolygons(getSpatialInfo(), block, m_numPointLists, m_shortNumPoints, m_shortWithin,
						m_basePoint, m_integerToDoubleTransform, m_hasZ, m_hasM);
			} catch (IOException e) {
				// The IOException is wrapped because the interface methods that call this cannot
				// declare checked exceptions.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Constructs a list of polygons from the given map file block.
	 *
	 * @param si Spatial information describing the geometry (coordinate system, zunit, etc.)
	 * @param block A map file block.  This map file block should be positioned at the start of the description of this geometry.
	 * @param numPointLists The number of point lists in this geometry.
	 * @param shortNumPoints Flag indicating if the number of points is stored as a short.
	 * @param shortWithin Flag indicating if the number of within pointlists is stored as a short.
	 * @param basePoint Base point for short coordinates.  May be null to indicate that ints are used.
	 * @param integerToDoubleTransform An affine transform for converting between integer and double coordinates.
	 * @param hasZ Flag indicating if z values exist.
	 * @param hasM Flat indicating if m values exist.
	 * @return A list of polygons
	 */
	public static List<Polygon> readPolygons(SpatialInfo si, MapFileBlock block, int numPointLists,
			boolean shortNumPoints, boolean shortWithin, DirectPosition basePoint,
											 AffineTransform integerToDoubleTransform, boolean hasZ, boolean hasM) {

		// readPoints fills this array so that indexList[i] gives the slot in the returned point
		// array for the i-th info entry, because points may be stored in a different order than
		// their info records.
		int[] indexList = new int[numPointLists]; //list for mapping index of read pointlist to actual index

		PointListInfoSet pointListInfoList;
		IDirectPositionList[] pointLists;
		try {
			pointListInfoList = PointListInfoSet.readPointListInfo(block, numPointLists, shortNumPoints, shortWithin, basePoint); //read the info
			pointLists = GeometryReaderUtilities.readPoints(block, pointListInfoList, indexList, shortNumPoints, basePoint, integerToDoubleTransform, hasZ, hasM); //read the points
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}

		//create the polygons
		return buildPolygonList(si, pointListInfoList, pointLists, indexList, integerToDoubleTransform);
	}


	/**
	 * Builds a List of polygons from a list of PointListInfos, an array of PointList points, and an
	 * index array to map the index of the pointlist points to the actual index of the pointlist.
	 *
	 * @param spatialInfo Spatial information describing the geometry (coordinate system, zunit, etc.)
	 * @param pointListInfoList Pointlist info object.
	 * @param pointLists Array of point lists.
	 * @param indexList The mapping of the array index to the actual index of the pointlist.
	 * @param integerToDoubleTransform An affine transform for converting between integer and double coordinates.
	 * @return A list of polygons.
	 */
	private static List<Polygon> buildPolygonList(SpatialInfo spatialInfo, PointListInfoSet pointListInfoList,
												  IDirectPositionList[] pointLists, int[] indexList,
												  AffineTransform integerToDoubleTransform) {
		List<Polygon> result = new ArrayList<>();
		//loop through all info elements
		for (int i = 0; i < pointListInfoList.size(); i++) {
			IDirectPositionList ptList = pointLists[indexList[i]]; //read in the points

			//don't add invalid polygons
			if (ptList.size() > 3) {
				//create the bounds
				PointListInfo pointListInfo = pointListInfoList.get(i);
				IntRect intBounds = pointListInfo.getBounds();
				DirectPosition corner1 = new DirectPosition(intBounds.xmin, intBounds.ymin);
				// The bounds are stored as integer file coordinates, so both corners are
				// transformed into double coordinates before the envelope is built.
				integerToDoubleTransform.transform(corner1, corner1);
				DirectPosition corner2 = new DirectPosition(intBounds.xmax, intBounds.ymax);
				integerToDoubleTransform.transform(corner2, corner2);
				Envelope bounds = new Envelope(corner1, corner2, spatialInfo);

				//create the ring
				Ring outerRing = new Ring(spatialInfo, new LineString(spatialInfo, ptList, bounds));

				//if the ring has children (contains inner rings, it is an outer ring)
				int within = Math.min(Math.max(pointListInfo.getWithin(), 0), pointListInfoList.size() - i - 1);
				if (within != 0) {
					List<Ring> innerRingList = new ArrayList<>(within);
					//loop through and create all of the inner ring objects
					for (int n = 0; n < within; n++) {
						//get the points
						i++;
						// An inner ring that is too short is dropped, but it still consumes one of
						// the within slots, so the following entry is never mistaken for a hole.
						ptList = pointLists[indexList[i]];

						//don't add invalid rings
						if (ptList.size() > 3) {
							//create the bounds
							PointListInfo innerPointListInfo = pointListInfoList.get(i);
							intBounds = innerPointListInfo.getBounds();
							corner1 = new DirectPosition(intBounds.xmin, intBounds.ymin);
							integerToDoubleTransform.transform(corner1, corner1);
							corner2 = new DirectPosition(intBounds.xmax, intBounds.ymax);
							integerToDoubleTransform.transform(corner2, corner2);
							bounds = new Envelope(corner1, corner2, spatialInfo);

							//create the ring
							innerRingList.add(new Ring(spatialInfo, new LineString(spatialInfo, ptList, bounds)));
						} else {
							LOG.warn("Found ring with less than 4 points.");
						}
					}

					// If every inner ring was dropped, the polygon is still built with an empty
					// inner ring list.
					result.add(new Polygon(spatialInfo, outerRing, innerRingList)); //add the polygon with inner rings
				} else {
					result.add(new Polygon(spatialInfo, outerRing)); //add the polygon without inner rings
				}
			} else {
				LOG.warn("Found ring with less than 4 points.");
				// its inner rings go with it, rather than being read as outer rings
				i += Math.min(Math.max(pointListInfoList.get(i).getWithin(), 0), pointListInfoList.size() - i - 1);
			}
		}

		return result;
	}

  @Override
  public boolean zSet() {
    return m_hasZ;
  }

  @Override
  public boolean zAllSet() {
    ensureInit();
    // isEmpty always returns false here, so this branch never runs in this class.
    if (isEmpty())
    {
      return false;
    }
    boolean bZAllSet = true;
    Iterator<IPolygon> iter = iterator();
    // The loop stops at the first polygon that lacks z on every point.
    while (iter.hasNext() && bZAllSet)
    {
      IPolygon p = iter.next();
      bZAllSet = p.zAllSet();
    }
    return bZAllSet;
  }

  @Override
  public boolean mSet() {
    return m_hasM;
  }

  @Override
  public boolean mAllSet() {
    ensureInit();
    if (isEmpty())
    {
      return false;
    }
    boolean bMAllSet = true;
    Iterator<IPolygon> iter = iterator();
    while (iter.hasNext() && bMAllSet)
    {
      IPolygon p = iter.next();
      bMAllSet = p.mAllSet();
    }
    return bMAllSet;
  }

  @Override
  public int getDimension() {
    // The dimension is fixed at 2 because areal geometry is two dimensional, whether or not z
    // values are present.
    return 2;
  }

  @Override
  public Envelope getEnvelope() {
    // A copy is returned so that callers cannot change the cached envelope.
    return m_envelope.getCopy();
  }

  @Override
  public boolean isEmpty() {
    // Always non-empty, even if every ring was dropped as invalid when read.
    return false;
  }

  @Override
  public GeometryType getType() {
    return GeometryType.MULTI_POLYGON;
  }

  @Override
  public java.util.Iterator<IPolygon> iterator() {
    ensureInit();
    // The wrapper converts Iterator<Polygon> to Iterator<IPolygon>, which Java generics do not
    // allow by a plain cast, and it blocks removal from the cached list.
    return new _PolygonIterator(m_polygonList.iterator());
  }

	/**
	 * A basic polygon iterator, which merely hands off all calls to the decorated iterator.
	 * This is completely necessary to return from iterator();
	 */
	private static class _PolygonIterator implements Iterator<IPolygon> {

 		private final Iterator<Polygon> m_iter;
		private _PolygonIterator(Iterator<Polygon> iter) {
			m_iter = iter;
		}

		@Override
		public boolean hasNext() {
			return m_iter.hasNext();
		}

		@Override
		public IPolygon next() {
      	return m_iter.next();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

  @Override
  public int getPolygonCount() {
    ensureInit();
    return m_polygonList.size();
  }

  @Override
  public boolean contains(DirectPosition dp) {
    ensureInit();
    return CartesianContains.contains(this, dp);
  }

  @Override
  public Area getArea(ComputationType ct)
  {
    ensureInit();
    Area area = null;
    switch (ct) {
    case SPHERICAL:
      // Each computation type has its own cache slot, because spherical and cartesian results
      // differ for the same geometry.
      if (m_sphericalArea == null) {
        m_sphericalArea = MeasurementUtilities.area(this, ct);
        area = m_sphericalArea;
      } else {
        area = m_sphericalArea;
      }
      break;
    case CARTESIAN:
      if (m_cartesianArea == null) {
        m_cartesianArea = MeasurementUtilities.area(this, ct);
        area = m_cartesianArea;
      } else {
        area = m_cartesianArea;
      }
      break;
    default:
      throw new InvalidComputationTypeException(ct);
    }
    return area;
  }

  @Override
  public Length getPerimeter(ComputationType ct) {
    ensureInit();
    Length len = null;
    switch (ct) {
    case SPHERICAL:
      if (m_sphericalPerimeter == null) {
        m_sphericalPerimeter = MeasurementUtilities.perimeter(this, ct);
        len = m_sphericalPerimeter;
      } else {
        len = m_sphericalPerimeter;
      }
      break;
    case CARTESIAN:
      if (m_cartesianPerimeter == null) {
        m_cartesianPerimeter = MeasurementUtilities.perimeter(this, ct);
        len = m_cartesianPerimeter;
      } else {
        len = m_cartesianPerimeter;
      }
      break;
    default:
      throw new InvalidComputationTypeException(ct);
    }
    return len;
  }

  @Override
  public IMultiPolygon getCopy() {
    ensureInit();
     return getCopy(getSpatialInfo().getCoordSys());
  }

  @Override
  public IMultiPolygon getCopy(CoordSys csys) {
    ensureInit();
    // The result is a fully loaded MultiPolygon, so the copy no longer depends on the map file.
    List<Polygon> newPolyList = new ArrayList<>(getPolygonCount());
    for (Polygon p: m_polygonList) {
      newPolyList.add(p.getCopy(csys));
    }
    DirectPosition representativePoint = m_representativePoint == null ? null
        : new DirectPosition(m_representativePoint);
    SpatialInfo si = getSpatialInfo();
    // A new SpatialInfo is built and the representative point is transformed only when the
    // coordinate system really changes; the polygons are converted by their own getCopy.
    if (!csys.equivalent(si.getCoordSys()))
    {
      si = new SpatialInfo(csys, getSpatialInfo().getZUnit(), getSpatialInfo().getToleranceLength());
      if (representativePoint != null) {
        getCoordSys().createCoordTransform(csys).transform(representativePoint, representativePoint);
      }
    }
    return new MultiPolygon(si, newPolyList, representativePoint);
  }

  @Override
  public DirectPosition getRepresentativePoint() {
    return m_representativePoint == null ? null : m_representativePoint.getCopy();
  }

  @Override
  public void setRepresentativePoint(DirectPosition dp)
  {
    //have no setting method defined
    throw new UnsupportedGeometryOperationException("REP_POINT_SET");
  }

  @Override
  public void initializeRepresentativePoint() {
    //have no setting method defined
    throw new UnsupportedGeometryOperationException("REP_POINT_SET");
  }
}
