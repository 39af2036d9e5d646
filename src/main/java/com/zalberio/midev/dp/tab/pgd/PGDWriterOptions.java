/*
 * Carries the thread count for PGD writing; the no-argument form uses the JVM's available
 * processor count, and no value is checked.
 */
package com.zalberio.midev.dp.tab.pgd;

public final class PGDWriterOptions
{
    private final int m_executionThreads;


    public PGDWriterOptions()
    {
        this(Runtime.getRuntime().availableProcessors());
    }

    public PGDWriterOptions(int executionThreads)
    {
        m_executionThreads = executionThreads;
    }



    public int getExecutionThreads()
    {
        return m_executionThreads;
    }
}
