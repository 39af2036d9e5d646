package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;
import java.util.List;

public class AttributeDefinitionCollection implements Iterable<IAttributeDefinition> {
    public AttributeDefinitionCollection(List<IAttributeDefinition> a0) {  }
    public int size() { throw new UnsupportedOperationException(); }
    public IAttributeDefinition get(int a0) { throw new UnsupportedOperationException(); }
    public IAttributeDefinition get(String a0) { throw new UnsupportedOperationException(); }
    public void add(IAttributeDefinition a0) { throw new UnsupportedOperationException(); }
    public List<IAttributeDefinition> toList() { throw new UnsupportedOperationException(); }
    public java.util.Iterator<IAttributeDefinition> iterator() { throw new UnsupportedOperationException(); }
}
