package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.type.MIDate;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads a field from a DBF style dat.
 *
 */
public final class DBFAttributeReader implements IAttributeReader {

    private final NativeAttributeReader m_defaultReader = new NativeAttributeReader();

    @Override
    public IAttributeValue read(final ByteBuffer buf, final IAttributeDefinition attrDef, IAttributeValue attr, final String encoding) {
        // A null attr gets a new instance; otherwise the caller's instance is filled and returned.
        attr = attr == null ? new AllType() : attr;
        switch (attrDef.getDataType()) {
        case STRING:
            final String val = readDBFString(buf, attrDef.getWidth(), encoding);
            attr.setString(val);
            break;
        case DATE:
            // The date is stored as the eight digits yyyymmdd, or as blanks when empty; a blank part
            // reads as 0, so the date is null. Other non-numeric text makes parseInt throw
            // NumberFormatException.
            final int year = Integer.parseInt(StringUtils.defaultIfBlank(NativeAttributeReader.getString(buf, 4), "0"));
            final int month = Integer.parseInt(StringUtils.defaultIfBlank(NativeAttributeReader.getString(buf, 2), "0"));
            final int day = Integer.parseInt(StringUtils.defaultIfBlank(NativeAttributeReader.getString(buf, 2), "0"));
            // TODO - check all the behaviour here -- should this be end of the MI
            // date range? do DBF files handle tab.dat date fields
            // 0/0/0 properly? Some say that 0 is 1900/00/00...
            if (year == 0 || month == 0 || day == 0) {
                attr.setNull();
            } else {
                attr.setDate(new MIDate(year, month, day));
            }
            break;
        default:
            // Other types fall back to the native layout at the current buffer position.
            m_defaultReader.read(buf, attrDef, attr, encoding);
            break;
        }
        return attr;
    }

    private static String readDBFString(final ByteBuffer buf, final int length, final String encoding) {
        if(length == 0) {
            return "";
        }
        // The full declared width is consumed, so the buffer ends just past the field.
        final byte[] bytes = new byte[length];
        buf.get(bytes);
        String result;
        if (encoding == null) {
            result = new String(bytes);
        } else {
            try {
                result = new String(bytes, encoding);
            } catch (UnsupportedEncodingException e) {
                result = new String(bytes); // uses system default encoding
            }
        }
        // remove trailing space and null padding
        return StringUtils.stripEnd(result, null);
    }
}
