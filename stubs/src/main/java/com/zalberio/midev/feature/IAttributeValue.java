package com.zalberio.midev.feature;

import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

public interface IAttributeValue {
    default AttributeType getDataType() { throw new UnsupportedOperationException(); }
    default boolean isNull() { throw new UnsupportedOperationException(); }
    default void setNull() { throw new UnsupportedOperationException(); }
    default boolean getBoolean() { throw new UnsupportedOperationException(); }
    default void setBoolean(boolean a0) { throw new UnsupportedOperationException(); }
    default short getShort() { throw new UnsupportedOperationException(); }
    default void setShort(short a0) { throw new UnsupportedOperationException(); }
    default int getInt() { throw new UnsupportedOperationException(); }
    default void setInt(int a0) { throw new UnsupportedOperationException(); }
    default long getLong() { throw new UnsupportedOperationException(); }
    default void setLong(long a0) { throw new UnsupportedOperationException(); }
    default double getDouble() { throw new UnsupportedOperationException(); }
    default void setDouble(double a0) { throw new UnsupportedOperationException(); }
    default String getString() { throw new UnsupportedOperationException(); }
    default void setString(String a0) { throw new UnsupportedOperationException(); }
    default MIDate getDate() { throw new UnsupportedOperationException(); }
    default void setDate(MIDate a0) { throw new UnsupportedOperationException(); }
    default MITime getTime() { throw new UnsupportedOperationException(); }
    default void setTime(MITime a0) { throw new UnsupportedOperationException(); }
    default MIDateTime getDateTime() { throw new UnsupportedOperationException(); }
    default void setDateTime(MIDateTime a0) { throw new UnsupportedOperationException(); }
    default void setValue(IAttributeValue a0, boolean a1) { throw new UnsupportedOperationException(); }
}
