package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import java.util.List;

public class AppendableFeature implements IFeature {
    public AppendableFeature(IFeature a0, List<IAttributeDefinition> a1, List<IAttributeValue> a2) {  }
}
