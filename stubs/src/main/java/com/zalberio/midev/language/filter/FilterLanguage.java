// Stand-in for the absent framework: the filter language (FilterSearch and its IFilters), a singleton.
package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.ILanguage;

/**
 * The language of {@link FilterSearch}; its capabilities are {@link FilterCapabilities}.
 */
public class FilterLanguage implements ILanguage {
    private static final FilterLanguage INSTANCE = new FilterLanguage();

    private FilterLanguage() {
    }

    public static FilterLanguage getInstance() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "FilterLanguage";
    }
}
