package com.zalberio.midev.dp.tab.tab;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.parser.LegacyCoordSysParams;
import com.zalberio.midev.dp.tab.InvalidMetadataPropertyException;
import com.zalberio.midev.dp.tab.UnknownTABVersionException;
import com.zalberio.midev.dp.tab.ind.IndexInfo;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Reads the text header of a TAB table (the .tab file) into a {@link TABFile}.
 * <p>
 * The leading {@code !table}, {@code !version} and {@code !charset} lines are read raw (the
 * Tokenizer treats '!' as a comment). The stream is then rewound and the rest is read with the
 * Tokenizer in the file's character set: the {@code Definition Table} block (type, charset,
 * description, fields with their indexes, raster file, control points, coordinate system and
 * raster style), {@code begin_metadata} blocks, and the {@code Open Table} / {@code Create View}
 * statements of a view. Clauses may come in any order and keywords are case-insensitive.
 * <p>
 * Content errors are thrown as RuntimeExceptions (syntax errors as IllegalArgumentException);
 * read errors as IOException.
 */
public final class TABReader
{
	private static final int INITIAL_CAPACITY = 512;

	/** The character set used when the header names none. */
	private static final CharSet DEFAULT_CHARSET = CharSet.NEUTRAL;

	/**
	 * Metadata key whose value decides whether a native table is the index of a seamless table.
	 */
	private static final String IS_SEAMLESS_KEY = "\\IsSeamless";

	/** Length of the projection parameter array, as in the .map header. */
	private static final int MAX_PROJECTION_PARAMS = 7;

	/** The unit names of a coordinate system clause and their codes in the legacy header. */
	private static final Map<String, Integer> UNIT_CODES = new HashMap<String, Integer>();

	static
	{
		// Keys are lower case because toLinearUnit lower-cases the name before lookup. "survey ft"
		// keeps its space.
		UNIT_CODES.put("mi", 0);
		UNIT_CODES.put("km", 1);
		UNIT_CODES.put("in", 2);
		UNIT_CODES.put("ft", 3);
		UNIT_CODES.put("yd", 4);
		UNIT_CODES.put("mm", 5);
		UNIT_CODES.put("cm", 6);
		UNIT_CODES.put("m", 7);
		UNIT_CODES.put("survey ft", 8);
		UNIT_CODES.put("nmi", 9);
		UNIT_CODES.put("degree", 13);
		UNIT_CODES.put("li", 30);
		UNIT_CODES.put("ch", 31);
		UNIT_CODES.put("rd", 32);
	}

	private final Tokenizer m_tokenizer;
	private final CharSet m_charSet;
	private final boolean m_isReadOnly;

	// Definition Table block
	private boolean m_hasDefinition;
	/**
	 * Null until a Type clause is read. createTABFile requires it whenever a Definition Table
	 * block is present.
	 */
	private String m_type;
	private CharSet m_dataCharSet;
	private String m_description;
	private boolean m_hasReadOnlyClause;
	private final List<Column> m_columns = new ArrayList<Column>();
	private final IndexInfo m_indexInfo = new IndexInfo();

	// raster
	private String m_rasterFileName;
	/**
	 * Set by the last CoordSys clause. A later Units line fills in the unit only if that clause
	 * named none.
	 */
	private LegacyCoordSysParams m_coordSysParams;
	private boolean m_hasCoordSysUnit;
	private final List<RasterRegistrationInfo.ControlPoint> m_controlPoints = new ArrayList<RasterRegistrationInfo.ControlPoint>();
	private final Map<Integer, Integer> m_rasterStyle = new LinkedHashMap<Integer, Integer>();

	// view
	private final Map<String, String> m_openedTables = new HashMap<String, String>();
	private String m_viewName;
	private final List<String> m_viewColumns = new ArrayList<String>();
	private final List<String> m_viewTables = new ArrayList<String>();
	private String m_joinColumnName;

	private final Map<String, String> m_metadata = new LinkedHashMap<String, String>();

	private TABReader(Tokenizer tokenizer, CharSet charSet, boolean isReadOnly)
	{
		m_tokenizer = tokenizer;
		m_charSet = charSet;
		m_isReadOnly = isReadOnly;
	}

	/**
	 * Reads a .tab header. The stream is closed before this method returns.
	 *
	 * @param in the contents of the .tab file.
	 * @param isReadOnly whether the table is to be opened read-only; a simple table can still be
	 *        read-only because of its header.
	 * @return the header.
	 * @throws IOException if the stream cannot be read.
	 * @throws UnknownTABVersionException if the version is not one this reader knows.
	 * @throws UnsupportedFormatException if the table type is not supported.
	 * @throws IllegalArgumentException if the header has a syntax error.
	 */
	public static TABFile read(InputStream in, boolean isReadOnly) throws IOException
	{
		try
		{
			// The bang lines are read byte by byte, then the stream is rewound so the tokenizer
			// sees the whole file and skips those lines as comments.
			final RewindableInputStream stream = new RewindableInputStream(in, INITIAL_CAPACITY);
			final CharSet charSet = readBangLines(stream);
			stream.rewind();

			// The default only decodes the text. The null charset is passed on so that
			// createTABFile can fall back to the Definition Table's charset.
			final CharSet tokenizerCharSet = charSet == null ? DEFAULT_CHARSET : charSet;
			final Tokenizer tokenizer = new Tokenizer(
				new BufferedReader(new InputStreamReader(stream, tokenizerCharSet.getJavaIOEncoding())));
			return new TABReader(tokenizer, charSet, isReadOnly).parse();
		}
		catch (IllegalStateException e)
		{
			// The Tokenizer wraps read errors.
			if (e.getCause() instanceof IOException)
			{
				// Restores the IOException this method declares.
				throw (IOException)e.getCause();
			}
			throw e;
		}
		finally
		{
			// The caller's stream is closed on every path, including errors.
			in.close();
		}
	}

	/**
	 * Reads the leading '!' lines: "!table" must come first, "!version" is checked, and the
	 * "!charset" is returned (null if absent). Reading stops at the first other non-blank line.
	 */
	private static CharSet readBangLines(InputStream in) throws IOException
	{
		boolean isTable = false;
		CharSet charSet = null;
		String line;
		while ((line = readRawLine(in)) != null)
		{
			// Blank lines before and between the bang lines are skipped.
			line = line.trim();
			if (line.isEmpty())
			{
				continue;
			}
			if (!line.startsWith("!"))
			{
				break;
			}
			// "!version 300" splits into "version" and "300". A keyword with no value gets "".
			final String[] words = line.substring(1).trim().split("\\s+", 2);
			final String keyword = words[0];
			final String value = words.length > 1 ? words[1].trim() : "";
			if (keyword.equalsIgnoreCase("table"))
			{
				isTable = true;
			}
			else if (keyword.equalsIgnoreCase("version"))
			{
				checkVersion(value);
			}
			else if (keyword.equalsIgnoreCase("charset"))
			{
				charSet = toCharSet(value);
			}
			// Checked after every bang line, so the first one must be !table, and "!version"
			// before it fails. Unknown bang keywords after it are ignored.
			if (!isTable)
			{
				throw new IllegalArgumentException("Not a TAB file: the first line must be !table");
			}
		}
		if (!isTable)
		{
			// Also reached by an empty stream, or by one whose first non-blank line has no '!'.
			throw new IllegalArgumentException("Not a TAB file: the first line must be !table");
		}
		return charSet;
	}

	/**
	 * Reads one line of ASCII text without its line end, or null at the end of the stream.
	 */
	private static String readRawLine(InputStream in) throws IOException
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Null only at the end of the stream; a blank line gives "".
		int b = in.read();
		if (b == -1)
		{
			return null;
		}
		while (b != -1 && b != '\n')
		{
			// CR is dropped so CRLF and LF line ends read the same. A last line without a line end
			// is still returned.
			if (b != '\r')
			{
				bytes.write(b);
			}
			b = in.read();
		}
		// ISO-8859-1 maps every byte to one char, so no byte can fail to decode.
		return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static void checkVersion(String value)
	{
		final int version;
		try
		{
			// A non-number is a syntax error. A number this reader does not know raises
			// UnknownTABVersionException instead.
			version = Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("Invalid TAB version: " + value);
		}
		if (!isKnownVersion(version))
		{
			throw new UnknownTABVersionException(version);
		}
	}

	/**
	 * The known versions are 100, 300, 400, 410, 450 and the multiples of 50 from 500 to 1600.
	 */
	private static boolean isKnownVersion(int version)
	{
		switch (version)
		{
			case 100:
			case 300:
			case 400:
			case 410:
			case 450:
				return true;
			default:
				// For example, 550 and 1600 are known; 525 and 1650 are not.
				return version >= 500 && version <= 1600 && version % 50 == 0;
		}
	}

	/**
	 * Maps a charset name of the header to the character set: "WindowsLatin1" is WINDOWS_LATIN1,
	 * "CodePage437" is CODE_PAGE437, "UTF-8" is UTF_8.
	 */
	private static CharSet toCharSet(String name)
	{
		// "WindowsLatin1" becomes "Windows_Latin1" and then WINDOWS_LATIN1, and "UTF-8" becomes
		// UTF_8. Only a lower-case letter followed by an upper-case one gets an underscore, so
		// "CodePage437" gives CODE_PAGE437.
		final String constant = name.trim()
			.replace('-', '_')
			.replaceAll("([a-z])([A-Z])", "$1_$2")
			.toUpperCase(Locale.ROOT);
		try
		{
			return CharSet.valueOf(constant);
		}
		catch (IllegalArgumentException e)
		{
			// The message names the charset as written, not the constant that was tried.
			throw new IllegalArgumentException("Unknown charset in TAB file: " + name);
		}
	}

	//
	// Statements
	//

	private TABFile parse()
	{
		final Tokenizer t = m_tokenizer;
		// Each statement is chosen by its first token, and anything else is a syntax error. A
		// top-level ReadOnly is recorded like the one inside the definition block.
		while (!t.looktok(Tokenizer.TOK_EOF))
		{
			if (t.looktok("Definition"))
			{
				t.gettok();
				t.matchtok("Table");
				m_hasDefinition = true;
				// parseDefinition returns at the first token it does not know, and this loop
				// decides whether that token starts another statement.
				parseDefinition();
			}
			else if (t.looktok("begin_metadata"))
			{
				parseMetadata();
			}
			else if (t.looktok("Open"))
			{
				parseOpenTable();
			}
			else if (t.looktok("Create"))
			{
				parseCreateView();
			}
			else if (t.looktok("ReadOnly"))
			{
				t.gettok();
				m_hasReadOnlyClause = true;
			}
			else
			{
				throw unexpected();
			}
		}
		return createTABFile();
	}

	/**
	 * Reads the clauses of the Definition Table block, in any order, up to the first token that
	 * starts none of them.
	 */
	private void parseDefinition()
	{
		final Tokenizer t = m_tokenizer;
		while (true)
		{
			if (t.looktok("Type"))
			{
				t.gettok();
				m_type = t.matchstring();
			}
			else if (t.looktok("Charset"))
			{
				t.gettok();
				m_dataCharSet = toCharSet(t.matchstring());
			}
			else if (t.looktok("Description"))
			{
				t.gettok();
				m_description = t.matchstring();
			}
			else if (t.looktok("ReadOnly"))
			{
				t.gettok();
				m_hasReadOnlyClause = true;
			}
			else if (t.looktok("Fields"))
			{
				t.gettok();
				// Exactly that many fields are read next, whatever keywords follow.
				final int count = (int)t.matchnum();
				for (int i = 0; i < count; i++)
				{
					parseField();
				}
			}
			else if (t.looktok("File"))
			{
				t.gettok();
				m_rasterFileName = t.matchstring();
			}
			else if (t.looktok(Tokenizer.TOK_LEFTPAREN))
			{
				parseControlPoint();
			}
			else if (t.looktok("CoordSys"))
			{
				parseCoordSys();
			}
			else if (t.looktok("Units"))
			{
				// The units of the raster's coordinate system, on a line of its own.
				t.gettok();
				final LinearUnit unit = toLinearUnit(t.matchstring());
				// A Units line before any CoordSys, or after one that named a unit, is read and
				// dropped.
				if (m_coordSysParams != null && !m_hasCoordSysUnit)
				{
					m_coordSysParams.setLinearUnit(unit);
					m_hasCoordSysUnit = true;
				}
			}
			else if (t.looktok("RasterStyle"))
			{
				t.gettok();
				final int property = (int)t.matchnum();
				final int value = (int)t.matchnum();
				// A repeated property replaces the earlier value but keeps its first place in file
				// order.
				m_rasterStyle.put(property, value);
			}
			else if (t.looktok("begin_metadata"))
			{
				parseMetadata();
			}
			else
			{
				return;
			}
		}
	}

	/**
	 * Reads one field: {@code name Type [(width [, decimals])] [Index n] [;]}.
	 */
	private void parseField()
	{
		final Tokenizer t = m_tokenizer;
		final String name = t.matchstring();
		final String typeName = t.matchstring();
		// Width and decimals stay 0 when the type has no parenthesis.
		int width = 0;
		int decimals = 0;
		if (t.looktok(Tokenizer.TOK_LEFTPAREN))
		{
			t.gettok();
			width = (int)t.matchnum();
			if (t.looktok(Tokenizer.TOK_COMMA))
			{
				t.gettok();
				decimals = (int)t.matchnum();
			}
			t.matchtok(Tokenizer.TOK_RIGHTPAREN);
		}
		if (t.looktok("Index"))
		{
			t.gettok();
			// The index number is kept under the field name. The trailing semicolon is optional.
			m_indexInfo.add(name, (int)t.matchnum());
		}
		if (t.looktok(Tokenizer.TOK_SEMICOLON))
		{
			t.gettok();
		}
		// The type is checked last, so an unknown type fails after its parenthesis and Index have
		// been read.
		m_columns.add(new Column(name, toAttributeType(typeName), width, decimals));
	}

	/**
	 * Maps a field type to its attribute type. Widths are kept only for Char and Decimal; the
	 * other types have a fixed size.
	 */
	private AttributeType toAttributeType(String typeName)
	{
		switch (typeName.toLowerCase(Locale.ROOT))
		{
			case "char":
				return AttributeType.STRING;
			case "integer":
				return AttributeType.INTEGER;
			case "smallint":
				return AttributeType.SHORT_INTEGER;
			case "largeint":
				return AttributeType.LONG_INTEGER;
			case "float":
				return AttributeType.DOUBLE;
			case "decimal":
				return AttributeType.DBASE_DECIMAL;
			case "date":
				return AttributeType.DATE;
			case "time":
				return AttributeType.TIME;
			case "datetime":
				return AttributeType.DATE_TIME;
			case "logical":
				return AttributeType.BOOLEAN;
			default:
				throw new IllegalArgumentException("Unsupported field type " + typeName + " on line " + m_tokenizer.linenum());
		}
	}

	/**
	 * Reads the lines of a metadata block raw, so that the backslashes of the keys stay. Each line
	 * is {@code "key" = "value"}.
	 */
	private void parseMetadata()
	{
		final Tokenizer t = m_tokenizer;
		while (true)
		{
			final String line = t.readLine();
			// End of input inside the block is an error; end_metadata matches in any case.
			if (line == null)
			{
				throw new IllegalArgumentException("Missing end_metadata");
			}
			final String entry = line.trim();
			if (entry.equalsIgnoreCase("end_metadata"))
			{
				break;
			}
			parseMetadataEntry(entry);
		}
		// Moves the look-ahead past begin_metadata to the token after the block.
		t.gettok();
	}

	private void parseMetadataEntry(String entry)
	{
		// The key lies between the first two quotes. The value runs from the first quote after '='
		// to the last quote on the line, so it may contain quotes: "\IsSeamless" = "TRUE" gives
		// \IsSeamless and TRUE.
		final int keyStart = entry.indexOf('"');
		final int keyEnd = keyStart < 0 ? -1 : entry.indexOf('"', keyStart + 1);
		final int equals = keyEnd < 0 ? -1 : entry.indexOf('=', keyEnd + 1);
		final int valueStart = equals < 0 ? -1 : entry.indexOf('"', equals + 1);
		final int valueEnd = entry.lastIndexOf('"');
		// A line without value quotes, or with only one quote after '=', is rejected. An entry of
		// "" gives an empty value.
		if (keyStart < 0 || keyEnd < 0 || equals < 0 || valueStart < 0 || valueEnd <= valueStart)
		{
			throw new IllegalArgumentException("Invalid metadata line: " + entry);
		}
		// A repeated key replaces the earlier value.
		m_metadata.put(entry.substring(keyStart + 1, keyEnd), entry.substring(valueStart + 1, valueEnd));
	}

	/**
	 * Reads a raster control point: {@code (x, y) (pixelX, pixelY) [Label "text"] [,]}.
	 */
	private void parseControlPoint()
	{
		final Tokenizer t = m_tokenizer;
		final double[] world = parsePoint();
		final double[] pixel = parsePoint();
		// The label stays null when absent, and the separating comma is optional.
		String label = null;
		if (t.looktok("Label"))
		{
			t.gettok();
			label = t.matchstring();
		}
		if (t.looktok(Tokenizer.TOK_COMMA))
		{
			t.gettok();
		}
		m_controlPoints.add(new RasterRegistrationInfo.ControlPoint(world[0], world[1], pixel[0], pixel[1], label));
	}

	private double[] parsePoint()
	{
		final Tokenizer t = m_tokenizer;
		t.matchtok(Tokenizer.TOK_LEFTPAREN);
		final double x = t.matchnum();
		t.matchtok(Tokenizer.TOK_COMMA);
		final double y = t.matchnum();
		t.matchtok(Tokenizer.TOK_RIGHTPAREN);
		return new double[] { x, y };
	}

	/**
	 * Reads a coordinate system clause:
	 * <pre>
	 * CoordSys Earth Projection type, datum [, ellipsoid, dx, dy, dz [, rx, ry, rz, scale, primeMeridian]]
	 *          [, "unit"] [, parameter ...] [Affine Units "unit", A, B, C, D, E, F] [Bounds (x1, y1) (x2, y2)]
	 * CoordSys NonEarth [Affine ...] Units "unit" [Bounds (x1, y1) (x2, y2)]
	 * </pre>
	 * The ellipsoid and shifts follow the datum only for the custom datums 999 and 9999.
	 */
	private void parseCoordSys()
	{
		final Tokenizer t = m_tokenizer;
		t.matchtok("CoordSys");
		final LegacyCoordSysParams params = new LegacyCoordSysParams();
		// A later CoordSys clause replaces this one, and its unit flag starts over.
		m_coordSysParams = params;
		m_hasCoordSysUnit = false;
		// Always seven entries; parameters that are not given stay 0.
		final double[] projectionParams = new double[MAX_PROJECTION_PARAMS];

		if (t.looktok("NonEarth"))
		{
			t.gettok();
			params.setProjectionType((short)0);
			// Affine and Bounds may come before or after Units.
			parseCoordSysTail(params);
			if (t.looktok("Units"))
			{
				t.gettok();
				params.setLinearUnit(toLinearUnit(t.matchstring()));
				m_hasCoordSysUnit = true;
			}
			parseCoordSysTail(params);
			params.setProjectionParams(projectionParams);
			return;
		}

		t.matchtok("Earth");
		t.matchtok("Projection");
		params.setProjectionType((short)t.matchnum());
		t.matchtok(Tokenizer.TOK_COMMA);
		final int datum = (int)t.matchnum();
		params.setDatumIndex(datum);
		// Datum 999 adds an ellipsoid and three shifts. Datum 9999 then adds the rotations, the
		// scale and the prime meridian.
		if (datum == 999 || datum == 9999)
		{
			t.matchtok(Tokenizer.TOK_COMMA);
			params.setEllipsoidIndex((short)t.matchnum());
			params.setDatumShiftX(nextNumber());
			params.setDatumShiftY(nextNumber());
			params.setDatumShiftZ(nextNumber());
			if (datum == 9999)
			{
				params.setDatumRotateX(nextNumber());
				params.setDatumRotateY(nextNumber());
				params.setDatumRotateZ(nextNumber());
				params.setDatumScaleAdjust(nextNumber());
				params.setPrimeMeridian(toPrimeMeridian(nextNumber()));
			}
		}

		// The unit (absent for longitude/latitude) and the projection parameters.
		int count = 0;
		// The unit string may sit anywhere among the numbers. Every number counts toward the limit
		// of seven, so an eighth fails.
		while (t.looktok(Tokenizer.TOK_COMMA))
		{
			t.gettok();
			if (t.looktok(Tokenizer.TOK_STRING))
			{
				params.setLinearUnit(toLinearUnit(t.matchstring()));
				m_hasCoordSysUnit = true;
			}
			else
			{
				final double value = t.matchnum();
				if (count >= MAX_PROJECTION_PARAMS)
				{
					throw new IllegalArgumentException("Too many projection parameters on line " + t.linenum());
				}
				projectionParams[count++] = value;
			}
		}
		params.setProjectionParams(projectionParams);
		parseCoordSysTail(params);
	}

	/**
	 * Reads the optional Affine and Bounds parts of a coordinate system clause. The bounds belong
	 * to the .map file's grid and are not kept here.
	 */
	private void parseCoordSysTail(LegacyCoordSysParams params)
	{
		final Tokenizer t = m_tokenizer;
		while (true)
		{
			if (t.looktok("Affine"))
			{
				t.gettok();
				t.matchtok("Units");
				// The affine unit name is read and discarded.
				t.matchstring();
				final double[] values = new double[6];
				for (int i = 0; i < values.length; i++)
				{
					values[i] = nextNumber();
				}
				// The six values A to F are used in file order, taken row first.
				params.setAffineTransform(AffineTransform.getRowFirstInstance(
					values[0], values[1], values[2], values[3], values[4], values[5]));
			}
			else if (t.looktok("Bounds"))
			{
				t.gettok();
				// Bounds are parsed only to move past them.
				parsePoint();
				parsePoint();
			}
			else
			{
				return;
			}
		}
	}

	/** Matches a comma and the number after it. */
	private double nextNumber()
	{
		m_tokenizer.matchtok(Tokenizer.TOK_COMMA);
		return m_tokenizer.matchnum();
	}

	/** @return the linear unit, or null for "degree". */
	private LinearUnit toLinearUnit(String name)
	{
		// Case and surrounding spaces are ignored. An unknown name fails with its line number.
		final Integer code = UNIT_CODES.get(name.trim().toLowerCase(Locale.ROOT));
		if (code == null)
		{
			throw new IllegalArgumentException("Unknown unit \"" + name + "\" on line " + m_tokenizer.linenum());
		}
		return LinearUnit.getFromMapInfoProIndex(code);
	}

	private static PrimeMeridian toPrimeMeridian(double longitude)
	{
		// Exact comparison: only the stored longitude of Greenwich or Paris returns that constant.
		// Any other value gives an unnamed meridian in degrees.
		if (longitude == PrimeMeridian.GREENWICH.getLongitude())
		{
			return PrimeMeridian.GREENWICH;
		}
		if (longitude == PrimeMeridian.PARIS.getLongitude())
		{
			return PrimeMeridian.PARIS;
		}
		return new PrimeMeridian(null, longitude, AngularUnit.DEGREE);
	}

	/**
	 * Reads {@code Open Table "name" [As alias] [Hide] [ReadOnly] [Interactive]}: a table that a
	 * view uses.
	 */
	private void parseOpenTable()
	{
		final Tokenizer t = m_tokenizer;
		t.matchtok("Open");
		t.matchtok("Table");
		// Only the base name is kept, so "C:\maps\Roads.tab" is stored as "Roads". That is also
		// the alias unless As gives one.
		final String name = FilenameUtils.getBaseName(t.matchstring());
		String alias = name;
		while (true)
		{
			if (t.looktok("As"))
			{
				t.gettok();
				alias = t.matchstring();
			}
			else if (t.looktok("Hide") || t.looktok("ReadOnly") || t.looktok("Interactive"))
			{
				t.gettok();
			}
			else
			{
				break;
			}
		}
		// Aliases are stored lower-case, so resolveTable matches them in any case. A repeated
		// alias keeps the last table.
		m_openedTables.put(alias.toLowerCase(Locale.ROOT), name);
	}

	/**
	 * Reads {@code Create View name As Select c1, c2 From A, B Where A.k = B.k}. The rows come
	 * from the second table; the first is looked up through its index on the join column.
	 */
	private void parseCreateView()
	{
		final Tokenizer t = m_tokenizer;
		t.matchtok("Create");
		t.matchtok("View");
		m_viewName = t.matchstring();
		t.matchtok("As");
		t.matchtok("Select");
		do
		{
			m_viewColumns.add(t.matchstring());
		}
		while (nextInList());
		t.matchtok("From");
		do
		{
			m_viewTables.add(t.matchstring());
		}
		while (nextInList());
		t.matchtok("Where");
		final String left = t.matchstring();
		t.matchtok(Tokenizer.TOK_EQUALS);
		// The right side of the join is read and not kept.
		t.matchstring();
		// The join column is the text after the last '.': "A.k" gives "k", and a name without a
		// dot is kept whole.
		m_joinColumnName = left.substring(left.lastIndexOf('.') + 1);
	}

	private boolean nextInList()
	{
		if (m_tokenizer.looktok(Tokenizer.TOK_COMMA))
		{
			m_tokenizer.gettok();
			return true;
		}
		return false;
	}

	private IllegalArgumentException unexpected()
	{
		final Tokenizer t = m_tokenizer;
		// The bad token is consumed so its text can be shown. The message leaves it out when there
		// is none.
		t.gettok();
		final String token = t.getstring();
		return new IllegalArgumentException("Syntax error on line " + t.linenum()
			+ (token == null ? "" : " near <" + token + ">"));
	}

	//
	// Result
	//

	private TABFile createTABFile()
	{
		// Each charset stands in for the other when missing.
		final CharSet charSet = m_charSet != null ? m_charSet : m_dataCharSet != null ? m_dataCharSet : DEFAULT_CHARSET;
		// The data charset falls back to the file charset, which has already taken the data
		// charset when missing. With neither, both are NEUTRAL.
		final CharSet dataCharSet = m_dataCharSet != null ? m_dataCharSet : charSet;
		final Metadata metadata = new Metadata(m_metadata);
		// The JVM's default locale at read time is used for the table.
		final Locale locale = Locale.getDefault();

		// A view takes priority over a Definition Table block and must name exactly two tables.
		if (m_viewName != null)
		{
			if (m_viewTables.size() != 2)
			{
				throw new IllegalArgumentException("A view must join two tables: " + m_viewTables);
			}
			final ViewInfo viewInfo = new ViewInfo(m_viewName, resolveTable(m_viewTables.get(0)),
				resolveTable(m_viewTables.get(1)), m_viewColumns, m_joinColumnName);
			return TABFile.createViewTable(charSet, metadata, m_description, viewInfo);
		}
		// With neither a Definition Table nor a view, the header describes an empty table.
		if (!m_hasDefinition)
		{
			return TABFile.createEmptyTable(charSet, metadata, m_description);
		}
		if (m_type == null)
		{
			throw new IllegalArgumentException("Missing Type in TAB definition");
		}

		final String type = m_type.toUpperCase(Locale.ROOT);
		switch (type)
		{
			case "NATIVE":
			case "NATIVEX":
			case "DBF":
			{
				// The accepted type names match the DBType constants.
				final DBType dbType = DBType.valueOf(type);
				// A seamless table gets read-only columns whatever isReadOnly says.
				if (isSeamless(metadata))
				{
					return TABFile.createSeamlessRasterTable(charSet, metadata, m_description,
						createColumns(true), m_indexInfo, dbType, dataCharSet, locale);
				}
				// A DBF-backed table is always read-only, as is one whose header says ReadOnly.
				final boolean isReadOnly = m_isReadOnly || m_hasReadOnlyClause || dbType == DBType.DBF;
				return TABFile.createSimpleTable(charSet, metadata, m_description, createColumns(isReadOnly),
					m_indexInfo, dbType, dataCharSet, locale, isReadOnly);
			}
			case "SHAPEFILE":
				return TABFile.createShapeTable(charSet, metadata, m_description, createColumns(true), DBType.DBF,
					dataCharSet, locale);
			case "RASTER":
			case "GRID":
				// Raster and grid build the same raster info; only the grid flag differs.
				return TABFile.createRasterTable(charSet, metadata, m_description, createRasterInfo(type.equals("GRID")));
			case "FDO":
				return TABFile.createFdoTable(charSet, metadata, m_description);
			case "GPKG":
				return TABFile.createGeoPackageTable(charSet, metadata, m_description);
			default:
				// The exception carries the type as written in the header.
				throw new UnsupportedFormatException(m_type);
		}
	}

	private boolean isSeamless(Metadata metadata)
	{
		final String value = metadata.get(IS_SEAMLESS_KEY);
		// Absent means not seamless. Only TRUE or FALSE, in any case, are accepted; anything else
		// throws.
		if (value == null || value.equalsIgnoreCase("FALSE"))
		{
			return false;
		}
		if (value.equalsIgnoreCase("TRUE"))
		{
			return true;
		}
		throw new InvalidMetadataPropertyException(IS_SEAMLESS_KEY);
	}

	private String resolveTable(String nameOrAlias)
	{
		// An alias from Open Table wins. Otherwise the name is taken as a file and reduced to its
		// base name.
		final String name = m_openedTables.get(nameOrAlias.toLowerCase(Locale.ROOT));
		return name != null ? name : FilenameUtils.getBaseName(nameOrAlias);
	}

	private IAttributeDefinition[] createColumns(boolean isReadOnly)
	{
		final IAttributeDefinition[] columns = new IAttributeDefinition[m_columns.size()];
		for (int i = 0; i < columns.length; i++)
		{
			columns[i] = m_columns.get(i).toDefinition(isReadOnly);
		}
		return columns;
	}

	private RasterInfo createRasterInfo(boolean isGrid)
	{
		if (m_rasterFileName == null)
		{
			// A raster needs both File and CoordSys. Control points and RasterStyle lines are
			// optional and give null when absent.
			throw new IllegalArgumentException("Missing File in raster TAB definition");
		}
		if (m_coordSysParams == null)
		{
			throw new IllegalArgumentException("Missing CoordSys in raster TAB definition");
		}
		final CoordSys coordSys = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(m_coordSysParams);
		final RasterRegistrationInfo registrationInfo = m_controlPoints.isEmpty() ? null
			: new RasterRegistrationInfo(m_controlPoints);
		final IRasterStyle rasterStyle = m_rasterStyle.isEmpty() ? null : new RasterStyle(m_rasterStyle);
		return new RasterInfo(m_rasterFileName, coordSys, registrationInfo, rasterStyle, isGrid);
	}

	/**
	 * A field of the Definition Table block.
	 */
	private static final class Column
	{
		private final String m_name;
		private final AttributeType m_type;
		private final int m_width;
		private final int m_decimals;

		Column(String name, AttributeType type, int width, int decimals)
		{
			m_name = name;
			m_type = type;
			m_width = width;
			m_decimals = decimals;
		}

		IAttributeDefinition toDefinition(boolean isReadOnly)
		{
			final int width;
			// Only Char and Decimal keep the declared width. SHORT_INTEGER is 2; INTEGER, DATE and
			// TIME are 4; BOOLEAN is 1; LONG_INTEGER, DOUBLE and DATE_TIME fall through to 8.
			switch (m_type)
			{
				case STRING:
				case DBASE_DECIMAL:
					width = m_width;
					break;
				case SHORT_INTEGER:
					width = 2;
					break;
				case INTEGER:
				case DATE:
				case TIME:
					width = 4;
					break;
				case BOOLEAN:
					width = 1;
					break;
				default:
					width = 8;
					break;
			}
			// Decimals are kept only for Decimal, so Float(10, 2) yields 0 decimals.
			return new ColumnDefinition(m_name, m_type, width, m_type == AttributeType.DBASE_DECIMAL ? m_decimals : 0,
				isReadOnly);
		}
	}

	/**
	 * The definition of a .dat column as the header gives it.
	 */
	private static final class ColumnDefinition implements IAttributeDefinition
	{
		private final String m_name;
		private final AttributeType m_type;
		private final int m_width;
		private final int m_decimals;
		private final boolean m_isReadOnly;

		ColumnDefinition(String name, AttributeType type, int width, int decimals, boolean isReadOnly)
		{
			m_name = name;
			m_type = type;
			m_width = width;
			m_decimals = decimals;
			m_isReadOnly = isReadOnly;
		}

		@Override
		public String getName()
		{
			return m_name;
		}

		@Override
		public AttributeType getDataType()
		{
			return m_type;
		}

		@Override
		public int getWidth()
		{
			return m_width;
		}

		@Override
		public int getDecimals()
		{
			return m_decimals;
		}

		@Override
		public boolean isReadOnly()
		{
			return m_isReadOnly;
		}

		@Override
		public boolean isUnique()
		{
			// The header declares no unique columns.
			return false;
		}

		@Override
		public String toString()
		{
			// For example "Price DBASE_DECIMAL(10,2)"; the decimals print only when non-zero.
			return m_name + " " + m_type + "(" + m_width + (m_decimals != 0 ? "," + m_decimals : "") + ")";
		}
	}

	/**
	 * The RasterStyle lines of a raster header: property number and value, in file order.
	 */
	private static final class RasterStyle implements IRasterStyle
	{
		private final Map<Integer, Integer> m_values;

		RasterStyle(Map<Integer, Integer> values)
		{
			// Copied so that later puts into the reader's map do not change it, and wrapped so
			// that it cannot be changed.
			m_values = Collections.unmodifiableMap(new LinkedHashMap<Integer, Integer>(values));
		}

		@Override
		public String toString()
		{
			return "RasterStyle" + m_values;
		}
	}
}
