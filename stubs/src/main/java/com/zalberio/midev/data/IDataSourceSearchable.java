// Stand-in for the absent framework: a data source that runs searches over several of its tables (joins).
package com.zalberio.midev.data;

import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.misql.TableSpecificationList;

import java.util.List;
import java.util.Map;

/**
 * A data source that can run a search across several of its tables itself.
 */
public interface IDataSourceSearchable {
    /**
     * @return true when the data source can search these tables together
     */
    boolean supportsSearch(List<IDataSourceTable> tables);

    /**
     * Runs a search over several tables.
     *
     * @param search              the search
     * @param tableSpecifications the tables as written in the search
     * @param parameters          bound parameter values
     * @param cursorProperties    requested cursor properties
     * @param tableList           the tables
     * @param tableMap            the open tables by alias
     * @return the cursor, or null when this data source does not run this search
     */
    ICursor search(ISearch search, TableSpecificationList tableSpecifications, List<BoundParameter> parameters, Map<CursorProperties,Object> cursorProperties, List<ITable> tableList, Map<String,IDataSourceTable> tableMap);

    /**
     * @return the given capabilities plus what this data source adds
     */
    FilterCapabilities modifyFilterCapabilities(FilterCapabilities filterCapabilities);
}
