/*
 * Reads fixture tables row by row and checks the decoded values: attribute types, nulls, text
 * charsets, geometry kinds with their coordinates, Z and M, and each row's stored style. The rows
 * helper opens a table, drains its iterator into a map keyed by the text of each row key, and
 * keeps the table and the iterator in fields so that close, run after each test, disposes and
 * closes them only then. Geometry is compared as text: positions, format and sections turn control
 * points into "x y" strings without trailing zeros, so that one list equality checks a whole ring
 * or line.
 */
package com.zalberio.midev.dp.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.Fixtures;
import com.zalberio.midev.dp.tab.map.styles.Brush;
import com.zalberio.midev.dp.tab.map.styles.Pen;
import com.zalberio.midev.dp.tab.map.styles.StyleFactory;
import com.zalberio.midev.dp.tab.map.styles.Symbol;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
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
import com.zalberio.midev.geometry.impl.LegacyArc;
import com.zalberio.midev.geometry.impl.LegacyEllipse;
import com.zalberio.midev.geometry.impl.LegacyRoundedRectangle;
import com.zalberio.midev.geometry.impl.Rectangle;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.ICompositeStyle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Reading every row of a simple table through NativeDataProvider and the table's iterator: attributes of each type,
 * geometry of each kind with its style, deleted rows, charsets, NATIVEX and DBF storage (fixtures described in
 * make-fixtures.sh).
 */
class ReadRowsTest {

    /**
     * Tolerance for single coordinates checked by assertPoint and for text envelopes.
     */
    private static final double EPS = 1e-6;

    /**
     * The fixtures' header styles, reused to build the expected style of each row.
     */
    private static final Pen BLUE_PEN = new Pen(2, Pen.PATTERN_SOLID, Color.BLUE);
    private static final Brush GREEN_BRUSH = new Brush(Color.GREEN, Color.WHITE, false, Brush.PATTERN_SOLID);
    private static final Symbol RED_SYMBOL = new Symbol((char) 34, 14, Color.RED);

    /**
     * Set only by rows; it stays null in a test that never calls rows, and close then does
     * nothing.
     */
    private IDataSourceTable m_table;
    private IFeatureIterator m_iterator;

    /**
     * Every row of the table by key, read through the table's iterator. Regions and polylines read their points from
     * the .map when first asked, so the iterator and the table stay open until the test ends.
     */
    private Map<String, IFeature> rows(String path) {
        m_table = NativeDataProvider.getInstance().openTable(Fixtures.file(path));
        Map<String, IFeature> rows = new LinkedHashMap<>();
        m_iterator = m_table.iterator();
        while (m_iterator.hasNext()) {
            IFeature row = m_iterator.next();
            // LinkedHashMap keeps the iterator's order, so the key lists checked by the tests also
            // check order.
            rows.put(row.getKey().toString(), row);
        }
        return rows;
    }

    @AfterEach
    void close() {
        // rows sets m_table and m_iterator together, so checking one is enough.
        if (m_table != null) {
            m_iterator.dispose();
            m_table.close();
        }
    }

    /** The positions of a curve or ring as "x y" with up to six decimals. */
    private static List<String> positions(Iterable<ICurveSegment> segments) {
        List<String> result = new ArrayList<>();
        // One position is reused for every point; each is formatted at once, before the next call
        // overwrites it.
        DirectPosition position = new DirectPosition();
        for (ICurveSegment segment : segments) {
            IDirectPositionIterator iterator = segment.getControlPointIterator();
            while (iterator.hasNext()) {
                iterator.nextDirectPosition(position);
                result.add(format(position.getX()) + " " + format(position.getY()));
            }
        }
        return result;
    }

    private static String format(double value) {
        // For example 54.5 becomes "54.500000" and then "54.5", while 10 becomes "10." and loses
        // its dot below.
        String text = String.format("%.6f", value).replaceAll("0+$", "");
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    private static List<List<String>> sections(IFeatureGeometry geometry) {
        List<List<String>> result = new ArrayList<>();
        // The cast requires a multi-curve; each of its curves gives one inner list.
        for (ICurve curve : (IMultiCurve) geometry) {
            result.add(positions(curve));
        }
        return result;
    }

    private static void assertPoint(double x, double y, IFeatureGeometry geometry) {
        // assertInstanceOf returns the value already cast, so the coordinates can be read at once.
        IPoint point = assertInstanceOf(IPoint.class, geometry);
        assertEquals(x, point.getX(), EPS);
        assertEquals(y, point.getY(), EPS);
    }

    private static void assertEnvelope(double llx, double lly, double urx, double ury, Envelope envelope) {
        // Each side is rounded to six decimals with rint, so that tiny float error does not break
        // an exact list comparison.
        assertEquals(List.of(llx, lly, urx, ury), List.of(Math.rint(envelope.getLLX() * 1e6) / 1e6,
            Math.rint(envelope.getLLY() * 1e6) / 1e6, Math.rint(envelope.getURX() * 1e6) / 1e6,
            Math.rint(envelope.getURY() * 1e6) / 1e6));
    }

    @Test
    void utf16TextTakesTwoBytesACharacterAndTheNextFieldReadsAfterIt() {
        Map<String, IFeature> rows = rows("utf16.tab");
        // Index 2 is the first column after Obj and MI_Style; the integer in index 3 reads
        // correctly only if the text field's width counts two bytes for each character.
        assertEquals("Añb", rows.get("1").getString(2));
        assertEquals(7, rows.get("1").getValue(3).getInt());
        assertEquals("日本", rows.get("2").getString(2));
        assertEquals(-3, rows.get("2").getValue(3).getInt());
    }

    @Test
    void dbfNumberAndDateLeftBlankReadAsZeroAndNull() {
        IFeature faro = rows("dbf/blank.tab").get("1");
        assertEquals("Faro", faro.getString(0));
        // A blank DBF number reads as 0.0, while a blank date reads as null.
        assertEquals(0.0, faro.getDouble("POP"));
        assertTrue(faro.isNull("FOUNDED"));
    }

    @Test
    void readsEveryRowOfATable() {
        Map<String, IFeature> rows = rows("points.tab");
        assertEquals(List.of("1", "2", "3"), new ArrayList<>(rows.keySet()));
        IFeature beta = rows.get("2");
        assertPoint(13.4, 52.52, beta.getFeatureGeometry("Obj"));
        assertEquals("Beta", beta.getString(2));
        assertEquals(20.25, beta.getDouble("value"));
        assertEquals("Gamma", rows.get("3").getString(2));
        // Index 0 reaches the same geometry column as the name "Obj".
        assertPoint(-0.13, 51.51, rows.get("3").getFeatureGeometry(0));
        // Row 1 carries a style, while row 2 of types.tab below has none.
        assertFalse(rows.get("1").isNull("MI_Style"));
    }

    @Test
    void everyFieldTypeReadsBackAndDeletedRowsAreSkipped() {
        Map<String, IFeature> rows = rows("types.tab");
        // row 3 is deleted
        assertEquals(List.of("1", "2", "4"), new ArrayList<>(rows.keySet()));

        IFeature first = rows.get("1");
        // Indexes 2 to 10 are the .dat columns; 0 and 1 are the geometry and the style.
        assertEquals("abc", first.getValue(2).getString());
        assertEquals(42, first.getValue(3).getInt());
        assertEquals(-7, first.getValue(4).getShort());
        assertEquals(3.25, first.getValue(5).getDouble());
        // A decimal column reads back as a double, so it is compared with a tolerance.
        assertEquals(12.345, first.getValue(6).getDouble(), 1e-9);
        // Dates, times and date-times read back as ISO-style text, with milliseconds for times.
        assertEquals("2020-05-17", first.getValue(7).getString());
        assertEquals("13:45:30.000", first.getValue(8).getString());
        assertEquals("2021-12-31T23:59:58.000", first.getValue(9).getString());
        assertTrue(first.getValue(10).getBoolean());
        assertPoint(1, 2, first.getFeatureGeometry(0));

        // blank text and zero numbers stay values; empty dates and times are null; no geometry, no style
        IFeature blank = rows.get("2");
        assertEquals("", blank.getValue(2).getString());
        assertEquals(0, blank.getValue(3).getInt());
        assertEquals(0, blank.getValue(4).getShort());
        assertEquals(0.0, blank.getValue(5).getDouble());
        assertEquals(0.0, blank.getValue(6).getDouble());
        assertTrue(blank.isNull("c_date"));
        assertTrue(blank.isNull("c_time"));
        assertTrue(blank.isNull("c_dt"));
        // A false boolean is a value and not null.
        assertFalse(blank.getValue(10).getBoolean());
        assertTrue(blank.isNull("Obj"));
        assertTrue(blank.isNull("MI_Style"));

        IFeature last = rows.get("4");
        assertEquals("xyz", last.getValue(2).getString());
        // -100000 is beyond the short range, while 32767 is the largest short.
        assertEquals(-100000, last.getValue(3).getInt());
        assertEquals(32767, last.getValue(4).getShort());
        assertEquals(-0.5, last.getValue(5).getDouble());
        assertEquals(-1.5, last.getValue(6).getDouble(), 1e-9);
        assertEquals("1999-01-01", last.getValue(7).getString());
        assertEquals("00:00:01.000", last.getValue(8).getString());
        assertEquals("2000-02-29T12:00:00.000", last.getValue(9).getString());
        assertFalse(last.getValue(10).getBoolean());
    }

    @Test
    void textInTheTablesCharsetDecodes() {
        List<String> names = new ArrayList<>();
        for (IFeature row : rows("latin1.tab").values()) {
            names.add(row.getString(2));
        }
        // The names are in row order, so each decoded name is also checked against its row.
        assertEquals(List.of("Café", "Zürich", "Ñandú", "Ærøskøbing", "plain"), names);
    }

    @Test
    void geometryKindsReadWithTheirStyles() {
        Map<String, IFeature> rows = rows("geoms.tab");
        assertPoint(10, 50, rows.get("1").getFeatureGeometry(0));
        assertEquals(StyleFactory.createPointStyle(RED_SYMBOL), rows.get("1").getValue(1).getStyle());

        // Row 2 is one section of two points; row 4 below is one polyline of two sections.
        assertEquals(List.of(List.of("10 52", "12 53")), sections(rows.get("2").getFeatureGeometry(0)));
        assertEquals(List.of(List.of("10 56", "11 57", "12 56")), sections(rows.get("3").getFeatureGeometry(0)));
        assertEquals(List.of(List.of("10 54", "11 54.5", "12 54"), List.of("10 55", "12 55.5")),
            sections(rows.get("4").getFeatureGeometry(0)));
        for (String key : List.of("2", "3", "4")) {
            assertEquals(StyleFactory.createLineStyle(BLUE_PEN), rows.get(key).getValue(1).getStyle(), key);
        }

        // a region with a hole, then a region of two polygons
        IMultiPolygon region = assertInstanceOf(IMultiPolygon.class, rows.get("5").getFeatureGeometry(0));
        assertEquals(1, region.getPolygonCount());
        IPolygon polygon = region.iterator().next();
        // The ring repeats its first point at the end, giving five positions for four corners.
        assertEquals(List.of("14 50", "18 50", "18 54", "14 54", "14 50"), positions(polygon.getExteriorRing()));
        Iterator<IRing> holes = polygon.getInteriorRingIterator();
        assertEquals(List.of("15 51", "15 53", "17 53", "17 51", "15 51"), positions(holes.next()));
        assertFalse(holes.hasNext());
        // Row 6 is a single region made of two polygons.
        assertEquals(2, assertInstanceOf(IMultiPolygon.class, rows.get("6").getFeatureGeometry(0)).getPolygonCount());
        assertEquals(StyleFactory.createAreaStyle(BLUE_PEN, GREEN_BRUSH), rows.get("5").getValue(1).getStyle());
        assertEquals(StyleFactory.createAreaStyle(BLUE_PEN, GREEN_BRUSH), rows.get("6").getValue(1).getStyle());

        // text: placed at its point, styled with a text style (font Arial) and the callout pen
        IFeatureGeometry text = rows.get("7").getFeatureGeometry(0);
        assertEquals(GeometryType.LEGACY_TEXT, text.getType());
        // The envelope's lower-left corner is the text's point (30, 50).
        assertEquals(30, text.getEnvelope().getLLX(), EPS);
        assertEquals(50, text.getEnvelope().getLLY(), EPS);
        ICompositeStyle textStyle = assertInstanceOf(ICompositeStyle.class, rows.get("7").getValue(1).getStyle());
        // The font is checked through the style's text form, so this depends on toString printing
        // "family=Arial".
        assertTrue(textStyle.toString().contains("family=Arial"), textStyle.toString());
    }

    @Test
    void handMadeKindsReadWithTheirStyles() {
        // shapes.tab: objects GDAL cannot write, put into its .map by make-fixtures.sh
        Map<String, IFeature> rows = rows("shapes.tab");
        LegacyArc arc = assertInstanceOf(LegacyArc.class, rows.get("1").getFeatureGeometry(0));
        assertEnvelope(2, 1, 4, 2, arc.getEnvelope());
        // Only the endpoints are checked: the converted arc runs from (4, 1) to (2, 2).
        List<String> arcPoints = sections(arc.toNonLegacyGeometry()).get(0);
        assertEquals("4 1", arcPoints.get(0));
        assertEquals("2 2", arcPoints.get(arcPoints.size() - 1));
        assertEquals(StyleFactory.createLineStyle(BLUE_PEN), rows.get("1").getValue(1).getStyle());

        LegacyEllipse ellipse = assertInstanceOf(LegacyEllipse.class, rows.get("2").getFeatureGeometry(0));
        assertEnvelope(5, 0, 9, 2, ellipse.getEnvelope());
        // The converted ellipse keeps the legacy ellipse's envelope 5..9 x 0..2.
        assertEnvelope(5, 0, 9, 2, ellipse.toNonLegacyGeometry().getEnvelope());
        Rectangle rectangle = assertInstanceOf(Rectangle.class, rows.get("3").getFeatureGeometry(0));
        // The rectangle converts to a multi-polygon whose first polygon has a closed five-point
        // ring.
        assertEquals(List.of("10 0", "14 0", "14 2", "10 2", "10 0"),
            positions(rectangle.toNonLegacyGeometry().iterator().next().getExteriorRing()));
        LegacyRoundedRectangle rounded = assertInstanceOf(LegacyRoundedRectangle.class, rows.get("4").getFeatureGeometry(0));
        assertEnvelope(15, 0, 19, 2, rounded.getEnvelope());
        for (String key : List.of("2", "3", "4")) {
            assertEquals(StyleFactory.createAreaStyle(BLUE_PEN, GREEN_BRUSH), rows.get(key).getValue(1).getStyle(), key);
        }

        IMultiPoint multiPoint = assertInstanceOf(IMultiPoint.class, rows.get("5").getFeatureGeometry(0));
        List<String> points = new ArrayList<>();
        for (IPoint point : multiPoint) {
            points.add(format(point.getX()) + " " + format(point.getY()));
        }
        assertEquals(List.of("0 5", "2 6", "4 5"), points);
        assertEquals(StyleFactory.createPointStyle(RED_SYMBOL), rows.get("5").getValue(1).getStyle());
        // the object after them still reads
        assertPoint(6, 5, rows.get("6").getFeatureGeometry(0));
    }

    @Test
    void collectionReadsItsPartsAndStyle() {
        // shapes.tab row 7: a collection (bounds 20..28 x 0..3) of a region, a polyline and a two-point multipoint
        IFeature row = rows("shapes.tab").get("7");
        IMultiFeatureGeometry collection = assertInstanceOf(IMultiFeatureGeometry.class, row.getFeatureGeometry(0));
        assertEquals(GeometryType.MULTI_FEATURE_GEOMETRY, collection.getType());
        assertEquals(3, collection.getFeatureGeometryCount());
        // getAllPolygons, getAllCurves and getAllPoints gather each kind of part from the
        // collection.
        assertEquals(1, collection.getAllPolygons().getPolygonCount());
        assertEquals(List.of("20 0", "22 0", "22 2", "20 2", "20 0"),
            positions(collection.getAllPolygons().iterator().next().getExteriorRing()));
        assertEquals(List.of(List.of("23 0", "25 2", "27 0")), sections(collection.getAllCurves()));
        List<String> points = new ArrayList<>();
        for (IPoint point : collection.getAllPoints()) {
            points.add(format(point.getX()) + " " + format(point.getY()));
        }
        // The points come out in stored order, 28 3 before 26 3, not sorted.
        assertEquals(List.of("28 3", "26 3"), points);
        assertEnvelope(20, 0, 28, 3, collection.getEnvelope());

        // The expected style fills all three parts, one for each kind of part in the collection.
        CompositeStyle style = new CompositeStyle();
        style.setPointStyle(StyleFactory.createPointStyle(RED_SYMBOL));
        style.setLineStyle(StyleFactory.createLineStyle(BLUE_PEN));
        style.setAreaStyle(StyleFactory.createAreaStyle(BLUE_PEN, GREEN_BRUSH));
        assertEquals(style, row.getValue(1).getStyle());

        // the representative point is the label point stored with the first part (the region's 21 1), not the
        // middle of the collection's bounds (24 1.5): the bounds' middle that the reader works out is not used
        DirectPosition representative = collection.getRepresentativePoint();
        // Exact equality, since 21 and 1 are whole coordinates.
        assertEquals(List.of(21.0, 1.0), List.of(representative.getX(), representative.getY()));
    }

    @Test
    void compressedAndUncompressedCoordinatesRead() {
        // big.tab (UTM, stored on a grid of about 1 cm): squares in compressed (16-bit, block-relative) coordinates, long lines in 32-bit ones
        Map<String, IFeature> rows = rows("big.tab");
        // Every row is read: 3600 points, 20 squares and 20 lines.
        assertEquals(3640, rows.size());
        IFeatureGeometry square = rows.get("3602").getFeatureGeometry(0);
        List<String> ring = positions(((IMultiPolygon) square).iterator().next().getExteriorRing());
        List<String> rounded = new ArrayList<>();
        // Rounded to whole metres because coordinates come back from a grid of about 1 cm.
        for (String position : ring) {
            String[] xy = position.split(" ");
            rounded.add(Math.round(Double.parseDouble(xy[0])) + " " + Math.round(Double.parseDouble(xy[1])));
        }
        // id 3602 is the second square: x, y = 403250, 5002750
        assertEquals(List.of("403250 5002750", "403750 5002750", "403750 5003250", "403250 5003250", "403250 5002750"),
            rounded);
        IMultiCurve line = (IMultiCurve) rows.get("3622").getFeatureGeometry(0);
        List<String> linePoints = positions(line.iterator().next());
        assertEquals(3, linePoints.size());
        String[] end = linePoints.get(2).split(" ");
        assertEquals(403100, Double.parseDouble(end[0]), 0.01);
        assertEquals(5058100, Double.parseDouble(end[1]), 0.01);
    }

    @Test
    void nativeXTableReads() {
        // nativex/xtable.tab: 8-byte .id offsets, a version 4 .dat with a null mask, UTF-8 text and LargeInt
        Map<String, IFeature> rows = rows("nativex/xtable.tab");
        // No row with key 2 is returned.
        assertEquals(List.of("1", "3", "4"), new ArrayList<>(rows.keySet()));
        assertEquals("Olá", rows.get("1").getValue(2).getString());
        // 5000000000 is beyond the int range, so the column is read as a long.
        assertEquals(5000000000L, rows.get("1").getValue(3).getLong());
        assertEquals(-2, rows.get("1").getValue(4).getShort());
        // Nulls hold per column: row 3 has no name and no big value but still has small = 7.
        assertTrue(rows.get("3").isNull("name"));
        assertTrue(rows.get("3").isNull("big"));
        assertEquals(7, rows.get("3").getValue(4).getShort());
        assertEquals(-9000000000L, rows.get("4").getValue(3).getLong());
        assertEquals(32767, rows.get("4").getValue(4).getShort());
        assertPoint(3, 1, rows.get("4").getFeatureGeometry(0));
    }

    @Test
    void dbfTableReads() {
        Map<String, IFeature> rows = rows("dbf/cities.tab");
        assertEquals(List.of("1", "2", "3"), new ArrayList<>(rows.keySet()));
        IFeature lisboa = rows.get("1");
        assertEquals("Lisboa", lisboa.getString(0));
        // The DBF numeric POP reads back as the double 545000.
        assertEquals(545000, lisboa.getDouble("POP"));
        assertEquals(100.05, lisboa.getDouble("AREA"), 1e-9);
        assertEquals("1147-10-25", lisboa.getValue(3).getString());
        assertTrue(lisboa.getBoolean("CAPITAL"));
        assertTrue(rows.get("2").isNull("FOUNDED"));
        assertFalse(rows.get("2").getBoolean("CAPITAL"));
        // "Évora" checks that non-ASCII text in the DBF decodes.
        assertEquals("Évora", rows.get("3").getString(0));
        assertEquals(1307.08, rows.get("3").getDouble("AREA"), 1e-9);
    }

    @Test
    void zAndMValuesRead() {
        // zm.tab, hand-patched by make-fixtures.sh: a region with z, a multipoint with z and m, a collection with m
        Map<String, IFeature> rows = rows("zm.tab");
        IMultiPolygon region = assertInstanceOf(IMultiPolygon.class, rows.get("1").getFeatureGeometry(0));
        assertTrue(region.zSet());
        IRing ring = region.iterator().next().getExteriorRing();
        List<Double> z = new ArrayList<>();
        DirectPosition position = new DirectPosition();
        for (ICurveSegment segment : ring) {
            // Z is taken from each control point, filled into the reused position.
            for (IDirectPositionIterator iterator = segment.getControlPointIterator(); iterator.hasNext(); ) {
                iterator.nextDirectPosition(position);
                z.add(position.getZ());
            }
        }
        assertEquals(List.of("0 0", "2 0", "2 2", "0 2", "0 0"), positions(ring));
        // One z for each of the five positions, the closing point included.
        assertEquals(List.of(10.0, 11.0, 12.0, 13.0, 14.0), z);

        IMultiPoint multiPoint = assertInstanceOf(IMultiPoint.class, rows.get("2").getFeatureGeometry(0));
        // The collection's points are reached through getAllPoints.
        IMultiPoint part = assertInstanceOf(IMultiFeatureGeometry.class, rows.get("3").getFeatureGeometry(0)).getAllPoints();
        // The multipoint has Z and M; the collection's point part has M only.
        assertEquals(List.of(true, true, false, true), List.of(multiPoint.zSet(), multiPoint.mSet(), part.zSet(), part.mSet()));
        List<String> points = new ArrayList<>();
        for (IMultiPoint each : List.of(multiPoint, part)) {
            for (IPoint point : each) {
                points.add(format(point.getX()) + " " + format(point.getY()));
            }
        }
        // X and Y read correctly whatever Z and M the parts carry.
        assertEquals(List.of("5.01 1.01", "5.02 1", "6.01 1", "6.02 1.02"), points);
    }
}
