package com.zalberio.midev.util;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.data.ICursor;

public class EmptyCursor implements ICursor {
    public EmptyCursor(AttributeDefinitionCollection a0) {  }
}
