package com.zalberio.midev.dp.tab.ind;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.io.CharSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * String Normalizer
 *
 */
final class StringNormalizer {

	/** normalization table */
	private NormalizationTable m_normalizationTable;
	
	/** charset */
	private CharSet m_charset;
	
	/** nio charset */
	private Charset m_nioCharset;
	/**
	 * Encoder and decoder are reused for each character and hold state, so an instance must not be
	 * shared across threads.
	 */
	private CharsetEncoder m_encoder;
	private CharsetDecoder m_decoder;
	
	/** char buffer  */
	private CharBuffer m_chbuf;
	
	/** byte buffer */
	private ByteBuffer m_bytebuf;

	/**
	* Constructor
	*/
	public StringNormalizer(CharSet charset, int normalizationTableCode) {
		// A null result from the factory is treated as an unsupported table code and rejected
		// immediately.
		m_normalizationTable = NormalizationTableFactory.getNormalizationTable(normalizationTableCode);
		
		if (m_normalizationTable == null) {
			/* unsupported index normalization table */
			throw new DataAccessException("Unsupported index normalization table (id = " +
				Integer.toString(normalizationTableCode) + ".");		
		}
		
		m_charset = charset;
		m_nioCharset = null;
		
		/* try to get java nio charset first */
		try {
			// If the NIO encoding name is illegal or unsupported, the IO encoding name is tried; a
			// failure there propagates out of the constructor.
			m_nioCharset =  Charset.forName(m_charset.getJavaNIOEncoding());
		} catch (IllegalCharsetNameException badName) {
			m_nioCharset = Charset.forName(m_charset.getJavaIOEncoding());
		} catch (UnsupportedCharsetException unsupportedCharset) {
			/* fall back to java io charset */
			m_nioCharset = Charset.forName(m_charset.getJavaIOEncoding());
		}
		
		// Malformed input becomes the replacement bytes; an unmappable character is reported in the
		// encode result rather than thrown, so convert() returns it unchanged.
		m_encoder = m_nioCharset.newEncoder()
		.onMalformedInput(CodingErrorAction.REPLACE)
		.onUnmappableCharacter(CodingErrorAction.REPORT);
		m_decoder = m_nioCharset.newDecoder();
		
		/* char buffer and byte buffer and for byte/char conversions */
		
		/** allocate char buffer for one character */
		m_chbuf = CharBuffer.allocate(1);
		
		/** allocate byte buffer for eight bytes */
		m_bytebuf = ByteBuffer.allocate(8);
		// Eight bytes with little-endian order let putShort write the normalized byte value into
		// index 0, with the high byte (zero for values below 256) after it.
		m_bytebuf.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	/**
	* Constructor
	*/
	public StringNormalizer(int charsetCode, int normalizationTableCode) {
		this(CharSet.getCharSet(charsetCode), normalizationTableCode);
	}

	/**
	* Get Character Set.
	*
	* @return character set
	*/
	public CharSet getCharSet() {
		return m_charset;
	}
	
	/**
	* Get normalization table
	*
	* @return normalizationtable
	*/
	NormalizationTable getNormalizationTable() {
		return m_normalizationTable;
	}
	
	/**
	* Get CRC code
	*
	* @return CRC code
	*/
	public int getCrcCode() {
		
		return m_normalizationTable.getCrcCode();
	}

	/**
	* Normalize string, replace each char with a character
	*  from the usual character set as close as possible.
	*
	* @param inputString input string
	* @return normalized string
	*/
	public String normalizeString(String inputString) {
		// result string builder
		StringBuilder newString = new StringBuilder();

		/* do nothing if the normalization table is missing */
		if (m_normalizationTable == null) {
			return inputString;
		}

		// Surrogate pairs are copied unchanged; only single-char code points go through the
		// normalization table.
		for (int i = 0, codePoint, charCount;
			i < inputString.length();
			i += charCount) {
				codePoint = inputString.codePointAt(i);
				charCount = Character.charCount(codePoint);

			if (charCount == 1) {
				newString.append(convert((char)codePoint));
			}
			else {
				newString.appendCodePoint(codePoint);
			}
		}

		return newString.toString();
	}
	
	/**
	 * Compare strings
	 * 
	 * @param string1 string to compare
	 * @param string2 string to compare
	 * @return comparison result
	 */
	public CompareResult compareStrings(final String string1, final String string2) {
		String normalizedString1 = normalizeString(string1);
		String normalizedString2 = normalizeString(string2);
		// Both strings are normalized first, so strings that differ only in characters the table
		// maps together compare as equal.
		return Compare.Compare(normalizedString1, normalizedString2);
	}
	
	/**
	 * Maps one char through the charset to its single-byte code, normalizes that code and decodes
	 * it back; any char that is not exactly one byte below the table size is returned unchanged.
	 */
	private char convert(char ch) {
		/* clear char buffer first */
		m_chbuf.rewind();
		
		/* put character into char buffer */
		m_chbuf.put(ch);
		
		/* rewind char buffer */
		m_chbuf.rewind();
		
		/* clear byte buffer */
		m_bytebuf.rewind();
		
		/* encode char buffer to byte buffer */
		CoderResult codeResult;
		codeResult = m_encoder.encode(m_chbuf, m_bytebuf, true);
		if (codeResult == CoderResult.UNDERFLOW) {
			// A position above 1 means the charset needed several bytes, as with a double-byte
			// character set, so the table cannot apply.
			if (m_bytebuf.position() > 1) {
				/* more than one byte was filled in byte buffer,
					it means that it is not a single byte character */
				return ch;
			}
			
			/* must have one byte only */
			m_bytebuf.rewind();
			
			/* get the encoding value of the char, as an unsigned short value */
			short b = (short) (m_bytebuf.get(0) & 0xFF);
			
			/* is this an single byte character */
			if (b >= NormalizationTable.NORMALIZATION_TABLE_DATA_SIZE) {
				/* not a single byte character */
				return ch;
			}
			
			/* got a single byte character code, normalize it */
			m_bytebuf.putShort((short) m_normalizationTable.normalizeValue(b));

			/* clear the byte buffer after the put */
			m_bytebuf.rewind();
			
			/* rewind char buffer so that it can be used for decoding */
			m_chbuf.rewind();
			
			/* decode byte data to char data */
			m_decoder.decode(m_bytebuf, m_chbuf, true);
			
			/* get the result character */
			return m_chbuf.get(0);
		}
		else {
			/* not a single byte character */
			return ch;
		}
	}
}
