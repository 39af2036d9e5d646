/*
 * Searches a table's map file for features near the search point of a DistanceToEdgeFilter. It
 * returns them with added output columns for the distance and the within flag, and optionally for
 * the nearest point. The constructor builds the column list, the geometry reader and a
 * SearchNearest over DTENode candidates, then fetches the first feature. Each getNextFeature call
 * takes the next node from the search. It reads that node's geometry only when the metadata has a
 * geometry or style column. It then wraps the base feature with the extra values, mapping column
 * names when the select list has aliases.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.dp.tab.dte.DTEHelper;
import com.zalberio.midev.dp.tab.dte.DTENode;
import com.zalberio.midev.dp.tab.dte.DistanceToEdgeCandidates;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AppendableFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.MappedFeature;
import com.zalberio.midev.feature.util.MappedFeatureMetadata;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.nearest.SearchNearest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DistanceToEdgeCursor extends NativeCursor {

	private final DistanceToEdgeFilter m_filter;
	/**
	 * True when the requested metadata has a geometry or style column; only then are map blocks
	 * read per feature.
	 */
	private final boolean m_needGeometry;
	private final MapGeometryReader m_mapGeometryReader;
	private final SearchNearest<DTENode> m_nearestSearch;

	/**
	 * Null unless m_needGeometry is set; one block is reused for every feature's geometry read.
	 */
	private MapFileBlock m_mapFileBlock;
	private AttributeDefinitionCollection m_attributeDefinitions;
	/**
	 * Output columns appended after the table's own, in the order createFeature fills them:
	 * distance, within flag, then the nearest point when requested.
	 */
	private List<IAttributeDefinition> m_extraAttributeDefinitions;
	/**
	 * Set only when m_containsAlias is true; createFeature uses it only in that case.
	 */
	private MappedFeatureMetadata m_mappedFeatureMetadata;
	private boolean m_containsAlias;

	DistanceToEdgeCursor(final NativeTable nativeTable, final IFeatureMetadata metadata, final FilterSearch search) {
		super(nativeTable, metadata, true);
		// A RuntimeException during setup disposes the base cursor before rethrowing, since the
		// caller never receives this object to dispose.
		try {
			m_containsAlias = search.getSelectList().containsAlias();
			// The filter must be a DistanceToEdgeFilter; otherwise the cast fails inside the try
			// and the cursor is disposed.
			m_filter = (DistanceToEdgeFilter) search.getFilter();
			m_attributeDefinitions = new AttributeDefinitionCollection(metadata.getAttributeDefinitions().toList());
			m_extraAttributeDefinitions = new ArrayList<IAttributeDefinition>(2);
			{
				IAttributeDefinition def = AttributeDefinitionFactory.createDoubleAttributeDefinition(m_filter.getOutputDistanceColumnName());
				m_attributeDefinitions.add(def);
				m_extraAttributeDefinitions.add(def);
			}
			{
				IAttributeDefinition def = AttributeDefinitionFactory.createBooleanAttributeDefinition(m_filter.getOutputIsWithinColumnName());
				m_attributeDefinitions.add(def);
				m_extraAttributeDefinitions.add(def);
			}

			// With aliases, the output column names are appended to a copy of the select list so
			// the rename filter carries them too; m_attributeDefinitions is then replaced by the
			// filter's collection.
			if (m_containsAlias) {
				SelectList selectList = search.getSelectList().getCopy();
				for (IAttributeDefinition def : m_extraAttributeDefinitions) {
					selectList.add(def.getName());
				}
				IAttributeDefinitionFilter renameFilter = AttributeDefinitionFilterUtilities.createRenameAttributeDefinitionFilter(selectList, m_attributeDefinitions);
				m_attributeDefinitions = renameFilter.getAttributeDefinitionCollection();
				m_mappedFeatureMetadata = new MappedFeatureMetadata(renameFilter, metadata);
			}

			// The nearest-point column is added after the alias handling, to whichever collection
			// is current, and uses the search geometry's spatial info.
			String tablePointColumnName = m_filter.getTablePointColumnName();
			if (tablePointColumnName != null) {
				IAttributeDefinition closestPoint = AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(tablePointColumnName, m_filter.getSearchGeometry().getSpatialInfo());
				m_attributeDefinitions.add(closestPoint);
				m_extraAttributeDefinitions.add(closestPoint);
			}

			final MapFile mapFile = this.getMapFile();
			m_mapGeometryReader = new MapGeometryReader(mapFile, mapFile.getMapHeader().getCoordSys(), mapFile.getMapHeader().getAffineTransform(), nativeTable.getMetadata().getCharSet("Obj"));

			m_needGeometry = containsGeometryOrStyle(metadata);
			if (m_needGeometry) {
				m_mapFileBlock = new MapFileBlock(mapFile);
			}

			// distances are compared squared
			double maxProxyDistance = Double.POSITIVE_INFINITY;
			// Example: a maximum of 100 m gives a squared limit of 10000; with no maximum the
			// limit stays infinite.
			if (m_filter.getMaxDistance() != null) {
				double maxDistance = m_filter.getMaxDistance().getValue(LinearUnit.METER);
				maxProxyDistance = maxDistance * maxDistance;
			}

			// The search point is converted to the map file's coordinate system so distances are
			// measured in the table's space; the converted geometry must be an IPoint or the cast
			// fails.
			IPoint convertedGeometry = (IPoint)GeometryUtilities.convertIfNecessary(m_filter.getSearchGeometry(), mapFile.getMapHeader().getCoordSys());
			DTEHelper dteHelper = new DTEHelper(mapFile, m_mapGeometryReader, getPreparedGeometryFile(), convertedGeometry);
			// A maximum distance of zero switches the helper to containment-only minimum distance
			// calculation.
			if (maxProxyDistance == 0.0) {
				dteHelper.setMinDistCalculationToContainsOnly();
			}

			DTENode rootNode = new DTENode(dteHelper);
			SearchNearest.Builder<DTENode> searchBuilder = SearchNearest.newBuilder(rootNode, new DistanceToEdgeCandidates(maxProxyDistance)).withMaximumCandidates(m_filter.getMaxCandidates());

			// The builder gets the squared limit only when a maximum was given, while
			// DistanceToEdgeCandidates receives it, possibly infinite, in every case.
			if (m_filter.getMaxDistance() != null) {
				searchBuilder.withMaximumProxyDistance(maxProxyDistance);
			}
			m_nearestSearch = searchBuilder.build();
			// The first result is fetched while still inside the try, so a failure there also
			// disposes the cursor.
			this.fetchFirstFeature();
		}
		catch (RuntimeException e) {
			super.dispose();
			throw e;
		}

	}

	@Override
	public AttributeDefinitionCollection getAttributeDefinitions() {
		return m_attributeDefinitions;
	}

	@Override
	protected IFeature getNextFeature() throws IOException {

		final DTENode node = m_nearestSearch.next();

		// A null node means the search has no more results, which ends the cursor.
		if (node == null) {
			return null;
		}
		return createFeature(node);
	}

	/**
	 * Builds the base feature from the node's record ID and optional geometry, then appends the
	 * extra values in the order of m_extraAttributeDefinitions.
	 */
	private IFeature createFeature(DTENode node) throws IOException {

		MapGeometryReader.MapGeometry mapGeometry = null;
		if (m_needGeometry) {
			// Positions the shared block at the node's geometry offset before reading.
			m_mapFileBlock.readBlock(node.getGeometryOffset());
			mapGeometry = m_mapGeometryReader.read(m_mapFileBlock, null);
		}

		IFeature feature = createFeature(node.getID(), mapGeometry);

		ArrayList<IAttributeValue> extraAttributeValues = new ArrayList<IAttributeValue>(m_extraAttributeDefinitions.size());
		// The distance is converted from meters to the filter's unit; for example, 1500 m returned
		// in kilometres gives 1.5.
		extraAttributeValues.add(new AllType(LinearUnit.convert(node.getActualDistance(), LinearUnit.METER, m_filter.getReturnedDistanceUnit())));
		extraAttributeValues.add(new AllType(node.isWithin()));
		final String tablePointColumnName = m_filter.getTablePointColumnName();
		if (tablePointColumnName != null) {
			// The nearest point is found in the table's coordinate system; it is returned in the
			// search geometry's, matching the column definition created in the constructor.
			Point nearestPoint = new Point(SpatialInfo.create(getMapFile().getMapHeader().getCoordSys()), node.getNearestPoint());
			extraAttributeValues.add(new AllType(GeometryUtilities.convertIfNecessary(nearestPoint, m_filter.getSearchGeometry().getCoordSys())));
		}
		feature = new AppendableFeature(feature, m_extraAttributeDefinitions, extraAttributeValues);
		// Column names are mapped only after the extra values are appended, so the mapped columns
		// include the appended outputs.
		if (m_containsAlias) {
			feature = new MappedFeature(m_mappedFeatureMetadata, feature);
		}

		return feature;
	}

	/**
	 * Stops at the first geometry or style column; it returns false for metadata with neither.
	 */
	private static boolean containsGeometryOrStyle(IFeatureMetadata metadata) {
		for (IAttributeDefinition def : metadata.getAttributeDefinitions()) {
			if (def.getDataType() == AttributeType.FEATURE_GEOMETRY) {
				return true;
			}
			else if (def.getDataType() == AttributeType.STYLE) {
				return true;
			}
		}
		return false;
	}

}
