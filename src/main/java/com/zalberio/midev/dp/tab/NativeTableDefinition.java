package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IHasVolatility;
import com.zalberio.midev.dp.file.IFileTableDefinition;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.io.File;
import java.util.Objects;

/**
 * Describes a NativeTable. All NativeTables have a readable TAB file,
 * optionally DAT and MID/MAP files, either for write or read-only
 * access.
 */
@PublicAPI
public final class NativeTableDefinition implements IFileTableDefinition, IHasVolatility
{
    private final File m_directory;
    private final File m_file;
    private final String m_tableName;
    /**
     * Both flags default to true, matching the single-argument constructor.
     */
    private boolean m_isVolatile = true;
    private boolean m_isReadOnly = true;

    /**
     * The default constructor. This always requires a TAB file so that it can determine
     * the name of the table and a directory. This is mandatory for accessing the
     * DAT, MAP, and ID files.
     *
     * This is the same as <code>NativeTableDefinition(tabFile, true, true)</code>
     * @param tabFile a file with the .tab extension, does not parse this file.
     */
    public NativeTableDefinition(File tabFile)
    {
        this(tabFile, true, true);
    }

    /**
     * Delegates to {@link #NativeTableDefinition(java.io.File, boolean, boolean)}
     * with <code>isReadOnly=true</code>.
     * @param tabFile a file with the .tab extension, does not parse this file.
     * @param isVolatile indicates if the table is volatile.
     */
    public NativeTableDefinition(File tabFile, boolean isVolatile)
    {
        this(tabFile, isVolatile, true);
    }

    /**
     * Constructs a NativeTableDefinition with the specified volatility and read-only status.
     * This always requires a TAB file so that it can determine
     * the name of the table and a directory. This is mandatory for accessing the
     * DAT, MAP, and ID files.
     *
     * @param tabFile a file with the .tab extension, does not parse this file.
     * @param isVolatile indicates if the table is volatile.
     * @param isReadOnly indicates that the table is or will be read-only.
     */
    public NativeTableDefinition(File tabFile, boolean isVolatile, boolean isReadOnly)
    {
        ArgumentValidator.assertNotNullReference("tabFile", tabFile);
        // May be null for a bare file name; equals() and hashCode() allow for that.
        m_directory = tabFile.getParentFile();
        String tableName = tabFile.getName();
        // The ".tab" suffix is matched case-insensitively; a name without it is kept whole as the
        // table name.
        if (tableName.toLowerCase().endsWith(".tab"))
        {
            tableName = tableName.substring(0, tableName.length() - 4);
        }
        m_tableName = tableName;
        m_file = tabFile;

        m_isVolatile = isVolatile;
        m_isReadOnly = isReadOnly;
    }

    @Override
    public NativeDataProvider getDataProvider()
    {
        return NativeDataProvider.getInstance();
    }

    @Override
    public File getFile()
    {
        return m_file;
    }

    public File getDirectory()
    {
        return m_directory;
    }

    public String getTableName()
    {
        return m_tableName;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        { 
            return true; 
        }
        if (o == null || getClass() != o.getClass()) 
        { 
            return false; 
        }

        NativeTableDefinition that = (NativeTableDefinition) o;

        if (!Objects.equals(m_directory, that.m_directory)) 
        { 
            return false; 
        }
        if (!m_tableName.equals(that.m_tableName)) 
        { 
            return false; 
        }
        if(m_isVolatile != that.m_isVolatile)
        {
            return false;
        }
        if(m_isReadOnly != that.m_isReadOnly)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = Objects.hashCode(m_directory);
        result = 31 * result + m_tableName.hashCode();
        result = 31 * result + Boolean.valueOf(m_isVolatile).hashCode();
        result = 31 * result + Boolean.valueOf(m_isReadOnly).hashCode();
        return result;
    }

    public String getName()
    {
        return getTableName();
    }

    public boolean isVolatile() 
    {
        return m_isVolatile;
    }

    /**
     * The setters change fields used by equals() and hashCode(); changing them while the
     * definition is a map or set key breaks lookup.
     */
    public void setVolatile(boolean value) 
    {
        this.m_isVolatile = value;
    }

    public boolean isReadOnly()
    {
        return m_isReadOnly;
    }

    public void setReadOnly(boolean value) 
    {
        this.m_isReadOnly = value;
    }
}
