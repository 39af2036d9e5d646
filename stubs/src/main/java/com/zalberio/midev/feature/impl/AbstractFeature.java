// Stand-in for the absent framework: the name lookup and typed accessors shared by the feature classes.
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

/**
 * Implements the typed getters and setters of {@link IFeature} on top of {@link #getValue(int)},
 * and the by-name forms on top of the metadata (names are matched without regard to case).
 */
public abstract class AbstractFeature implements IFeature {

    /**
     * @throws AttributeNotFoundException when the feature has no attribute of that name
     */
    protected int indexOf(String name) {
        final int index = getMetadata().getAttributeDefinitions().indexOf(name);
        if (index < 0) {
            throw new AttributeNotFoundException(name);
        }
        return index;
    }

    @Override
    public boolean isNull(String name) {
        return getValue(indexOf(name)).isNull();
    }

    @Override
    public void setNull(int index) {
        getValue(index).setNull();
    }

    @Override
    public void setNull(String name) {
        setNull(indexOf(name));
    }

    @Override
    public boolean getBoolean(String name) {
        return getValue(indexOf(name)).getBoolean();
    }

    @Override
    public double getDouble(String name) {
        return getValue(indexOf(name)).getDouble();
    }

    @Override
    public String getString(int index) {
        return getValue(index).getString();
    }

    @Override
    public IFeatureGeometry getFeatureGeometry(String name) {
        return getFeatureGeometry(indexOf(name));
    }

    @Override
    public IFeatureGeometry getFeatureGeometry(int index) {
        return getValue(index).getFeatureGeometry();
    }

    @Override
    public void setBoolean(int index, boolean value) {
        getValue(index).setBoolean(value);
    }

    @Override
    public void setShort(int index, short value) {
        getValue(index).setShort(value);
    }

    @Override
    public void setInt(int index, int value) {
        getValue(index).setInt(value);
    }

    @Override
    public void setLong(int index, long value) {
        getValue(index).setLong(value);
    }

    @Override
    public void setDouble(int index, double value) {
        getValue(index).setDouble(value);
    }

    @Override
    public void setString(int index, String value) {
        getValue(index).setString(value);
    }

    @Override
    public void setDate(int index, MIDate value) {
        getValue(index).setDate(value);
    }

    @Override
    public void setTime(int index, MITime value) {
        getValue(index).setTime(value);
    }

    @Override
    public void setDateTime(int index, MIDateTime value) {
        getValue(index).setDateTime(value);
    }

    @Override
    public void setFeatureGeometry(int index, IFeatureGeometry value) {
        getValue(index).setValue(new AllType(value), false);
    }

    @Override
    public void setStyle(int index, IStyle value) {
        final AllType style = new AllType();
        style.setStyle(value);
        getValue(index).setValue(style, false);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(String.valueOf(getKey())).append(" {");
        final int size = getMetadata().getAttributeDefinitions().size();
        for (int i = 0; i < size; i++) {
            final IAttributeValue value = getValue(i);
            sb.append(i == 0 ? "" : ", ").append(getMetadata().getAttributeDefinitions().get(i).getName())
              .append('=').append(value);
        }
        return sb.append('}').toString();
    }
}
