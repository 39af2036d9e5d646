package com.zalberio.midev.dp.tab.tab;

/**
 * Defines the types of table data that can be reported in a .TAB file
 *
 */
public enum DBType
{
    /**
     * Only the enum constant names are given; their meaning as table data sources is not defined
     * in this file.
     */
    NATIVE, DBF, NATIVEX
}
