package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

public interface IFeature {
    default IFeatureMetadata getMetadata() { throw new UnsupportedOperationException(); }
    default IKey getKey() { throw new UnsupportedOperationException(); }
    default IFeature getCopy() { throw new UnsupportedOperationException(); }
    default boolean isNull(String a0) { throw new UnsupportedOperationException(); }
    default void setNull(int a0) { throw new UnsupportedOperationException(); }
    default void setNull(String a0) { throw new UnsupportedOperationException(); }
    default boolean getBoolean(String a0) { throw new UnsupportedOperationException(); }
    default double getDouble(String a0) { throw new UnsupportedOperationException(); }
    default String getString(int a0) { throw new UnsupportedOperationException(); }
    default IFeatureGeometry getFeatureGeometry(String a0) { throw new UnsupportedOperationException(); }
    default IFeatureGeometry getFeatureGeometry(int a0) { throw new UnsupportedOperationException(); }
    default void setBoolean(int a0, boolean a1) { throw new UnsupportedOperationException(); }
    default void setShort(int a0, short a1) { throw new UnsupportedOperationException(); }
    default void setInt(int a0, int a1) { throw new UnsupportedOperationException(); }
    default void setLong(int a0, long a1) { throw new UnsupportedOperationException(); }
    default void setDouble(int a0, double a1) { throw new UnsupportedOperationException(); }
    default void setString(int a0, String a1) { throw new UnsupportedOperationException(); }
    default void setDate(int a0, MIDate a1) { throw new UnsupportedOperationException(); }
    default void setTime(int a0, MITime a1) { throw new UnsupportedOperationException(); }
    default void setDateTime(int a0, MIDateTime a1) { throw new UnsupportedOperationException(); }
    default void setFeatureGeometry(int a0, IFeatureGeometry a1) { throw new UnsupportedOperationException(); }
    default void setStyle(int a0, IStyle a1) { throw new UnsupportedOperationException(); }
}
