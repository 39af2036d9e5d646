/*
 * Writes PGD files for each child table listed in a seamless table, in parallel. The .tab file is
 * opened as a simple table whose rows name the child tables. Each row becomes a task on a fixed
 * thread pool sized by the caller's options. The method then waits on every task before shutting
 * the pool and closing the table, and a file that is not seamed returns false without doing any
 * work.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.pgd.IPGDWriterHandler;
import com.zalberio.midev.dp.tab.pgd.PGDWriter;
import com.zalberio.midev.dp.tab.pgd.PGDWriterOptions;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.dp.tab.tab.TABFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Writes PGD files for every child table of a seamless table,
 * one task per child table on a thread pool.
 */
public final class SeamlessPGDWriterHandler implements IPGDWriterHandler {

    @Override
    public boolean write(final File tabFile, final PGDWriterOptions options) {
       
        if (NativeTableHelper.getNativeType(tabFile) != NativeType.SEAMED) {
            return false;
        }
        
        // Every child task shares this options object rather than the caller's, which only sets
        // the pool size.
        final PGDWriterOptions childOptions = new PGDWriterOptions(1);
        // open the seamless table as a simple table listing its child tables
        final TABFile fileTAB = NativeFileReaderFactory.getTABFile(tabFile);
        final IDataSourceTable seamlessAsSimpleTable = NativeTableHandler.openSimpleTable(new NativeDataSource(new NativeDataSourceDefinition()),
                new NativeTableDefinition(tabFile), fileTAB);
        final ExecutorService executorService = Executors.newFixedThreadPool(options.getExecutionThreads());
        
        try {
            final List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>();
            seamlessAsSimpleTable.iterator().forEachRemaining((feature) -> {
                // Column 2 of each listing row holds the child table name, resolved against the
                // directory of the .tab file.
                final String childTableName = feature.getString(2);
                final File childFile = SeamlessUtil.getFile(tabFile.getParentFile(), childTableName);
                futures.add(executorService.submit(new ChildTableWritingCallable(childFile, childOptions)));
            });

            // Waits in submission order; the first failed or interrupted task is rethrown as
            // IllegalStateException, so true is returned only when every write finishes.
            futures.forEach((booleanFuture) -> {
                try {
                    booleanFuture.get();
                } catch (final InterruptedException | ExecutionException e) {
                    throw new IllegalStateException(e);
                }
            });
        } finally {
			// shutdown does not cancel queued tasks, so after a failure the remaining child writes
			// still run.
			executorService.shutdown();
			seamlessAsSimpleTable.close();
        }
		return true;

    }
    
    private static class ChildTableWritingCallable implements Callable<Boolean> {
        
        private final File m_childTable;
        private final PGDWriterOptions m_options;
        
        ChildTableWritingCallable(final File childTable, final PGDWriterOptions options) {
            m_childTable = childTable;
            m_options = options;
        }

        @Override
        public Boolean call() throws Exception {
            // Any exception from the writer reaches the caller through Future.get as an
            // ExecutionException.
            new PGDWriter(m_childTable, m_options).write();
            return true;
        }
        
    }

}
