package com.zalberio.midev.dp.tab.tab;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;

/**
 * Splits TAB header text into typed tokens with one token of look-ahead. The type of the next
 * token is in m_token and its text or number in the "Next" fields, while getnum() and getstring()
 * return the value of the token last passed by gettok() or a match method.
 */
public class Tokenizer
{
	public final static int TOK_EOF          =  0;
	public final static int TOK_NUMBER       =  1;
	public final static int TOK_STRING       =  2;
	public final static int TOK_KEYWORD      =  3;
	public final static int TOK_LEFTPAREN    = 10;
	public final static int TOK_RIGHTPAREN   = 11;
	public final static int TOK_EQUALS       = 12;
	public final static int TOK_COMMA        = 13;
	public final static int TOK_PERIOD       = 14;
	public final static int TOK_COLON        = 15;
	public final static int TOK_SEMICOLON    = 16;
	public final static int TOK_LEFTBRACKET  = 17;
	public final static int TOK_RIGHTBRACKET = 18;

	//
	//	The internal tokenizer
	//
	private final StreamTokenizer m_st;

	//
	//	The current (look-ahead) token
	//
	private int m_token;

	// The "Next" members hold the value of the look-ahead token, the others
    // the value of the token that was just passed by gettok(). The accessor
    // methods work against the latter.
	private String m_strVal;
	private String m_strValNext;
	private double m_numVal;
	private double m_numValNext;

    public Tokenizer( InputStream is )
    {
    	this( new BufferedReader(new InputStreamReader(is)) );
    }

    public Tokenizer( String s )
    {
    	this( new StringReader(s) );
    }

    public Tokenizer( Reader r )
    {
		// The tokenizer is built before the syntax is set, and the first gettok() primes the
		// look-ahead. Without it, looktok() would report TOK_EOF (0) before anything is read.
		m_st = new StreamTokenizer(r);

		setNormalSyntax();
		gettok();
    }

	/**
	 * Set the tokenizer to standard "keywords/numbers/special characters". Token
	 * will be broken at whitespace, which is ' ', '\n','\r','\t','\f' and any
	 * control character.
	 */
	private void setNormalSyntax()
	{
		m_st.resetSyntax();
		m_st.wordChars('a', 'z');
		m_st.wordChars('A', 'Z');
		m_st.wordChars('$','$');
		m_st.wordChars('@','@');
		m_st.wordChars('%','%');
        m_st.wordChars('&', '&');
		m_st.wordChars('#', '#');
		m_st.wordChars('_', '_');
		m_st.wordChars('~', '~');
		m_st.wordChars(160, 255); // Add all the high characters as word char
		m_st.wordChars('_', '_');
		m_st.quoteChar('\"');
		m_st.quoteChar('\'');  // Add single quote as a string delimiter
		m_st.commentChar('!');
		// Characters 0 to 32 are whitespace, so a token breaks at space, tab, newline and every
		// control character.
		m_st.whitespaceChars(0, 32);
		// Digits, '.' and '-' now start numbers. That is why a lone '.' arrives as a number and
		// TOK_PERIOD only shows up when parseNumbers is off.
		m_st.parseNumbers();
		m_st.slashStarComments(true);
		m_st.slashSlashComments(true);
	}

    /**
     * A completely different syntax that really doesn't rely on the tokenizer
     * because the whole purpose of it is to grab the whole string
     * and not break it up into words, etc.
     */
    private void setReadLineSyntax()
    {
        m_st.resetSyntax();

        // Space through 255 are word characters, so the rest of a line comes back as one word
        // token. Only a control character such as '\n' ends it.
        m_st.wordChars(32, 255); // Everything is a word, space to high chars
        m_st.whitespaceChars(0, 31); // All the control characters
        m_st.slashStarComments(false);
        m_st.slashSlashComments(false);
    }

	/**
	 * Advance to the next token. The value of the token just passed is kept
	 * so that it can be read after the token has been matched, while the
	 * type of the following token is available for look-ahead.
	 */
	public void gettok()
	{
		// Shifts the look-ahead value into the current slot before reading on. The values are kept
		// per kind, so after a number getstring() still returns the last string or keyword.
		m_strVal = m_strValNext;
		m_numVal = m_numValNext;

        int t;
		try
        {
			t = m_st.nextToken();
		}
        catch( IOException e )
        {
			throw new IllegalStateException( e );
		}
		switch (t)
		{
			case StreamTokenizer.TT_WORD:
				m_strValNext = m_st.sval;
				m_token = TOK_KEYWORD;
				break;

			case StreamTokenizer.TT_NUMBER:
				m_token = TOK_NUMBER;
				m_numValNext = m_st.nval;

				//
				// Handle exponentials here. The exponential format has no
				// white space around it, so the whitespace characters are made
				// ordinary to get the chunk of word directly after the number
				// and then that word is parsed.
				//
				m_st.ordinaryChars( 0, 32 );
				try
                {
                    m_st.nextToken();
                }
                catch( IOException e )
                {
					throw new IllegalStateException( e );
                }
				// Whitespace must be restored before the next token is read, or the main switch
				// would see spaces and raise a syntax error.
				m_st.whitespaceChars( 0, 32 );
				// A word starting with 'E' directly after the number is the
				// exponent; anything else that is not whitespace is put back.
				if (m_st.ttype == StreamTokenizer.TT_WORD && 
                    Character.toUpperCase(m_st.sval.charAt(0)) == 'E')
                {
                    try
                    {
                        int exp = Integer.parseInt(m_st.sval.substring(1));
                        // For example, 1.5 followed by "E3" gives 1.5 * 10^3 = 1500. An exponent
                        // such as "E+3" or "E" alone fails parseInt and is pushed back as a
                        // keyword.
                        m_numValNext *= Math.pow(10, exp);
                    }
                    // Not a valid number in the exponent
                    catch( NumberFormatException e )
                    {
                        m_st.pushBack();
                    }
				} 
                else if (m_st.ttype < 0 || m_st.ttype > 32)
                {
					m_st.pushBack();
				}
				break;

			case StreamTokenizer.TT_EOF:
				m_token = TOK_EOF;
				break;

			case (int)'(':
				m_token = TOK_LEFTPAREN;
				break;

			case (int)')':
				m_token = TOK_RIGHTPAREN;
				break;

			case (int)'=':
				m_token = TOK_EQUALS;
				break;

			case (int)',':
				m_token = TOK_COMMA;
				break;

			case (int)'.':
				m_token = TOK_PERIOD;
				break;

			case (int)':':
				m_token = TOK_COLON;
				break;

			case (int)';':
				m_token = TOK_SEMICOLON;
				break;

			case (int)'[':
				m_token = TOK_LEFTBRACKET;
				break;

			case (int)']':
				m_token = TOK_RIGHTBRACKET;
				break;

			case (int)'\'':
			case (int)'\"':
				m_token = TOK_STRING;
				m_strValNext = m_st.sval;
				break;

            default:
				// Any ordinary character outside the cases above, such as '+' or '*', is rejected
				// here, including during the priming read in the constructor.
				throw new IllegalArgumentException( "Syntax error on line "+ linenum() );
		}
	}

	public double getnum()
	{
		return m_numVal;
	}

	public String getstring()
	{
		return m_strVal;
	}

	public int linenum()
	{
		return m_st.lineno();
	}

	/**
	 * Get the token that gettok() will retrieve without advancing.
	 */
	public int looktok()
	{
		return m_token;
	}
	
	/**
	 * Check to see if the next token is the token passed on as parameter. Do
	 * not advance to next token.
	 */
	public boolean looktok( int token )
	{
		return (m_token == token);
	}

    public boolean looktok( String keyword )
    {
        // Compares the look-ahead text without regard to case. The token-type test comes first, so
        // m_strValNext is never read while it is still null from the start.
        return (m_token == TOK_KEYWORD && m_strValNext.equalsIgnoreCase(keyword));
    }

	/**
	 * Check to see if the token in the steam matches what we pass in.
	 * If yes, advance to the next token.
	 * If not, then a syntax exception is thrown.
	 * @param token
	 */
	public void matchtok( int token )
	{
		if ( m_token != token )
        {
			throw new IllegalArgumentException( "Syntax error on line "+ linenum() );
		}
		gettok();
	}

    /**
     * Like the int version but this one checks if it is a case insensitive
     * match.
     * @param keyword the case insensitive keyword to check
     * @exception RuntimeException when the token does not match
     */
    public void matchtok( String keyword )
    {
        if (m_token != TOK_KEYWORD || !m_strValNext.equalsIgnoreCase(keyword))
        {
            throw new IllegalArgumentException( "Expected <" + keyword + "> on line " + linenum() );
        }
        gettok();
    }

	/**
	 * Match the token to a number and return the numerical value.
	 * If the token is not a number then a syntax exception is thrown.
	 * @return the value of the matched number
	 */
	public double matchnum()
	{
		if ( m_token != TOK_NUMBER )
        {
			throw new IllegalArgumentException( "Syntax error on line "+ linenum() +" - expected number" );
		}
		// The number is read after gettok(), because gettok() has just moved the matched token's
		// value into m_numVal.
		gettok();
		return m_numVal;
	}

	/**
	 * Match the token to a string or keyword (keyword == word) 
	 * and return the str.
	 * If the token is not a string or keyword then a syntax exception is
     * thrown.
	 * @return the matched string or keyword
	 */
	public String matchstring()
	{
		if ( m_token != TOK_STRING && m_token != TOK_KEYWORD )
        {
			throw new IllegalArgumentException( "Syntax error on line "+ linenum() +" - expected string" );
		}
		gettok();
		return m_strVal;
	}

    /**
     * Reads the rest of the current line as one string, without breaking it
     * up into tokens.
     * @return the rest of the line
     */
    public String readLine()
    {
        // Reads from the current stream position, and the look-ahead token has already been taken
        // from the stream. The returned text is what follows that token, and m_token is left
        // unchanged.
        setReadLineSyntax();
        try
        {
            m_st.nextToken();
        }
        catch( IOException e )
        {
            throw new IllegalStateException( e );
        }
        setNormalSyntax();
        // sval is null when the read hits end of file or a bare newline instead of a word.
        return m_st.sval;
    }
}
