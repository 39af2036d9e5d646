/*
 * ChannelDATReader buffers getMaxHeaderSize bytes before calling readRecordHeader.
 */
package com.zalberio.midev.dp.tab.dat;

import java.nio.ByteBuffer;

interface IRecordHeaderReader {
    RecordHeader readRecordHeader(ByteBuffer buf);

    int getMaxHeaderSize();
}
