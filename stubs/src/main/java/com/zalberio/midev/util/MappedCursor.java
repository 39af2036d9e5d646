package com.zalberio.midev.util;

import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.data.ICursor;

public class MappedCursor implements ICursor {
    public MappedCursor(ICursor a0, IAttributeDefinitionFilter a1) {  }
}
