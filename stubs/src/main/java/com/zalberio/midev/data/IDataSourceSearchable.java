package com.zalberio.midev.data;

import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.ISearch;
import java.util.List;
import java.util.Map;
import com.zalberio.midev.language.misql.TableSpecificationList;

public interface IDataSourceSearchable {
    default boolean supportsSearch(List<IDataSourceTable> a0) { throw new UnsupportedOperationException(); }
    default ICursor search(ISearch a0, TableSpecificationList a1, List<BoundParameter> a2, Map<CursorProperties,Object> a3, List<ITable> a4, Map<String,IDataSourceTable> a5) { throw new UnsupportedOperationException(); }
    default FilterCapabilities modifyFilterCapabilities(FilterCapabilities a0) { throw new UnsupportedOperationException(); }
}
