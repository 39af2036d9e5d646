/*
 * Base for forward-only TAB cursors that read one feature ahead. Subclasses supply getNextFeature,
 * where a null return ends iteration, and must call fetchFirstFeature before the first hasNext or
 * next so the look-ahead slot is filled. The MAP file and geometry reader exist only when the
 * cursor was built to fetch geometry or style. The DAT reader and prepared geometry file are
 * opened only when first requested. createFeature builds a feature from MAP geometry and DAT
 * values, and dispose closes whichever readers were opened.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.dp.tab.dat.DATReader;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.dp.tab.pgd.PreparedGeometryFile;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.LongKey;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.TransientFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.CursorSupport;

import java.io.IOException;

abstract class NativeCursor implements ICursor {
   private final NativeTable m_fileGroup;
   private final IFeatureMetadata m_metadata;
   private final MapFile m_mapFile;
   private final MapGeometryReader m_geometryReader;
   private final CursorSupport m_cursorSupport;

   // these are set later: the readers on first use, the next feature when fetched
   private DATReader m_datReader = null;
   private IFeature m_nextFeature = null;
   private PreparedGeometryFile m_pgdFile;

   protected NativeCursor(NativeTable fileGroup, IFeatureMetadata metadata, boolean fetchGeometryOrStyle)
   {
      try
      {
         m_fileGroup = fileGroup;
         m_metadata = metadata;
         m_cursorSupport = new CursorSupport(this);

         if (fetchGeometryOrStyle)
         {
            m_mapFile = m_fileGroup.getFileReaderFactory().createMAPReader(fileGroup.getDefinition().isVolatile());
            // The geometry reader takes the header's coordinate system and transform, and the
            // "Obj" character set from the table metadata.
            m_geometryReader = new MapGeometryReader(m_mapFile, m_mapFile.getMapHeader().getCoordSys(), m_mapFile.getMapHeader().getAffineTransform(), fileGroup.getMetadata().getCharSet("Obj"));
         }
         else
         {
            m_mapFile = null;
            m_geometryReader = null;
         }
      }
      catch (RuntimeException e)
      {
         // Closes any reader opened before the failure, then rethrows. For example, if
         // MapGeometryReader construction throws, the MAP file opened on the line before is
         // closed.
         dispose();
         throw e;
      }
   }

   protected abstract IFeature getNextFeature() throws IOException;

   public AttributeDefinitionCollection getAttributeDefinitions() {
      m_cursorSupport.assertNotDisposed();

      return m_metadata.getAttributeDefinitions();
   }

   public boolean isScrollable() {
      m_cursorSupport.assertNotDisposed();
      return false;
   }

   public boolean hasPrevious() {
      m_cursorSupport.assertNotDisposed();
      throw new UnsupportedOperationException();
   }

   public IFeature previous() {
      m_cursorSupport.assertNotDisposed();
      throw new UnsupportedOperationException();
   }

   public boolean isRewindable() {
      m_cursorSupport.assertNotDisposed();
      return false;
   }

   public void rewind() {
      m_cursorSupport.assertNotDisposed();
      throw new UnsupportedOperationException();
   }

   protected void fetchFirstFeature()
   {
      m_cursorSupport.assertNotDisposed();
      try
      {
         m_nextFeature = getNextFeature();
      }
      catch (IOException e)
      {
         // The IOException is rethrown unchecked, with its message kept, because ICursor methods
         // declare no checked exceptions.
         throw new RuntimeException(e.getMessage(), e);
      }
   }

   protected DATReader getDATReader()
   {
      m_cursorSupport.assertNotDisposed();
      if (m_datReader == null)
         m_datReader = m_fileGroup.getFileReaderFactory().createDATReader(m_fileGroup.getDefinition().isVolatile());
      return m_datReader;
   }

    protected MapGeometryReader getGeometryReader() {
       m_cursorSupport.assertNotDisposed();
        return m_geometryReader;
    }

   public IFeature next() {
      m_cursorSupport.assertHasNext();
      // Returns the feature read by the previous call and reads the following one now, so hasNext
      // only has to test the look-ahead slot for null.
      final IFeature result = m_nextFeature;
      try {
         m_nextFeature = getNextFeature();
      }
      catch (IOException e) {
         throw new RuntimeException(e.getMessage(), e);
      }
      return result;
   }

   public boolean isTransient() {
      m_cursorSupport.assertNotDisposed();
      return true;
   }

   public boolean hasNext() {
      m_cursorSupport.assertNotDisposed();
      return m_nextFeature != null;
   }

   public void dispose() {
      try {
         // Exceptions from closing the DAT reader are ignored, so the MAP and PGD files are still
         // closed. The disposed flag is set last.
         if (m_datReader != null) m_datReader.close();
      } catch (Exception e) {
      }
      if (m_mapFile != null)m_mapFile.close();
      if (m_pgdFile != null)m_pgdFile.close();

      m_cursorSupport.setDisposed(true);
   }

   public boolean isDisposed() {
      return m_cursorSupport.isDisposed();
   }

  /**
   * Returns null when the cursor was created without geometry or style fetching.
   */
  protected MapFile getMapFile() {
      return m_mapFile;
  }

  protected PreparedGeometryFile getPreparedGeometryFile()
  {
     if (m_pgdFile == null)
        m_pgdFile = m_fileGroup.getFileReaderFactory().createPreparedGeometryFile(m_fileGroup.getDefinition().isVolatile());
     return m_pgdFile;
  }

   protected IFeature createFeature(long id, MapGeometryReader.MapGeometry mapGeometry) throws IOException {
      // Attributes are filled by position. A column named MapInfo_ID, in any letter case, receives
      // the record id. Geometry and style come from mapGeometry and are set to null when it is
      // absent. Every other column is read from the DAT file by the column index looked up by
      // name.
      IFeature feature = new Feature(m_metadata, LongKey.valueOf(id));

      // The same value holder is passed to getValue for every DAT column.
      IAttributeValue attr = new AllType();
      AttributeDefinitionCollection attributeDefinitions = m_metadata.getAttributeDefinitions();
      int len = attributeDefinitions.size();
      for (int i = 0; i < len; i++) {
         IAttributeDefinition attrDef = attributeDefinitions.get(i);
         String attributeName = attrDef.getName();
         if ("MapInfo_ID".equalsIgnoreCase(attributeName)) {
            feature.setLong(i, id);
         }
         else {
            switch (attrDef.getDataType()) {
               case FEATURE_GEOMETRY:
                  if (mapGeometry == null)
                     feature.setNull(i);
                  else
                  {
                     final IFeatureGeometry geom = mapGeometry.getGeometry();
                     if (geom != null)
                        feature.setFeatureGeometry(i, mapGeometry.getGeometry());
                     else
                        feature.setNull(i);
                  }
                  break;
               case STYLE:
                  if (mapGeometry == null)
                     feature.setNull(i);
                  else
                  {
                     final IStyle style = mapGeometry.getStyle();
                     if (style != null)
                        feature.setStyle(i, style);
                     else
                        feature.setNull(i);
                  }
                  break;
               default:
                  getDATReader().getValue(id, m_fileGroup.getTableInfo().getColumnIndex(attributeName), attr);
                  if (attr.isNull())
                     feature.setNull(attributeName);
                  else {
                     switch (attr.getDataType()) {
                        case BOOLEAN:
                           feature.setBoolean(i, attr.getBoolean());
                           break;
                        case INTEGER:
                           feature.setInt(i, attr.getInt());
                           break;
                        case DOUBLE:
                           feature.setDouble(i, attr.getDouble());
                           break;
                        case STRING:
                           feature.setString(i, attr.getString());
                           break;
                        case DATE:
                           feature.setDate(i, attr.getDate());
                           break;
                        case DATE_TIME:
                           feature.setDateTime(i, attr.getDateTime());
                           break;
                        case TIME:
                           feature.setTime(i, attr.getTime());
                           break;
                        case SHORT_INTEGER:
                           feature.setShort(i, attr.getShort());
                           break;
                        case LONG_INTEGER:
                           feature.setLong(i, attr.getLong());
                           break;
                        default:
                           // A DAT type not listed here stops feature creation with the type's
                           // name as the message.
                           throw new IllegalArgumentException(attr.getDataType().toString());
                     }
                  }
            }
         }
      }
      // The completed feature is returned wrapped in a TransientFeature, matching isTransient
      // returning true.
      return new TransientFeature(feature);
   }
}
