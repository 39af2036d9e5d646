/*
 * Runs key, comparison, IN-list, LIKE and select-list searches on two native tables with the same
 * twelve rows, one with name and code indexed and one without, and expects both to find the same
 * keys. NAMES and CODES mirror the fixture so expected keys can be worked out rather than listed.
 * keys runs a search that selects only MapInfo_ID and returns the keys in cursor order. sorted
 * orders the indexed table's keys, since an index lookup need not follow record order. Both tables
 * are opened once before all tests and closed after them.
 */
package com.zalberio.midev.dp.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.Fixtures;
import com.zalberio.midev.dp.tab.ind.IndexInfo;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.type.MIDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Searches by key, attribute, IN list and LIKE on indexed.tab (name and code indexed in its .ind) and noindex.tab (the
 * same 12 rows without index), with select lists.
 */
class AttributeSearchTest {

    // The fixture rows (1-based keys): name, code, and val = 1.5 * (key - 1).
    private static final String[] NAMES = {"red", "green", "blue", "red", "green", "red", "blue", "red", "yellow", "green", "red", "blue"};
    /**
     * CODES[i] is the code of key i + 1, as NAMES[i] is its name; for example, key 9 is yellow
     * with code 4.
     */
    private static final int[] CODES = {1, 2, 3, 2, 1, 3, 3, 1, 4, 2, 5, 1};

    /**
     * Shared by every test, so a test must dispose its cursors and must not close these tables.
     */
    private static IDataSourceTable s_indexed;
    private static IDataSourceTable s_noindex;

    @BeforeAll
    static void open() {
        s_indexed = NativeDataProvider.getInstance().openTable(Fixtures.file("indexed.tab"));
        s_noindex = NativeDataProvider.getInstance().openTable(Fixtures.file("noindex.tab"));
    }

    @AfterAll
    static void close() {
        s_indexed.close();
        s_noindex.close();
    }

    @Test
    void indexedEqualSearchFindsTheRowsOfItsScanTwin() {
        IFilter filter = new AttributeFilter("name", ComparisonOperator.EQUAL, string("red"));
        // The index gives the rows in its own order; the scan in record order.
        assertEquals(List.of(1L, 4L, 6L, 8L, 11L), sorted(keys(s_indexed, filter)));
        // The scan already gives record order, so only the indexed result needs sorting before the
        // two lists are compared.
        assertEquals(sorted(keys(s_indexed, filter)), keys(s_noindex, filter));
    }

    @Test
    void indexLookupOfCharAndIntegerKeysFindsEveryRowOfTheValue() {
        // Only the EQUAL search on an indexed column goes through the .ind; make sure that is the case here.
        IndexInfo indexInfo = ((NativeTable) s_indexed).getFileReaderFactory().getTABFile().getIndexInfo();
        assertTrue(indexInfo.isIndexed("name") && indexInfo.isIndexed("code"));
        assertFalse(((NativeTable) s_noindex).getFileReaderFactory().getTABFile().getIndexInfo().isIndexed("name"));

        // pink has no row, and re and reds are a prefix and an extension of red, so a lookup that
        // matched part of a key would wrongly return rows for them; each must give an empty list.
        for (String name : List.of("red", "green", "blue", "yellow", "pink", "re", "reds")) {
            List<Long> expected = new ArrayList<>();
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(name)) {
                    // i + 1L makes the expected key a long; i + 1 would box as Integer and never
                    // equal the Long keys the search returns.
                    expected.add(i + 1L);
                }
            }
            IFilter filter = new AttributeFilter("name", ComparisonOperator.EQUAL, string(name));
            assertEquals(expected, sorted(keys(s_indexed, filter)), name);
            assertEquals(expected, keys(s_noindex, filter), name);
        }
        // Codes 0 and 6 lie outside the fixture's codes 1 to 5, giving empty results at both ends;
        // code 2, for example, gives keys 2, 4 and 10.
        for (int code = 0; code <= 6; code++) {
            List<Long> expected = new ArrayList<>();
            for (int i = 0; i < CODES.length; i++) {
                if (CODES[i] == code) {
                    expected.add(i + 1L);
                }
            }
            IFilter filter = new AttributeFilter("code", ComparisonOperator.EQUAL, integer(code));
            assertEquals(expected, sorted(keys(s_indexed, filter)), "code " + code);
            assertEquals(expected, keys(s_noindex, filter), "code " + code);
        }
        // A search value of another type is keyed as the column's type.
        assertEquals(List.of(2L, 4L, 10L), sorted(keys(s_indexed, new AttributeFilter("code", ComparisonOperator.EQUAL, new AllType(2.0)))));
    }

    @Test
    void eachComparisonOnCharIntegerFloatAndDate() {
        // Every comparison is run on both tables and expects record order from each, since only
        // EQUAL goes through the index.
        for (IDataSourceTable table : List.of(s_indexed, s_noindex)) {
            assertEquals(List.of(2L, 3L, 5L, 7L, 9L, 10L, 12L), keys(table, cmp("name", ComparisonOperator.NOT_EQUAL, string("red"))));
            // Names compare as text: blue and green sort before red and yellow after it, so
            // LESS_THAN red gives the greens and blues (2, 3, 5, 7, 10, 12) and GREATER_THAN gives
            // only yellow.
            assertEquals(List.of(2L, 3L, 5L, 7L, 10L, 12L), keys(table, cmp("name", ComparisonOperator.LESS_THAN, string("red"))));
            assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 10L, 11L, 12L),
                keys(table, cmp("name", ComparisonOperator.LESS_THAN_EQUAL_TO, string("red"))));
            assertEquals(List.of(9L), keys(table, cmp("name", ComparisonOperator.GREATER_THAN, string("red"))));
            assertEquals(List.of(1L, 4L, 6L, 8L, 9L, 11L), keys(table, cmp("name", ComparisonOperator.GREATER_THAN_EQUAL_TO, string("red"))));

            assertEquals(List.of(1L, 3L, 5L, 6L, 7L, 8L, 9L, 11L, 12L), keys(table, cmp("code", ComparisonOperator.NOT_EQUAL, integer(2))));
            assertEquals(List.of(1L, 5L, 8L, 12L), keys(table, cmp("code", ComparisonOperator.LESS_THAN, integer(2))));
            assertEquals(List.of(1L, 2L, 4L, 5L, 8L, 10L, 12L), keys(table, cmp("code", ComparisonOperator.LESS_THAN_EQUAL_TO, integer(2))));
            assertEquals(List.of(3L, 6L, 7L, 9L, 11L), keys(table, cmp("code", ComparisonOperator.GREATER_THAN, integer(2))));
            assertEquals(List.of(2L, 3L, 4L, 6L, 7L, 9L, 10L, 11L), keys(table, cmp("code", ComparisonOperator.GREATER_THAN_EQUAL_TO, integer(2))));

            // val is 1.5 * (key - 1), so 4.5 is key 4 and 12 is key 9; GREATER_THAN the integer 12
            // gives keys 10 to 12, which checks an integer argument compared with a float column.
            assertEquals(List.of(4L), keys(table, cmp("val", ComparisonOperator.EQUAL, new AllType(4.5))));
            assertEquals(11, keys(table, cmp("val", ComparisonOperator.NOT_EQUAL, new AllType(4.5))).size());
            assertEquals(List.of(1L, 2L, 3L), keys(table, cmp("val", ComparisonOperator.LESS_THAN, new AllType(4.5))));
            assertEquals(List.of(1L, 2L, 3L, 4L), keys(table, cmp("val", ComparisonOperator.LESS_THAN_EQUAL_TO, new AllType(4.5))));
            assertEquals(List.of(10L, 11L, 12L), keys(table, cmp("val", ComparisonOperator.GREATER_THAN, integer(12))));
            assertEquals(List.of(9L, 10L, 11L, 12L), keys(table, cmp("val", ComparisonOperator.GREATER_THAN_EQUAL_TO, integer(12))));
        }

        // types.tab: row 1 dated 2020-05-17, row 2 without date, row 3 deleted, row 4 dated 1999-01-01. Row 2 is left
        // out of the ordering checks: where a null date sorts is the comparison's choice, not this search's.
        IDataSourceTable types = NativeDataProvider.getInstance().openTable(Fixtures.file("types.tab"));
        try {
            // The same value object is reused; setDate further down moves the argument to the
            // earlier date.
            IAttributeValue date = new AllType();
            date.setDate(new MIDate(2020, 5, 17));
            assertEquals(List.of(1L), keys(types, cmp("c_date", ComparisonOperator.EQUAL, date)));
            // NOT_EQUAL takes in row 2, which has no date, but never the deleted row 3.
            assertEquals(List.of(2L, 4L), keys(types, cmp("c_date", ComparisonOperator.NOT_EQUAL, date)));
            assertEquals(List.of(4L), withoutRow2(keys(types, cmp("c_date", ComparisonOperator.LESS_THAN, date))));
            assertEquals(List.of(1L, 4L), withoutRow2(keys(types, cmp("c_date", ComparisonOperator.LESS_THAN_EQUAL_TO, date))));
            // No row is later than the first date; once the argument moves to the earlier date,
            // row 1 is the only later row, and row 4 is equal to it.
            assertEquals(List.of(), keys(types, cmp("c_date", ComparisonOperator.GREATER_THAN, date)));
            assertEquals(List.of(1L), keys(types, cmp("c_date", ComparisonOperator.GREATER_THAN_EQUAL_TO, date)));
            date.setDate(new MIDate(1999, 1, 1));
            assertEquals(List.of(1L), keys(types, cmp("c_date", ComparisonOperator.GREATER_THAN, date)));
        }
        finally {
            types.close();
        }
    }

    @Test
    void inListThroughIndexAndScanGivesEachRowOnce() {
        for (IDataSourceTable table : List.of(s_indexed, s_noindex)) {
            // pink matches nothing, so only the keys of blue and yellow come back, each once and
            // in record order.
            assertEquals(List.of(3L, 7L, 9L, 12L), keys(table, new InListFilter("name", List.of(string("blue"), string("yellow"), string("pink")))));
            assertEquals(List.of(3L, 6L, 7L, 9L, 11L), keys(table, new InListFilter("code", List.of(integer(4), integer(5), integer(3)))));
            // A repeated value, and values the index keys alike (it folds case), still give each row once.
            assertEquals(List.of(2L, 4L, 10L), keys(table, new InListFilter("code", List.of(integer(2), integer(2)))));
            assertEquals(List.of(1L, 4L, 6L, 8L, 11L), keys(table, new InListFilter("name", List.of(string("red"), string("RED")))));
            // An empty list matches no row rather than failing.
            assertEquals(List.of(), keys(table, new InListFilter("name", List.of())));
        }
    }

    @Test
    void likeMatchesTheWholeValueWithPercentAndUnderscore() {
        // LIKE matches the whole value: %e_ needs e as the next-to-last letter, which red and
        // green have and blue and yellow lack; re matches nothing, and RED nothing either, so LIKE
        // keeps case.
        assertEquals(List.of(1L, 2L, 4L, 5L, 6L, 8L, 10L, 11L), keys(s_indexed, like("%e_", null)));
        assertEquals(List.of(3L, 7L, 12L), keys(s_indexed, like("_lue", null)));
        assertEquals(List.of(2L, 5L, 10L), keys(s_indexed, like("gr%", null)));
        assertEquals(List.of(9L), keys(s_indexed, like("y_l%w", null)));
        assertEquals(List.of(), keys(s_indexed, like("re", null)));
        assertEquals(List.of(), keys(s_indexed, like("RED", null)));
        // An escaped % stands for itself.
        assertEquals(List.of(1L, 4L, 6L, 8L, 11L), keys(s_noindex, like("re%", '!')));
        // With ! as escape, re!% asks for the literal text re%, which no name has.
        assertEquals(List.of(), keys(s_noindex, like("re!%", '!')));
    }

    @Test
    void keySearchReturnsTheListedRowsInRangeAndUndeleted() {
        // 0 and 99 lie outside keys 1 to 12 and are dropped; the results come in key order,
        // whatever order the set has.
        KeyFilter filter = new KeyFilter(Set.of("12", "3", "99", "1", "0"));
        assertEquals(List.of(1L, 3L, 12L), keys(s_indexed, filter));
        IDataSourceTable types = NativeDataProvider.getInstance().openTable(Fixtures.file("types.tab"));
        try {
            // Key 3 of types.tab is deleted, so it is left out although it is in range.
            assertEquals(List.of(1L, 4L), keys(types, new KeyFilter(Set.of("1", "3", "4"))));
        }
        finally {
            types.close();
        }
    }

    @Test
    void selectListChoosesColumnsInOrderWithAliasesAndMapInfoId() {
        // A select item may rename a column with AS or with a bare alias, and may name the
        // MapInfo_ID pseudo-column; the cursor's columns follow the list's order.
        ICursor cursor = s_indexed.search(new FilterSearch(new String[] {"val", "name AS n", "MapInfo_ID id"},
            new AttributeFilter("code", ComparisonOperator.EQUAL, integer(4)), null));
        try {
            assertEquals(List.of("val", "n", "id"), names(cursor));
            IFeature feature = cursor.next();
            // Code 4 belongs only to key 9, so val is 1.5 * 8 = 12.0 and the id is 9.
            assertEquals(12.0, feature.getValue(0).getDouble());
            assertEquals("yellow", feature.getValue(1).getString());
            assertEquals(9L, feature.getValue(2).getLong());
            assertFalse(cursor.hasNext());
        }
        finally {
            cursor.dispose();
        }

        // "*" gives the table's columns (geometry and style first), without the MapInfo_ID pseudo-column.
        cursor = s_noindex.search(new FilterSearch(new String[] {"*"}, new KeyFilter(Set.of("2")), null));
        try {
            assertEquals(List.of("Obj", "MI_Style", "name", "code", "val"), names(cursor));
            IFeature feature = cursor.next();
            assertEquals("green", feature.getValue(2).getString());
            // Column 0 is the geometry; the lower-left x of key 2's envelope is checked as 1.0.
            assertEquals(1.0, feature.getFeatureGeometry(0).getEnvelope().getLowerLeft().getX());
        }
        finally {
            cursor.dispose();
        }
    }

    @Test
    void unknownColumnsFail() {
        // An unknown column in the select list throws AttributeNotFoundException, but in an
        // attribute, IN or LIKE filter it throws IllegalArgumentException.
        assertThrows(AttributeNotFoundException.class, () -> s_indexed.search(new FilterSearch(new String[] {"name", "nope"}, null, null)));
        assertThrows(IllegalArgumentException.class, () -> s_indexed.search(new FilterSearch(new String[] {"name"},
            new AttributeFilter("nope", ComparisonOperator.EQUAL, string("red")), null)));
        assertThrows(IllegalArgumentException.class, () -> s_indexed.search(new FilterSearch(new String[] {"name"},
            new InListFilter("nope", List.of(string("red"))), null)));
        assertThrows(IllegalArgumentException.class, () -> s_noindex.search(new FilterSearch(new String[] {"name"},
            new LikeFilter("nope", string("r%"), null), null)));
    }

    @Test
    void searchAllAndRewindWhereTheCursorSaysItCan() {
        // searchALL gives the same columns as *, without MapInfo_ID; the empty cursor matches no
        // row through an empty IN list.
        ICursor all = s_indexed.search(FilterSearch.searchALL());
        ICursor empty = s_indexed.search(new FilterSearch(new String[] {"name"}, new InListFilter("name", List.of()), null));
        try {
            assertEquals(List.of("Obj", "MI_Style", "name", "code", "val"), names(all));
            // For each cursor, rewind and previous must either work or throw
            // UnsupportedOperationException, as isRewindable and isScrollable report.
            for (ICursor cursor : List.of(all, empty)) {
                int count = count(cursor);
                assertEquals(cursor == all ? 12 : 0, count);
                if (cursor.isRewindable()) {
                    cursor.rewind();
                    // After a rewind the same number of rows must come again.
                    assertEquals(count, count(cursor));
                }
                else {
                    assertThrows(UnsupportedOperationException.class, cursor::rewind);
                }
                if (cursor.isScrollable()) {
                    assertFalse(cursor.hasPrevious());
                }
                else {
                    assertThrows(UnsupportedOperationException.class, cursor::previous);
                }
            }
            // The full search's cursor is not rewindable, so the rewind branch above is never
            // taken for it.
            assertFalse(all.isRewindable());
        }
        finally {
            all.dispose();
            empty.dispose();
        }
    }

    private static AttributeFilter cmp(String column, ComparisonOperator operator, IAttributeValue argument) {
        return new AttributeFilter(column, operator, argument);
    }

    private static LikeFilter like(String pattern, Character escape) {
        return new LikeFilter("name", string(pattern), escape);
    }

    private static IAttributeValue string(String value) {
        IAttributeValue result = new AllType();
        result.setString(value);
        return result;
    }

    private static IAttributeValue integer(int value) {
        IAttributeValue result = new AllType();
        result.setInt(value);
        return result;
    }

    /**
     * @return the MapInfo_ID of every row found, in the cursor's order
     */
    private static List<Long> keys(IDataSourceTable table, IFilter filter) {
        // Selecting only MapInfo_ID makes column 0 the key in every row; the finally disposes the
        // cursor even when reading fails.
        ICursor cursor = table.search(new FilterSearch(new String[] {"MapInfo_ID"}, filter, null));
        try {
            List<Long> keys = new ArrayList<>();
            while (cursor.hasNext()) {
                keys.add(cursor.next().getValue(0).getLong());
            }
            return keys;
        }
        finally {
            cursor.dispose();
        }
    }

    private static List<Long> sorted(List<Long> keys) {
        // Returns a new unmodifiable list and leaves the input's order as it was.
        return keys.stream().sorted().toList();
    }

    private static List<Long> withoutRow2(List<Long> keys) {
        // Long.valueOf picks remove(Object), which removes the key 2; remove(2) would drop the
        // element at index 2. The list from keys is an ArrayList, so it can be changed.
        keys.remove(Long.valueOf(2L));
        return keys;
    }

    private static List<String> names(ICursor cursor) {
        List<String> names = new ArrayList<>();
        cursor.getAttributeDefinitions().forEach(definition -> names.add(definition.getName()));
        return names;
    }

    private static int count(ICursor cursor) {
        // Reads the cursor to its end, so a second count needs a rewind first.
        int count = 0;
        while (cursor.hasNext()) {
            cursor.next();
            count++;
        }
        return count;
    }
}
