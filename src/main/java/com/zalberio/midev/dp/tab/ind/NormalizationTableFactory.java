package com.zalberio.midev.dp.tab.ind;

/**
 * Supplies the byte normalization table named by the conversion-table code in an .ind header.
 * The table maps each single-byte character code to the code it is sorted and keyed by.
 */
public final class NormalizationTableFactory {

    /** No conversion: every byte keys as itself. */
    static final int NO_CONVERSION = 0;

    /** Case-folding table: the ASCII letters a-z key as A-Z, every other byte as itself. */
    static final int UPPER_CASE_CONVERSION = 0x15E7;

    /**
     * One table per supported code is built once and shared by every caller.
     */
    private static final NormalizationTable IDENTITY_TABLE = new NormalizationTable(NO_CONVERSION, identity());

    private static final NormalizationTable UPPER_CASE_TABLE = new NormalizationTable(UPPER_CASE_CONVERSION, upperCase());

    private NormalizationTableFactory() {
    }

    /**
     * Gets the normalization table for a conversion-table code.
     *
     * @param code the conversion-table code from the .ind header.
     * @return the table, or null if the code is not supported.
     */
    public static NormalizationTable getNormalizationTable(int code) {
        switch (code) {
            case NO_CONVERSION:
                return IDENTITY_TABLE;
            case UPPER_CASE_CONVERSION:
                return UPPER_CASE_TABLE;
            default:
                // Any other code gives null, and the caller decides what to do with the .ind file.
                return null;
        }
    }

    private static int[] identity() {
        // Starts as the identity: entry i holds i.
        int[] data = new int[NormalizationTable.NORMALIZATION_TABLE_DATA_SIZE];
        for (int i = 0; i < data.length; i++) {
            data[i] = i;
        }
        return data;
    }

    private static int[] upperCase() {
        int[] data = identity();
        for (int c = 'a'; c <= 'z'; c++) {
            // Only the 26 ASCII lower-case letters change; for example, entry 'a' (97) becomes 'A'
            // (65).
            data[c] = c - 'a' + 'A';
        }
        return data;
    }
}
