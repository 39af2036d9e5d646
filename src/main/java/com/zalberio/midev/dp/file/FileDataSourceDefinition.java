package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.io.File;

/**
 * Identifies a file data source by its connection definition (a directory). Two definitions are
 * equal when they are of the same class and their connection definitions are equal.
 */
@PublicAPI
public class FileDataSourceDefinition implements IDataSourceDefinition {

    private final FileConnectionDefinition m_connectionDefinition;

    /**
     * Creates a definition for the current working directory.
     */
    public FileDataSourceDefinition() {
        // The empty path made absolute names the current working directory.
        this(new FileConnectionDefinition(new File("").getAbsoluteFile()));
    }

    /**
     * @param connectionDefinition A non-null connection definition.
     */
    public FileDataSourceDefinition(FileConnectionDefinition connectionDefinition) {
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        m_connectionDefinition = connectionDefinition;
    }

    public FileConnectionDefinition getConnectionDefinition() {
        return m_connectionDefinition;
    }

    /**
     * @return the file data provider.
     */
    @Override
    public IDataProvider getDataProvider() {
        return FileDataProvider.getInstance();
    }

    @Override
    public int hashCode() {
        // Hashes only the connection definition, which matches equals.
        return m_connectionDefinition.hashCode();
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // base one, so equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FileDataSourceDefinition that = (FileDataSourceDefinition) o;

        return m_connectionDefinition.equals(that.m_connectionDefinition);
    }
}
