// Stand-in for the absent framework: a search of one table: select list, filter, order-by, limit and offset.
package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.ISearch;

/**
 * A search in the filter language: the columns to return, an optional filter (null selects
 * every row), and order-by, order direction, limit and offset, which are passed on as given
 * (null when unused).
 */
public class FilterSearch implements ISearch {
    private final SelectList m_selectList;
    private final IFilter m_filter;
    private final Object m_orderBy;
    private final Object m_orderByDirection;
    private final Object m_limit;
    private final Object m_offset;

    /**
     * Every column ("*") of every row.
     */
    public FilterSearch() {
        this(new String[] { "*" });
    }

    /**
     * The given columns of every row.
     */
    public FilterSearch(String[] columns) {
        this(columns, null, null);
    }

    /**
     * @param columns select list entries ("name", "name alias" or "name AS alias")
     * @param filter  the filter, or null for all rows
     * @param orderBy the order-by, or null
     */
    public FilterSearch(String[] columns, IFilter filter, Object orderBy) {
        this(toSelectList(columns), filter, orderBy);
    }

    public FilterSearch(SelectList selectList, IFilter filter, Object orderBy) {
        this(selectList, filter, orderBy, null, null, null);
    }

    public FilterSearch(SelectList selectList, IFilter filter, Object orderBy, Object orderByDirection, Object limit, Object offset) {
        m_selectList = selectList;
        m_filter = filter;
        m_orderBy = orderBy;
        m_orderByDirection = orderByDirection;
        m_limit = limit;
        m_offset = offset;
    }

    /**
     * @return a search for every column of every row
     */
    public static FilterSearch searchALL() {
        return new FilterSearch();
    }

    private static SelectList toSelectList(String[] columns) {
        SelectList selectList = new SelectList();
        for (String column : columns) {
            selectList.add(column);
        }
        return selectList;
    }

    public SelectList getSelectList() {
        return m_selectList;
    }

    public IFilter getFilter() {
        return m_filter;
    }

    public Object getOrderBy() {
        return m_orderBy;
    }

    public Object getOrderByDirection() {
        return m_orderByDirection;
    }

    public Object getLimit() {
        return m_limit;
    }

    public Object getOffset() {
        return m_offset;
    }
}
