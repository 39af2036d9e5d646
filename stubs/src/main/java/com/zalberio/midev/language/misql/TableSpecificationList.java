// Stand-in for the absent framework: the tables named by a multi-table search ("name" or "name alias" each).
package com.zalberio.midev.language.misql;

import java.util.List;

/**
 * The table specifications of a search, in the order written.
 */
public class TableSpecificationList {
    private final List<String> m_specifications;

    /**
     * @param specifications one entry per table, written "name" or "name alias"
     */
    public TableSpecificationList(List<String> specifications) {
        m_specifications = List.copyOf(specifications);
    }

    public int size() {
        return m_specifications.size();
    }
}
