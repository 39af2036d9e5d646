package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

public class SelectListUtilities {
    public static boolean hasWildcards(SelectList a0) { throw new UnsupportedOperationException(); }
    public static SelectList expandWildcardAttributes(SelectList a0, AttributeDefinitionCollection a1) { throw new UnsupportedOperationException(); }
}
