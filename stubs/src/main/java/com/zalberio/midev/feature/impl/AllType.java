// Stand-in for the absent framework: a mutable attribute value that can hold any attribute type, or null.
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

import java.util.Objects;

/**
 * A value of any {@link AttributeType}. Each setter stores the value and sets the data type; the
 * getters convert between the numeric types (and to text). A null value keeps its data type.
 * Two values are equal when {@link Compare#Compare(IAttributeValue, IAttributeValue)} finds them
 * equal, so an INTEGER 3 equals a DOUBLE 3.0.
 */
public class AllType implements IAttributeValue {
    private AttributeType m_type;
    private boolean m_isNull = true;
    // BOOLEAN (0/1), BYTE, SHORT_INTEGER, INTEGER and LONG_INTEGER values
    private long m_long;
    // DOUBLE and DBASE_DECIMAL values
    private double m_double;
    // STRING, DATE, TIME, DATE_TIME, FEATURE_GEOMETRY and STYLE values
    private Object m_object;

    /** A null value without a data type. */
    public AllType() {
    }

    public AllType(boolean value) {
        setBoolean(value);
    }

    public AllType(double value) {
        setDouble(value);
    }

    public AllType(IFeatureGeometry value) {
        setFeatureGeometry(value);
    }

    @Override
    public AttributeType getDataType() {
        return m_type;
    }

    @Override
    public boolean isNull() {
        return m_isNull;
    }

    @Override
    public void setNull() {
        m_isNull = true;
        m_object = null;
    }

    private void setIntegral(AttributeType type, long value) {
        m_type = type;
        m_long = value;
        m_object = null;
        m_isNull = false;
    }

    private void setFloating(AttributeType type, double value) {
        m_type = type;
        m_double = value;
        m_object = null;
        m_isNull = false;
    }

    private void setObject(AttributeType type, Object value) {
        m_type = type;
        m_object = value;
        m_isNull = value == null;
    }

    @Override
    public void setBoolean(boolean value) {
        setIntegral(AttributeType.BOOLEAN, value ? 1 : 0);
    }

    @Override
    public void setShort(short value) {
        setIntegral(AttributeType.SHORT_INTEGER, value);
    }

    @Override
    public void setInt(int value) {
        setIntegral(AttributeType.INTEGER, value);
    }

    @Override
    public void setLong(long value) {
        setIntegral(AttributeType.LONG_INTEGER, value);
    }

    @Override
    public void setDouble(double value) {
        setFloating(AttributeType.DOUBLE, value);
    }

    @Override
    public void setString(String value) {
        setObject(AttributeType.STRING, value);
    }

    @Override
    public void setDate(MIDate value) {
        setObject(AttributeType.DATE, value);
    }

    @Override
    public void setTime(MITime value) {
        setObject(AttributeType.TIME, value);
    }

    @Override
    public void setDateTime(MIDateTime value) {
        setObject(AttributeType.DATE_TIME, value);
    }

    /** Sets a FEATURE_GEOMETRY value (null makes the value null). */
    public void setFeatureGeometry(IFeatureGeometry value) {
        setObject(AttributeType.FEATURE_GEOMETRY, value);
    }

    /** Sets a STYLE value (null makes the value null). */
    public void setStyle(IStyle value) {
        setObject(AttributeType.STYLE, value);
    }

    private static boolean isIntegral(AttributeType type) {
        return type == AttributeType.BOOLEAN || type == AttributeType.BYTE || type == AttributeType.SHORT_INTEGER
            || type == AttributeType.INTEGER || type == AttributeType.LONG_INTEGER;
    }

    private static boolean isFloating(AttributeType type) {
        return type == AttributeType.DOUBLE || type == AttributeType.DBASE_DECIMAL;
    }

    private IllegalStateException cannotConvert(String target) {
        return new IllegalStateException("Cannot read a " + m_type + " value as " + target);
    }

    @Override
    public boolean getBoolean() {
        if (m_isNull) {
            return false;
        }
        if (isIntegral(m_type)) {
            return m_long != 0;
        }
        if (isFloating(m_type)) {
            return m_double != 0.0;
        }
        if (m_type == AttributeType.STRING) {
            String s = ((String) m_object).trim();
            return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("y")
                || s.equalsIgnoreCase("yes") || s.equals("1");
        }
        throw cannotConvert("boolean");
    }

    @Override
    public short getShort() {
        return (short) getLong();
    }

    @Override
    public int getInt() {
        return (int) getLong();
    }

    @Override
    public long getLong() {
        if (m_isNull) {
            return 0L;
        }
        if (isIntegral(m_type)) {
            return m_long;
        }
        if (isFloating(m_type)) {
            return (long) m_double;
        }
        if (m_type == AttributeType.STRING) {
            String s = ((String) m_object).trim();
            try {
                return Long.parseLong(s);
            }
            catch (NumberFormatException e) {
                return (long) Double.parseDouble(s);
            }
        }
        throw cannotConvert("integer");
    }

    @Override
    public double getDouble() {
        if (m_isNull) {
            return 0.0;
        }
        if (isFloating(m_type)) {
            return m_double;
        }
        if (isIntegral(m_type)) {
            return m_long;
        }
        if (m_type == AttributeType.STRING) {
            return Double.parseDouble(((String) m_object).trim());
        }
        throw cannotConvert("double");
    }

    @Override
    public String getString() {
        if (m_isNull) {
            return null;
        }
        if (m_type == AttributeType.BOOLEAN) {
            return Boolean.toString(m_long != 0);
        }
        if (isIntegral(m_type)) {
            return Long.toString(m_long);
        }
        if (isFloating(m_type)) {
            return Double.toString(m_double);
        }
        return m_object.toString();
    }

    @Override
    public MIDate getDate() {
        if (m_isNull) {
            return null;
        }
        if (m_type == AttributeType.DATE) {
            return (MIDate) m_object;
        }
        if (m_type == AttributeType.DATE_TIME) {
            MIDateTime dateTime = (MIDateTime) m_object;
            return new MIDate(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
        }
        throw cannotConvert("date");
    }

    @Override
    public MITime getTime() {
        if (m_isNull) {
            return null;
        }
        if (m_type == AttributeType.TIME) {
            return (MITime) m_object;
        }
        if (m_type == AttributeType.DATE_TIME) {
            MIDateTime dateTime = (MIDateTime) m_object;
            int milliseconds = (dateTime.getHour() * 60 + dateTime.getMinute()) * 60000;
            milliseconds += (int) Math.round(dateTime.getSeconds() * 1000);
            return new MITime(milliseconds);
        }
        throw cannotConvert("time");
    }

    @Override
    public MIDateTime getDateTime() {
        if (m_isNull) {
            return null;
        }
        if (m_type == AttributeType.DATE_TIME) {
            return (MIDateTime) m_object;
        }
        if (m_type == AttributeType.DATE) {
            return new MIDateTime((MIDate) m_object, new MITime(0));
        }
        throw cannotConvert("date and time");
    }

    @Override
    public IFeatureGeometry getFeatureGeometry() {
        if (m_isNull) {
            return null;
        }
        if (m_type == AttributeType.FEATURE_GEOMETRY) {
            return (IFeatureGeometry) m_object;
        }
        throw cannotConvert("geometry");
    }

    @Override
    public IStyle getStyle() {
        if (m_isNull) {
            return null;
        }
        if (m_type == AttributeType.STYLE) {
            return (IStyle) m_object;
        }
        throw cannotConvert("style");
    }

    @Override
    public void setValue(IAttributeValue value, boolean convert) {
        final AttributeType type = (convert && m_type != null) || value == null ? m_type : value.getDataType();
        if (value == null || value.isNull() || type == null) {
            m_type = type;
            setNull();
            return;
        }
        switch (type) {
            case BOOLEAN:
                setBoolean(value.getBoolean());
                break;
            case BYTE:
                setIntegral(AttributeType.BYTE, (byte) value.getLong());
                break;
            case SHORT_INTEGER:
                setShort(value.getShort());
                break;
            case INTEGER:
                setInt(value.getInt());
                break;
            case LONG_INTEGER:
                setLong(value.getLong());
                break;
            case DOUBLE:
                setDouble(value.getDouble());
                break;
            case DBASE_DECIMAL:
                setFloating(AttributeType.DBASE_DECIMAL, value.getDouble());
                break;
            case STRING:
                setString(value.getString());
                break;
            case DATE:
                setDate(value.getDate());
                break;
            case TIME:
                setTime(value.getTime());
                break;
            case DATE_TIME:
                setDateTime(value.getDateTime());
                break;
            case FEATURE_GEOMETRY:
                setFeatureGeometry(value.getFeatureGeometry());
                break;
            case STYLE:
                setStyle(value.getStyle());
                break;
            default:
                throw new IllegalArgumentException(type.toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IAttributeValue)) {
            return false;
        }
        IAttributeValue other = (IAttributeValue) o;
        if (m_isNull || other.isNull()) {
            return m_isNull && other.isNull();
        }
        // only values of one kind (numbers, text, dates, ...) can be equal, which keeps hashCode simple
        if (kindOf(m_type) != kindOf(other.getDataType())) {
            return false;
        }
        if (m_type == AttributeType.FEATURE_GEOMETRY) {
            return Objects.equals(m_object, other.getFeatureGeometry());
        }
        if (m_type == AttributeType.STYLE) {
            return Objects.equals(m_object, other.getStyle());
        }
        try {
            return Compare.Compare(this, other) == CompareResult.EQUAL;
        }
        catch (RuntimeException e) {
            // values that cannot be compared (a date and a number) are not equal
            return false;
        }
    }

    private static int kindOf(AttributeType type) {
        return isIntegral(type) || isFloating(type) ? -1 : Objects.hashCode(type);
    }

    @Override
    public int hashCode() {
        if (m_isNull) {
            return 0;
        }
        // numbers hash by their double value, so values that compare equal hash alike
        if (isIntegral(m_type) || isFloating(m_type)) {
            return Double.hashCode(getDouble());
        }
        return m_object.hashCode();
    }

    @Override
    public String toString() {
        return m_isNull ? "null" : getString();
    }
}
