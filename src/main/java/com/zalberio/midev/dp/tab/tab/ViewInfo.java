/*
 * Holds one view definition read from a TAB view file: a view name, two further names, a list of
 * column names and a join column name. The constructor checks that each argument is non-null, and
 * the getters return the stored values.
 */
package com.zalberio.midev.dp.tab.tab;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.List;

/**
 * ViewInfo holds the definition as defined in the TAB VIEW file.
 * 
 */
public final class ViewInfo
{
    private final String m_name;
    private final String m_name1;
    private final String m_name2;
    private final List<String> m_columnNames;
    private final String m_joinColumnName;

    public ViewInfo(String name, String name1, String name2, List<String> columnNames, String joinColumnName)
    {
        // A null argument stops construction here, so none of the getters can return null.
        ArgumentValidator.assertNotNullReference("name", name);
        ArgumentValidator.assertNotNullReference("name1", name1);
        ArgumentValidator.assertNotNullReference("name2", name2);
        ArgumentValidator.assertNotNullReference("columnNames", columnNames);
        ArgumentValidator.assertNotNullReference("joinColumnName", joinColumnName);

        m_name = name;
        m_name1 = name1;
        m_name2 = name2;
        // The caller's list is kept as the same reference, so later changes to it show through
        // getColumnNames.
        m_columnNames = columnNames;
        m_joinColumnName = joinColumnName;
    }

    public String getJoinColumnName()
    {
        return m_joinColumnName;
    }

    public String getName()
    {
        return m_name;
    }

    public String getName1()
    {
        return m_name1;
    }

    public String getName2()
    {
        return m_name2;
    }

    public List<String> getColumnNames()
    {
        return m_columnNames;
    }

}
