package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.ILanguage;

public class FilterLanguage implements ILanguage {
    public static FilterLanguage getInstance() { throw new UnsupportedOperationException(); }
}
