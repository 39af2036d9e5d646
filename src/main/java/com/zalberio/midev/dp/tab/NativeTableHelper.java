package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.geometry.AffineTransform;

import java.io.File;

/**
* Helper class provided to get useful information out of
* an IDataSourceTable where the opened table is a NativeTable.
* The IDataSourceTable object passed to this class must be
* instances of NativeTable otherwise an
 * {@link java.lang.IllegalArgumentException} exception will
* be thrown.
*
*/
public final class NativeTableHelper
{
    /**
     * Get the AffineTransform stored in the .map header of the table, used to
     * convert double coordinates to the integer coordinates stored in the file.
     * @return <tt>AffineTransform</tt> object.
     */
    public static AffineTransform getDoubleToIntegerTransform(IDataSourceTable table) {
        // The reader is closed once the transform has been taken from its header.
        try (MapFile mapFile = getMapFile(table)) {
            return mapFile.getMapHeader().getAffineTransform();
        }
    }

    /**
     * This inverts the .map header transform, mapping stored integer coordinates back to doubles.
     */
    public static AffineTransform getIntegerToDoubleTransform(IDataSourceTable table) {
        return getDoubleToIntegerTransform(table).createInverse();
    }

    /***
    * Ensures the IDataSourceTable object is instance of NativeTable otherwise
    * raises an exception.
    *
    * @param table
    */
    private static void assertNativeTable(IDataSourceTable table)
    {
        // Any other table type, including null, is rejected before the definition or reader
        // factory is cast.
        if (!(table instanceof NativeTable))
        {
            throw new IllegalArgumentException("Native table expected");
        }
    }

    /**
     * The caller owns the returned MapFile and must close it. It is created with the table's
     * volatile setting.
     */
    public static MapFile getMapFile(IDataSourceTable table)
    {
        assertNativeTable(table);
        NativeTableDefinition definition = (NativeTableDefinition)table.getDefinition();
        boolean isVolatile = definition.isVolatile();
        NativeFileReaderFactory fileReaderFactory =
            ((NativeTable)table).getFileReaderFactory();
        return fileReaderFactory.createMAPReader(isVolatile);
    }


    // convenience methods

    /** Identifies the NativeType of the specified TAB file (doesn't require actual table use) */
    public static NativeType getNativeType(File tabFile)
    {
        // Reads only the .tab file, so no table or lock is needed.
        return NativeFileReaderFactory.getTABFile(tabFile).getTabType();
    }


}
