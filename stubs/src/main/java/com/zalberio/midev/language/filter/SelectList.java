// Stand-in for the absent framework: the ordered columns a search returns, with wildcards and aliases.
package com.zalberio.midev.language.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The columns a search returns, in order. An entry is written "name", "name alias" or
 * "name AS alias" (AS in any case); "*" selects every column and "t.*" every column of table t.
 */
public class SelectList implements Iterable<QueryAttribute> {
    private final List<QueryAttribute> m_attributes = new ArrayList<>();

    public SelectList() {
    }

    public int size() {
        return m_attributes.size();
    }

    /**
     * Appends an entry.
     *
     * @param entry "name", "name alias" or "name AS alias"
     * @throws IllegalArgumentException if the entry has another shape
     */
    public void add(String entry) {
        String[] parts = entry.trim().split("\\s+");
        if (parts.length == 1 && !parts[0].isEmpty()) {
            add(new QueryAttribute(parts[0], null));
        }
        else if (parts.length == 2) {
            add(new QueryAttribute(parts[0], parts[1]));
        }
        else if (parts.length == 3 && parts[1].equalsIgnoreCase("AS")) {
            add(new QueryAttribute(parts[0], parts[2]));
        }
        else {
            throw new IllegalArgumentException("Invalid select list entry: '" + entry + "'");
        }
    }

    void add(QueryAttribute attribute) {
        m_attributes.add(attribute);
    }

    /**
     * Tells whether the list returns a column of this name: an entry whose name or alias equals
     * it (ignoring case), or a wildcard covering it ("*" covers unqualified names, "t.*" covers
     * "t.name").
     */
    public boolean contains(String name) {
        for (QueryAttribute attribute : m_attributes) {
            String attributeName = attribute.getAttributeName();
            if (attributeName.equalsIgnoreCase(name)
                || (attribute.getAlias() != null && attribute.getAlias().equalsIgnoreCase(name))) {
                return true;
            }
            if (attributeName.equals("*") && name.indexOf('.') < 0) {
                return true;
            }
            if (attributeName.endsWith(".*") && name.length() > attributeName.length() - 1
                && name.regionMatches(true, 0, attributeName, 0, attributeName.length() - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when at least one entry has an alias
     */
    public boolean containsAlias() {
        for (QueryAttribute attribute : m_attributes) {
            if (attribute.getAlias() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return a new list with the same entries, which can be changed without changing this one
     */
    public SelectList getCopy() {
        SelectList copy = new SelectList();
        copy.m_attributes.addAll(m_attributes);
        return copy;
    }

    @Override
    public Iterator<QueryAttribute> iterator() {
        return Collections.unmodifiableList(m_attributes).iterator();
    }

    @Override
    public String toString() {
        return m_attributes.toString();
    }
}
