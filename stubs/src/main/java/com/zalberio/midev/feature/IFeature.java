// Stand-in for the absent framework: one row (feature) of a table: metadata, key and attribute values.
package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

/**
 * A feature: its metadata (the attribute definitions), its key and one value per attribute.
 * Attributes are addressed by index or by name; names are matched without regard to case.
 */
public interface IFeature {
    IFeatureMetadata getMetadata();

    IKey getKey();

    /** A copy that stays valid when the source (for example a cursor) moves on. */
    IFeature getCopy();

    /** The value at the given index; setting it changes the feature. */
    IAttributeValue getValue(int index);

    boolean isNull(String name);

    void setNull(int index);

    void setNull(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    String getString(int index);

    IFeatureGeometry getFeatureGeometry(String name);

    IFeatureGeometry getFeatureGeometry(int index);

    void setBoolean(int index, boolean value);

    void setShort(int index, short value);

    void setInt(int index, int value);

    void setLong(int index, long value);

    void setDouble(int index, double value);

    void setString(int index, String value);

    void setDate(int index, MIDate value);

    void setTime(int index, MITime value);

    void setDateTime(int index, MIDateTime value);

    void setFeatureGeometry(int index, IFeatureGeometry value);

    void setStyle(int index, IStyle value);
}
