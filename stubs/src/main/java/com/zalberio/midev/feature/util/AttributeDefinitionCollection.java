// Stand-in for the absent framework: the ordered attribute definitions of a table, cursor or feature.
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of attribute definitions, addressed by index or by name. Names are matched
 * without regard to case (TAB column names are case-insensitive); with duplicate names the first
 * one wins.
 */
public class AttributeDefinitionCollection implements Iterable<IAttributeDefinition> {
    private final List<IAttributeDefinition> m_definitions;

    /** Copies the given list. */
    public AttributeDefinitionCollection(List<IAttributeDefinition> definitions) {
        m_definitions = new ArrayList<>(definitions);
    }

    public int size() {
        return m_definitions.size();
    }

    public IAttributeDefinition get(int index) {
        return m_definitions.get(index);
    }

    /** The first definition with this name (any case), or null. */
    public IAttributeDefinition get(String name) {
        final int index = indexOf(name);
        return index < 0 ? null : m_definitions.get(index);
    }

    /** Index of the first definition with this name (any case), or -1. */
    public int indexOf(String name) {
        for (int i = 0; i < m_definitions.size(); i++) {
            if (m_definitions.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Appends a definition. */
    public void add(IAttributeDefinition definition) {
        m_definitions.add(definition);
    }

    /** A copy of the definitions as a list. */
    public List<IAttributeDefinition> toList() {
        return new ArrayList<>(m_definitions);
    }

    @Override
    public Iterator<IAttributeDefinition> iterator() {
        return Collections.unmodifiableList(m_definitions).iterator();
    }

    @Override
    public String toString() {
        return m_definitions.toString();
    }
}
