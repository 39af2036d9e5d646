package com.zalberio.midev.dp.tab.pgd;

import java.io.File;

/**
 * Handlers are found through ServiceLoader and tried in turn; the first to return true does the
 * write.
 */
public interface IPGDWriterHandler
{
    /**
     * Called by PGDWriter on each implementation found in the service definition file
     * in order until this method returns true or the list of implementations has been exhausted.
     *
     * @pre tabFile != null && tabFile.exists()
     * @pre options != null
     * @post $return == true iff this implementation can write a PGD for the specified table file.
     *
     * @param options
     * @param tabFile
     * @return true if this implementation can write a PGD for the specified table file.
     */
    public boolean write(File tabFile, PGDWriterOptions options);
}
