// Stand-in for the host platform's TAB write handler: creates, inserts, updates and deletes through GDAL (python3-gdal).
package com.zalberio.midev.host;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.dp.tab.ITABWriteHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureGeometryAttributeDefinition;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.LongKey;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.IInsert;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.insert.BulkInsert;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Consumer;

/**
 * Writes TAB tables by handing the work to GDAL's "MapInfo File" driver: a small Python script
 * (resource {@code tab_write.py}) run with {@code /usr/bin/python3} gets each request as JSON on
 * stdin and uses the OGR feature API. Row keys are {@link LongKey}s holding the row id.
 * The file passed to each method is the table's {@code .tab} file.
 */
public final class GdalTABWriteHandler implements ITABWriteHandler {

    private static final String PYTHON = "/usr/bin/python3";
    private static final String SCRIPT_RESOURCE = "tab_write.py";

    private static Boolean s_supported;
    private static String s_script;

    @Override
    public void createTable(AttributeDefinitionCollection attributeDefinitions, File tabFile) {
        StringJoiner fields = new StringJoiner(",", "[", "]");
        boolean spatial = false;
        String coordSys = null;
        for (IAttributeDefinition definition : attributeDefinitions) {
            AttributeType type = definition.getDataType();
            if (type == AttributeType.FEATURE_GEOMETRY) {
                spatial = true;
                CoordSys cs = geometryCoordSys(definition);
                coordSys = cs == null ? null : cs.getProj4Parameters();
                continue;
            }
            if (type == AttributeType.STYLE) {
                continue;
            }
            fields.add(fieldJson(definition));
        }
        String request = "{\"op\":\"create\",\"path\":" + quote(tabFile.getAbsolutePath())
            + ",\"spatial\":" + spatial + ",\"proj4\":" + quote(coordSys) + ",\"fields\":" + fields + "}";
        run(request);
    }

    @Override
    public InsertResponse insert(IInsert insertLang, File tabFile) {
        if (!(insertLang instanceof BulkInsert)) {
            throw new IllegalArgumentException("Unsupported insert: " + insertLang);
        }
        IFeatureIterator iterator = ((BulkInsert) insertLang).getFeatures().iterator();
        try {
            List<IKey> keys = new ArrayList<>();
            for (long id : insertFeatures(iterator, tabFile)) {
                keys.add(LongKey.valueOf(id));
            }
            return new InsertResponse(keys);
        } finally {
            iterator.dispose();
        }
    }

    @Override
    public long insert(IFeatureIterator iterator, File tabFile) {
        return insertFeatures(iterator, tabFile).size();
    }

    @Override
    public long update(IUpdate updateLang, AttributeDefinitionCollection metadata, File tabFile) {
        StringJoiner values = new StringJoiner(",", "{", "}");
        String geometry = null;
        for (Map.Entry<String, IAttributeValue> entry : updateLang.getValues().entrySet()) {
            IAttributeValue value = entry.getValue();
            IAttributeDefinition definition = metadata.get(entry.getKey());
            AttributeType type = value != null && value.getDataType() != null ? value.getDataType()
                : definition == null ? null : definition.getDataType();
            if (type == AttributeType.FEATURE_GEOMETRY) {
                geometry = geometryJson(value == null || value.isNull() ? null : value.getFeatureGeometry());
            }
            else if (type != AttributeType.STYLE) {
                values.add(quote(entry.getKey()) + ":" + valueJson(value));
            }
        }
        String request = "{\"op\":\"update\",\"path\":" + quote(tabFile.getAbsolutePath())
            + ",\"ids\":" + idsJson(updateLang.getKeys()) + ",\"values\":" + values
            + (geometry == null ? "" : "," + geometry) + "}";
        return run(request).get(0);
    }

    @Override
    public long delete(IDelete deleteLang, File tabFile) {
        if (!(deleteLang instanceof PrimaryKeyDelete)) {
            throw new IllegalArgumentException("Unsupported delete: " + deleteLang);
        }
        String request = "{\"op\":\"delete\",\"path\":" + quote(tabFile.getAbsolutePath())
            + ",\"ids\":" + idsJson(((PrimaryKeyDelete) deleteLang).getKeys()) + "}";
        return run(request).get(0);
    }

    /**
     * Writing adds no search language: the table's own capabilities stay as they are.
     */
    @Override
    public Map<ILanguage, ILanguageCapabilities> getLanguageCapabilities() {
        return Collections.emptyMap();
    }

    /**
     * True when {@code /usr/bin/python3} runs and imports GDAL's OGR module with the MapInfo driver.
     */
    @Override
    public boolean isPlatformSupported() {
        synchronized (GdalTABWriteHandler.class) {
            if (s_supported == null) {
                s_supported = checkPlatform();
            }
            return s_supported;
        }
    }

    private static boolean checkPlatform() {
        if (!new File(PYTHON).canExecute()) {
            return false;
        }
        try {
            Process process = new ProcessBuilder(PYTHON, "-c",
                "from osgeo import ogr; assert ogr.GetDriverByName('MapInfo File') is not None")
                .redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            return process.waitFor() == 0;
        }
        catch (IOException e) {
            return false;
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static List<Long> insertFeatures(IFeatureIterator iterator, File tabFile) {
        StringJoiner features = new StringJoiner(",", "[", "]");
        while (iterator.hasNext()) {
            features.add(featureJson(iterator.next()));
        }
        String request = "{\"op\":\"insert\",\"path\":" + quote(tabFile.getAbsolutePath())
            + ",\"features\":" + features + "}";
        return run(request);
    }

    /** Runs the script with the request on stdin and returns the numbers it prints. */
    private static List<Long> run(String request) {
        try {
            Process process = new ProcessBuilder(PYTHON, "-c", script()).start();
            try (OutputStream stdin = process.getOutputStream()) {
                stdin.write(request.getBytes(StandardCharsets.UTF_8));
            }
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IllegalStateException("GDAL write failed: " + err.trim());
            }
            List<Long> numbers = new ArrayList<>();
            for (String line : out.split("\n")) {
                if (!line.isBlank()) {
                    numbers.add(Long.parseLong(line.trim()));
                }
            }
            return numbers;
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while writing through GDAL", e);
        }
    }

    private static synchronized String script() throws IOException {
        if (s_script == null) {
            try (InputStream in = GdalTABWriteHandler.class.getResourceAsStream(SCRIPT_RESOURCE)) {
                if (in == null) {
                    throw new IOException("Missing resource " + SCRIPT_RESOURCE);
                }
                s_script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return s_script;
    }

    // ---- request JSON ----

    private static String fieldJson(IAttributeDefinition definition) {
        String type;
        int width = 0;
        int decimals = 0;
        switch (definition.getDataType()) {
            case BOOLEAN:
                type = "logical";
                break;
            case BYTE:
            case SHORT_INTEGER:
                type = "smallint";
                break;
            case INTEGER:
                type = "integer";
                break;
            case LONG_INTEGER:
                // GDAL's MapInfo driver has no 8-byte integer column; a 20-digit decimal holds the values.
                type = "decimal";
                width = 20;
                break;
            case DOUBLE:
                type = "float";
                break;
            case DBASE_DECIMAL:
                type = "decimal";
                width = definition.getWidth();
                decimals = definition.getDecimals();
                break;
            case DATE:
                type = "date";
                break;
            case TIME:
                type = "time";
                break;
            case DATE_TIME:
                type = "datetime";
                break;
            case STRING:
                type = "char";
                width = definition.getWidth() > 0 ? Math.min(definition.getWidth(), 254) : 254;
                break;
            default:
                throw new IllegalArgumentException("Unsupported column type: " + definition);
        }
        return "{\"name\":" + quote(definition.getName()) + ",\"type\":\"" + type + "\",\"width\":" + width
            + ",\"decimals\":" + decimals + "}";
    }

    private static String featureJson(IFeature feature) {
        StringJoiner values = new StringJoiner(",", "{", "}");
        String geometry = null;
        AttributeDefinitionCollection definitions = feature.getMetadata().getAttributeDefinitions();
        for (int i = 0; i < definitions.size(); i++) {
            IAttributeDefinition definition = definitions.get(i);
            if (definition.getDataType() == AttributeType.FEATURE_GEOMETRY) {
                if (geometry == null) {
                    geometry = geometryJson(feature.getFeatureGeometry(i));
                }
            }
            else if (definition.getDataType() != AttributeType.STYLE) {
                values.add(quote(definition.getName()) + ":" + valueJson(feature.getValue(i)));
            }
        }
        return "{\"values\":" + values + (geometry == null ? "" : "," + geometry) + "}";
    }

    /** The "wkt" (and "proj4" of its coordinate system) members for a geometry; wkt null for none. */
    private static String geometryJson(IFeatureGeometry geometry) {
        if (geometry == null) {
            return "\"wkt\":null";
        }
        CoordSys coordSys = geometry.getCoordSys();
        return "\"wkt\":" + quote(Wkt.of(geometry))
            + ",\"proj4\":" + quote(coordSys == null ? null : coordSys.getProj4Parameters());
    }

    private static String valueJson(IAttributeValue value) {
        if (value == null || value.isNull()) {
            return "null";
        }
        switch (value.getDataType()) {
            case BOOLEAN:
                return Boolean.toString(value.getBoolean());
            case BYTE:
            case SHORT_INTEGER:
            case INTEGER:
            case LONG_INTEGER:
                return Long.toString(value.getLong());
            case DOUBLE:
            case DBASE_DECIMAL:
                double number = value.getDouble();
                return Double.isFinite(number) ? Double.toString(number) : "null";
            case DATE:
                return quote(dateText(value.getDate()));
            case TIME:
                return quote(timeText(value.getTime()));
            case DATE_TIME:
                MIDateTime dateTime = value.getDateTime();
                return quote(String.format(Locale.ROOT, "%04d/%02d/%02d %02d:%02d:%06.3f", dateTime.getYear(),
                    dateTime.getMonth(), dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(),
                    dateTime.getSeconds()));
            default:
                return quote(value.getString());
        }
    }

    private static String dateText(MIDate date) {
        return String.format(Locale.ROOT, "%04d/%02d/%02d", date.getYear(), date.getMonth(), date.getDay());
    }

    private static String timeText(MITime time) {
        return String.format(Locale.ROOT, "%02d:%02d:%06.3f", time.getHour(), time.getMinute(), time.getSeconds());
    }

    private static String idsJson(List<IKey> keys) {
        StringJoiner ids = new StringJoiner(",", "[", "]");
        for (IKey key : keys) {
            if (key != null) {
                ids.add(Long.toString(key instanceof LongKey ? ((LongKey) key).getKey() : Long.parseLong(key.toString())));
            }
        }
        return ids.toString();
    }

    private static String quote(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(text.length() + 2).append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            }
            else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * The coordinate system of a geometry column, or null when it has none (GDAL then writes its
     * default NonEarth system).
     */
    private static CoordSys geometryCoordSys(IAttributeDefinition definition) {
        if (definition instanceof IFeatureGeometryAttributeDefinition) {
            SpatialInfo spatialInfo = ((IFeatureGeometryAttributeDefinition) definition).getSpatialInfo();
            return spatialInfo == null ? null : spatialInfo.getCoordSys();
        }
        return null;
    }

    /**
     * Well-known text of the framework geometries: points, multipoints, curves, polygons and
     * collections of them.
     */
    private static final class Wkt {
        private final StringBuilder m_sb = new StringBuilder();

        static String of(IFeatureGeometry geometry) {
            Wkt wkt = new Wkt();
            wkt.geometry(geometry);
            return wkt.m_sb.toString();
        }

        private void geometry(IFeatureGeometry geometry) {
            if (geometry instanceof IPoint) {
                m_sb.append("POINT ");
                point((IPoint) geometry);
            }
            else if (geometry instanceof IMultiPoint) {
                m_sb.append("MULTIPOINT ");
                list((IMultiPoint) geometry, this::point);
            }
            else if (geometry instanceof ICurve) {
                m_sb.append("LINESTRING ");
                positions((ICurve) geometry);
            }
            else if (geometry instanceof IMultiCurve) {
                m_sb.append("MULTILINESTRING ");
                list((IMultiCurve) geometry, this::positions);
            }
            else if (geometry instanceof IPolygon) {
                m_sb.append("POLYGON ");
                polygon((IPolygon) geometry);
            }
            else if (geometry instanceof IMultiPolygon) {
                m_sb.append("MULTIPOLYGON ");
                list((IMultiPolygon) geometry, this::polygon);
            }
            else if (geometry instanceof IMultiFeatureGeometry) {
                m_sb.append("GEOMETRYCOLLECTION ");
                list((IMultiFeatureGeometry) geometry, this::geometry);
            }
            else {
                throw new IllegalArgumentException("Cannot write geometry of type " + geometry.getType());
            }
        }

        /** "(part,part,...)", each part written by the writer. */
        private <T> void list(Iterable<T> parts, Consumer<T> writer) {
            m_sb.append('(');
            String separator = "";
            for (T part : parts) {
                m_sb.append(separator);
                writer.accept(part);
                separator = ",";
            }
            m_sb.append(')');
        }

        /** "(x y)" */
        private void point(IPoint point) {
            m_sb.append('(').append(point.getX()).append(' ').append(point.getY()).append(')');
        }

        private void polygon(IPolygon polygon) {
            m_sb.append('(');
            positions(polygon.getExteriorRing());
            Iterator<IRing> holes = polygon.getInteriorRingIterator();
            while (holes.hasNext()) {
                m_sb.append(',');
                positions(holes.next());
            }
            m_sb.append(')');
        }

        /** "(x y,x y,...)" of the control points of the segments, joints written once. */
        private void positions(Iterable<ICurveSegment> segments) {
            m_sb.append('(');
            DirectPosition position = new DirectPosition();
            DirectPosition previous = null;
            for (ICurveSegment segment : segments) {
                IDirectPositionIterator points = segment.getControlPointIterator();
                while (points.hasNext()) {
                    points.nextDirectPosition(position);
                    if (previous != null && previous.equalsXY(position)) {
                        continue;
                    }
                    if (previous != null) {
                        m_sb.append(',');
                    }
                    m_sb.append(position.getX()).append(' ').append(position.getY());
                    previous = position.getCopy();
                }
            }
            m_sb.append(')');
        }
    }
}
