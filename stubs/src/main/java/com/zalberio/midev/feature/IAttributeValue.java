// Stand-in for the absent framework: a mutable value of any attribute type, which may be null.
package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

/**
 * A mutable attribute value. Each setter sets the value and its data type; the getters convert
 * between the numeric types where that makes sense.
 */
public interface IAttributeValue {
    /** The type given by the last setter, or null when no value was ever set. */
    AttributeType getDataType();

    boolean isNull();

    /** Makes the value null; the data type is kept. */
    void setNull();

    boolean getBoolean();

    void setBoolean(boolean value);

    short getShort();

    void setShort(short value);

    int getInt();

    void setInt(int value);

    long getLong();

    void setLong(long value);

    double getDouble();

    void setDouble(double value);

    String getString();

    void setString(String value);

    MIDate getDate();

    void setDate(MIDate value);

    MITime getTime();

    void setTime(MITime value);

    MIDateTime getDateTime();

    void setDateTime(MIDateTime value);

    /** The geometry of a FEATURE_GEOMETRY value. */
    IFeatureGeometry getFeatureGeometry();

    /** The style of a STYLE value. */
    IStyle getStyle();

    /**
     * Copies another value into this one.
     *
     * @param value   the value to copy
     * @param convert true to keep this value's data type (when it has one) and convert the copied
     *                value to it; false to take over the data type of the copied value
     */
    void setValue(IAttributeValue value, boolean convert);
}
