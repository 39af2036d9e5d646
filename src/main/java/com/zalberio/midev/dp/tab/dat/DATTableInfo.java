/*
 * Keeps the expected column definitions in order and maps each column name to its index, ignoring
 * case. The constructor rejects any column whose data type is not in the supported list, and
 * treats a null array as a table with no columns.
 */
package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.feature.IAttributeDefinition;

import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public final class DATTableInfo {

    private final IAttributeDefinition[] m_columns;
    private final Map<String, Integer> m_indexMap;

    public DATTableInfo(final IAttributeDefinition[] columns) {
        validateColumnTypes(columns);
        // A null array becomes an empty one, so getColumnCount returns 0 and every lookup returns
        // -1.
        m_columns = columns==null?new IAttributeDefinition[0]:columns;
        m_indexMap = new CaseInsensitiveMap<>(m_columns.length);
        // When two names differ only in case, the later index replaces the earlier: for "Name" and
        // "NAME", getColumnIndex returns 1.
        for(int n=0; n<m_columns.length; ++n)
            m_indexMap.put(m_columns[n].getName(), n);
    }

    private static void validateColumnTypes(final IAttributeDefinition[] columnTypes) throws IllegalArgumentException{
        if(columnTypes == null) {
            return;
        }
        for(int i = 0; i < columnTypes.length; i++) {
            switch(columnTypes[i].getDataType()) {
                case BOOLEAN:
                case BYTE:
                case SHORT_INTEGER:
                case INTEGER:
                case DOUBLE:
                case STRING:
                case DATE:
                case DATE_TIME:
                case TIME:
                case DBASE_DECIMAL:
                case LONG_INTEGER:
                    break;
                default:
                    // The message gives the column's position, for example "Column (2) type not
                    // supported.".
                    throw new IllegalArgumentException("Column ("+i+") type not supported.");
            }
        }

    }

    public IAttributeDefinition getColumnInfo(final int i) {
        return m_columns[i];
    }
    public int getColumnCount() {
        return m_columns.length;
    }

    /*
     * searches case-insensitively
     */
    public int getColumnIndex(final String name){
        // An unknown name gives -1 rather than an exception, so callers must check for it.
        final Integer result = m_indexMap.get(name);
        if(result == null) {
            return -1;
        }
        return result;
    }
}
