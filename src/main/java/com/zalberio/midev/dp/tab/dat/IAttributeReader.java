/*
 * Implementations decode one field at the buffer's position into attr, creating a new value when
 * attr is null.
 */
package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;

import java.nio.ByteBuffer;

interface IAttributeReader {

    IAttributeValue read(ByteBuffer buf, IAttributeDefinition attrDef, IAttributeValue attr, String encoding);
}
