package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.dp.tab.NativeTableHelper;
import com.zalberio.midev.dp.tab.tab.NativeType;

import java.io.File;

/**
 * Returns false for any type other than SIMPLE so PGDWriter tries the next handler instead of
 * failing.
 */
public final class NativePGDWriterHandler
implements IPGDWriterHandler
{
    @Override
    public boolean write(File tabFile, PGDWriterOptions options)
    {
        // Get the native table type
        NativeType tabType = NativeTableHelper.getNativeType(tabFile);
        if (tabType != NativeType.SIMPLE)
        {
            // Currently, only simple native format supports PGD.
            return false;
        }

        // Writes synchronously and ignores the options, including the thread count.
        PGEdgeDataWriter.writeSimple(tabFile);
        return true;
    }}
