package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.dp.tab.NativeTableHelper;

import java.io.File;
import java.util.ServiceLoader;

/**
 * Generates an M_I_PGD geometry index file for a specified tab file.
 */
public final class PGDWriter
{
    private final File m_tabFile;
    private final PGDWriterOptions m_options;


    /**
     * Creates a PGDWriter instance.
     * 
     * @param tabFile
     *            the tab file for which to generate a PGD index.
     */
    public PGDWriter(File tabFile)
    {
        m_tabFile = tabFile;
        m_options = new PGDWriterOptions();
    }

    /**
     * Creates a PGDWriter instance.
     * 
     * @param tabFile
     *            the tab file for which to generate a PGD index.
     * @param options
     *            the writer options.
     */
    public PGDWriter(File tabFile, PGDWriterOptions options)
    {
        m_tabFile = tabFile;
        m_options = options;
    }


    /**
     * Generates the M_I_PGD index file.
     * 
     * @throws UnsupportedOperationException
     *             if no registered handler supports the table's native format.
     */
    public void write()
    {
        // The loader is rebuilt on each call, so handler registrations are looked up afresh each
        // time.
        ServiceLoader<IPGDWriterHandler> loader = ServiceLoader.load(IPGDWriterHandler.class);

        for (IPGDWriterHandler handler : loader)
        {
            if (handler.write(m_tabFile, m_options))
            {
                // Stops at the first handler that accepts the file, so the order in the service
                // file is the priority.
                return; 
            }
        }

        // Reached when no handler is registered or every handler declined the file.
        throw new UnsupportedOperationException("Native format not supported for PGD: "+NativeTableHelper.getNativeType(m_tabFile));
    }
    
    
    
    
    
    /**
     * Command line entry point: takes exactly one argument, the tab file path, and uses the
     * default options.
     */
    public static void main(String[] args)
    {
        if (args.length != 1)
        {
            throw new IllegalArgumentException("Usage: " + PGDWriter.class.getSimpleName() + " <TAB FILE PATH>");
        }

        try
        {
            final PGDWriter writer = new PGDWriter(new File(args[0]));
            writer.write();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The stack trace is printed and then rethrown, so the process still exits with a
            // failure.
            throw new RuntimeException(e);
        }
    }
}
