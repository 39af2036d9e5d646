package com.zalberio.midev.dp.tab.tab;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an InputStream and allows for data to be buffered so that it can be read and reread
 * and then read again from the source input stream.
 */
public class RewindableInputStream extends InputStream
{
	private final InputStream m_in;
	private byte[] m_buf;
	private int m_position;
	private int m_size;
	private boolean m_isRecording;

	public RewindableInputStream(final InputStream in, final int initialCapacity)
	{
		m_in = in;
		m_buf = new byte[initialCapacity];
		m_position = 0;
		m_isRecording = true;
	}

	@Override
	public void close() throws IOException
	{
		m_in.close();
	}

	/**
	 * Rewind the InputStream to the start of the data and begin reading back
	 * from the backing buffer. This causes the InputStream to NOT buffer
	 * any additional read operations.
	 * 
	 * @throws IllegalStateException if the stream has already been rewound
	 */
	public void rewind()
	{
		// Only one rewind is allowed, because the buffer stops recording after it.
		if (!m_isRecording)
			throw new IllegalStateException();
		m_position = 0;
		m_isRecording = false;
	}

	/**
	 * This InputStream can be rewound
	 * This will return TRUE until the rewind method is called.
	 * 
	 * @return whether the stream can still be rewound
	 */
	public boolean isRewindable()
	{
		return m_isRecording;
	}

	@Override
	public int read() throws IOException
	{
		if (m_isRecording)
		{
			// Capacity is reserved before reading, so a byte that is read always fits in the
			// buffer.
			ensureCapacity(m_size + 1);
			final int val = m_in.read();
			if (val != -1)
			{
				m_buf[m_position++] = (byte)val;
				// Taking the max keeps the size correct if position ever falls behind size while
				// recording.
				m_size = Math.max(m_size, m_position); // Update the size of the buffer as we need to make sure it
														// all fits in the buffer
			}
			return val;
		}
		else
		{
			// We are not recording anymore. We must have already have rewound
			// If we have not reached the end of our buffer then we can read
			// from the buffer itself.
			// If not then we read from the source
			if (m_position != m_size) // Read from buffer
			{
				// The mask turns a signed byte into the 0-255 range that read() must return. For
				// example, byte -1 becomes 255 and is not mistaken for end of stream.
				return m_buf[m_position++] & 0xFF;
			}
			else
			{
				return m_in.read();
			}
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		// First read the correct number of bytes and place them into our buffer
		if (m_isRecording)
		{
			// Bytes are read straight into the caller's array and then copied into the buffer, so
			// a later rewind replays exactly the bytes the caller has already seen.
			final int bytesRead = m_in.read(b, off, len);
			if (bytesRead != -1)
			{
				// The buffer only needs to grow when bytesRead is not -1. A read of zero bytes
				// leaves the capacity unchanged.
				ensureCapacity(m_size + bytesRead);
				System.arraycopy(b, off, m_buf, m_position, bytesRead);
				m_position += bytesRead;
				m_size = Math.max(m_size, m_position); // Update the size of the buffer as we need to make sure it
														// all fits in the buffer
			}
			return bytesRead;
		}
		else
		{
			// Not recording anymore, so read as much as we can from the possible
			// data that we still have in our buffer then read from the source if
			// we actually need more
			if (m_position != m_size)
			{
				final int bytesFromBuffer = readFromBuffer(b, off, len);
				// When the buffer holds fewer bytes than asked for, the rest comes from the
				// source. The result joins the two parts, and if the source is at its end, only
				// the buffered count is returned.
				if (bytesFromBuffer != len)
				{
					final int readBytes = m_in.read(b, off + bytesFromBuffer, len - bytesFromBuffer);
					if (readBytes != -1)
						return readBytes + bytesFromBuffer;
				}
				return bytesFromBuffer;
			}
			else
			{
				// We have read past any data that we recorded so just read from
				// the source
				return m_in.read(b, off, len);
			}
		}
	}

	/**
	 * This method returns how many bytes it copied, which may be fewer than len.
	 */
	private int readFromBuffer(byte[] b, int off, int len)
	{
		// Figure out how many more bytes we can read
		int bytesLeft = (m_size - m_position);
		// The copy is capped at whatever is left between position and size. For example, size 10,
		// position 7 and len 5 copies 3 bytes.
		if (bytesLeft >= len)
		{
			System.arraycopy(m_buf, m_position, b, off, len);
			m_position += len;
			return len;
		}
		else
		{
			System.arraycopy(m_buf, m_position, b, off, bytesLeft);
			m_position += bytesLeft;
			return bytesLeft;
		}
	}

	private void ensureCapacity(final int minCapacity)
	{
		if (minCapacity > m_buf.length)
		{
			// The buffer grows by at least half its length to keep copying cheap. For example,
			// length 100 needing 101 grows to 150, and length 100 needing 400 grows to 400.
			final int newSize = Math.max(minCapacity, (int)(m_buf.length * 1.5));
			final byte[] newData = new byte[newSize];
			System.arraycopy(m_buf, 0, newData, 0, m_buf.length);
			m_buf = newData;
		}
	}
}
