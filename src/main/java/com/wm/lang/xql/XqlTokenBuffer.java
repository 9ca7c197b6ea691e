package com.wm.lang.xql;

import com.wm.lang.flow.CharacterBuffer;
import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.FloatToken;
import com.wm.lang.flow.IntegerToken;
import com.wm.lang.flow.StringToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;

/**
 * XqlTokenBuffer is responsible for tokenizing the XQL source string.
 */
class XqlTokenBuffer extends TokenBuffer {
	/*
	 * XqlTokenBuffer CONSTANTS
	 */

	static final String		MSG_FLOAT_DOT_ERROR			= "Floating point numbers must begin with a digit";
	static final int		TEXT_ESCAPE_CHAR			= '\\';		// backslash is the text escape char

	// name and wildcard tokens
	static final int		TOKEN_ALL					= 100;
	static final int		TOKEN_ANY					= 101;
	static final int		TOKEN_AT					= 102;
	static final int		TOKEN_COMMA					= 103;
	static final int		TOKEN_NAME					= 104;
	static final int		TOKEN_WILDCARD				= 105;
	static final int		TOKEN_TO					= 106;

	// numbers, dot and text tokens
	static final int		TOKEN_DOT					= 200;
	static final int		TOKEN_FLOAT					= 201;
	static final int		TOKEN_INTEGER				= 202;
	static final int		TOKEN_TEXT					= 203;

	// operator tokens
	static final int		TOKEN_OR					= 301;
	static final int		TOKEN_AND					= 302;
	static final int		TOKEN_NOT					= 303;
	
	// union and intersection tokens
	static final int		TOKEN_UNION					= 304;
	static final int		TOKEN_INTERSECT					= 305;

	// bang token
	static final int		TOKEN_BANG					= 306;
    static final int	TOKEN_SLASH					= 307;
	static final int		TOKEN_SLASH_SLASH			= 308;
	static final int		TOKEN_L_PAREN				= 309;
	static final int		TOKEN_R_PAREN				= 310;
	static final int		TOKEN_L_BRACKET				= 311;
	static final int		TOKEN_R_BRACKET				= 312;
	static final int		TOKEN_COLON					= 313;

	// comparison operators (must be contiguous in this order)
	static final int		TOKEN_1ST_COMP				= 400;
	static final int		TOKEN_EQ					= 400;
	static final int		TOKEN_NE					= 401;
	static final int		TOKEN_LT					= 402;
	static final int		TOKEN_LE					= 403;
	static final int		TOKEN_GT					= 404;
	static final int		TOKEN_GE					= 405;
	/**
	 * The I-prefixed variants sit exactly 6 above their plain forms, e.g. TOKEN_IEQ 406 = TOKEN_EQ
	 * 400 + 6.
	 */
	static final int		TOKEN_IEQ					= 406;
	static final int		TOKEN_INE					= 407;
	static final int		TOKEN_ILT					= 408;
	static final int		TOKEN_ILE					= 409;
	static final int		TOKEN_IGT					= 410;
	static final int		TOKEN_IGE					= 411;
	static final int		TOKEN_LAST_COMP				= 411;

	/*
	 * INSTANCE VARIABLES
	 */

	CharacterBuffer				buf;							// buffer of chars read as input

	/*
	 * XqlTokenBuffer(String)
	 */

	/**
	 * Initialize an XqlTokenBuffer using 'src' as source.
	 * 
	 * @param src		the source string to tokenize
	 * 
	 * @exception WattExpressionException
	 *						if 'src' contains an invalid character or
	 *						a malformed token
	 */
	public XqlTokenBuffer(String src) throws WattExpressionException {
		// The whole source is tokenized in the constructor, so a malformed expression throws
		// before any token list is exposed.
		this.buf = new CharacterBuffer(src);
		for (;;) {
			int ch = this.buf.getCurrent();
			// A value of -1 marks the end of input. Every reader must leave the buffer either on
			// the first unconsumed char or at -1.
			if (ch == -1) {
				return;									// FALSE EXIT: end of input is detected
			} else if (isWhitespace(ch)) {
				this.buf.advance();
			} else {
				switch (ch) {
					case '"':
					case '\'':
						readTextToken();
						continue;
					case '!':
						readBangOrNeToken();
						continue;
					case '$':
						readOperatorToken();
						continue;
					case '(':
						readToken(TOKEN_L_PAREN);
						continue;
					case ')':
						readToken(TOKEN_R_PAREN);
						continue;
					case '*':
						readToken(TOKEN_WILDCARD);
						continue;
					case ',':
						readToken(TOKEN_COMMA);
						continue;
					case '-':
						// A leading '-' goes to the number reader, so "-" can never start a name
						// or act as an operator.
						readNumberToken();
						continue;
					case '.':
						readDotToken();
						continue;
					case '/':
						readSlashToken();
						continue;
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						readNumberToken();
						continue;
					case '<':
						readLtOrLeToken();
						continue;
					case '=':
						readToken(TOKEN_EQ);
						continue;
					case '>':
						readGtOrGeToken();
						continue;
					case '@':
						readToken(TOKEN_AT);
						continue;
					case '[':
						readToken(TOKEN_L_BRACKET);
						continue;
					case ']':
						readToken(TOKEN_R_BRACKET);
						continue;
					case '|':
						readToken(TOKEN_UNION);
						continue;
					case ':':
						readToken(TOKEN_COLON);
						continue;
					default:
						// These fallbacks catch letters and Unicode digits that the explicit cases
						// above do not list.
						if (isXmlNameStartChar(ch)) {
							readNameToken();
							continue;					// LOOP BACK TO TOP OF "FOR" LOOP
						} else if (Character.isDigit((char) ch)) {
							readNumberToken();
							continue;					// LOOP BACK TO TOP OF "FOR" LOOP
						} else {
							throwCharacterException("Character not valid in XQL", ch);
						}
				}
			}
		}
	}

	/*
	 * isXmlNameStartChar()
	 */

	/**
	 * This helper method returns whether or not a char is valid at the beginning
	 * of an XML name.
	 * 
	 * @param ch		the char to consider
	 * 
	 * @return			<CODE>true</CODE> if 'ch' is valid, otherwise
	 *						<CODE>false</CODE>
	 */
	static boolean isXmlNameStartChar(int ch) {
		// The cast to char truncates any value above 0xFFFF; callers pass chars read from the
		// buffer.
		return Character.isLetter((char) ch) || ch == '_';
	}

	/*
	 * isXmlNameChar()
	 */

	/**
	 * This helper method returns whether or not a char is valid in an XML name.
	 * 
	 * @param ch		the char to consider
	 * 
	 * @return			<CODE>true</CODE> if 'ch' is valid, otherwise
	 *						<CODE>false</CODE>
	 */
	static boolean isXmlNameChar(int ch) {
		// '.' and '-' are allowed inside a name but cannot start one, so "a.b-c" forms a single
		// name token.
		return Character.isLetterOrDigit((char) ch) ||
				ch == '.' || ch == '-' || ch == '_';
	}

	/*
	 * isXqlNameStartChar()
	 */

	/**
	 * This helper method returns whether or not a char is valid at the beginning
	 * of an XQL name.
	 * 
	 * @param ch		the char to consider
	 * 
	 * @return			<CODE>true</CODE> if 'ch' is valid, otherwise
	 *						<CODE>false</CODE>
	 */
	static boolean isXqlNameStartChar(int ch) {
		return isXmlNameStartChar(ch);
	}

	/*
	 * isXqlNameChar()
	 */

	/**
	 * This helper method returns whether or not a char is valid in an XQL name.
	 * 
	 * @param ch		the char to consider
	 * 
	 * @return			<CODE>true</CODE> if 'ch' is valid, otherwise
	 *						<CODE>false</CODE>
	 */
	static boolean isXqlNameChar(int ch) {
		return isXmlNameChar(ch);
	}

	/*
	 * isWhitespace()
	 */

	/**
	 * This helper method returns whether or not a char is valid as whitespace.
	 * 
	 * @param ch		the char to consider
	 * 
	 * @return			<CODE>true</CODE> if 'ch' is valid, otherwise
	 *						<CODE>false</CODE>
	 */
	boolean isWhitespace(int ch) {
		return ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t';
	}

	/*
	 * throwInvalidOperatorException()
	 */

	void throwInvalidOperatorException() throws WattExpressionException {
		// Scanning forward to the next '$' makes the error message show the whole bad operator
		// text.
		this.buf.advanceTo('$');
		throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TB_UNRECOGNIZED_OPERATOR, "", this.buf.getSelection(0));
	}

	/*
	 * toString()
	 */

	/**
	 * Returns the token buffer as a String, with one token per "word" of the
	 * String.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		List list = getTokens();
		if (list.size() == 0) {
			// A token-free input such as "" or "   " prints this marker instead of an empty
			// string.
			return "#EMPTY#";
		} else {
			// one-per-token
			for (Enumeration e = list.elements(); e.hasMoreElements(); ) {
				ExpressionToken t = (ExpressionToken) e.nextElement();
				buf.append(toString(t) + " ");
			}
			return buf.toString();
		}
	}

	/*
	 * toString(ExpressionToken)
	 */

	/**
	 * Returns a readable String form of the specified ExpressionToken.
	 * 
	 * @param t		the ExpressionToken to be stringized
	 * 
	 * @return		a String representation of 't'
	 */
	static String toString(ExpressionToken t) {
		String s;
		try {
			switch (t.getType()) {
				case TOKEN_ALL:
					s = "$all$";
					break;
				case TOKEN_ANY:
					s = "$any$";
					break;
				case TOKEN_AT:
					s = "@";
					break;
				case TOKEN_BANG:
					s = "!";
					break;
				case TOKEN_COLON:
					s = ":";
					break;
				case TOKEN_COMMA:
					s = ",";
					break;
				case TOKEN_DOT:
					s = ".";
					break;
				case TOKEN_EQ:
					s = "=";
					break;
				case TOKEN_FLOAT:
					s = "" + t.getFloat();
					break;
				case TOKEN_GE:
					s = ">=";
					break;
				case TOKEN_GT:
					s = ">";
					break;
				case TOKEN_IEQ:
					s = "$ieq$";
					break;
				case TOKEN_IGE:
					s = "$ige$";
					break;
				case TOKEN_IGT:
					s = "$igt$";
					break;
				case TOKEN_ILE:
					s = "$ile$";
					break;
				case TOKEN_ILT:
					s = "$ilt$";
					break;
				case TOKEN_INE:
					s = "$ine$";
					break;
				case TOKEN_INTEGER:
					s = "" + t.getInteger();
					break;
				case TOKEN_LE:
					s = "<=";
					break;
				case TOKEN_L_BRACKET:
					s = "[";
					break;
				case TOKEN_L_PAREN:
					s = "(";
					break;
				case TOKEN_LT:
					s = "<";
					break;
				case TOKEN_AND:
					s = "$and$";
					break;
				case TOKEN_NE:
					s = "!=";
					break;
				case TOKEN_NAME:
					s = t.getString();
					break;
				case TOKEN_NOT:
					s = "$not$";
					break;
				case TOKEN_OR:
					s = "$or$";
					break;
				case TOKEN_R_BRACKET:
					s = "]";
					break;
				case TOKEN_R_PAREN:
					s = ")";
					break;
				case TOKEN_SLASH:
					s = "/";
					break;
				case TOKEN_SLASH_SLASH:
					s = "//";
					break;
				case TOKEN_INTERSECT:
					s = "$intersect$";
					break;
				case TOKEN_UNION:
					s = "$union$";
					break;
				case TOKEN_TEXT:
					s = "\"" + t.getString() + "\"";
					break;
				case TOKEN_WILDCARD:
					s = "*";
					break;
				case TOKEN_TO:
					s = "$to$";
					break;
				default:
					s = "#UNKNOWN(" + t.getType() + ")#";
			}
		} catch (WattExpressionException x) {
			// Reading a token's value can throw; the error is folded into the text so that
			// printing never fails.
			s = "#EXCEPTION(\"" + x.getMessage() + "\", " + t.getType() + ")#";
		}
		return s;
	}

	/*
	 * stringToOperatorToken()
	 */

	/**
	 * This helper routine converts an String to an operator token type or -1
	 * (if s is not a key word).
	 * 
	 * @param s		the String to convert. Assumes that it is a valid XQL name
	 * 
	 * @return		the token constant. Returns -1 if s is not a unary or binary
	 *				operator
	 */
	static int stringToOperatorToken(String s) {
		// Matching ignores case, so "$Or$" and "$OR$" both give TOKEN_OR.
		int type = -1;
		if (s.equalsIgnoreCase("OR")) {
			type = TOKEN_OR;
		} else if (s.equalsIgnoreCase("AND")) {
			type = TOKEN_AND;
		} else if (s.equalsIgnoreCase("NOT")) {
			type = TOKEN_NOT;
		} else if(s.equalsIgnoreCase("UNION")) {
			type = TOKEN_UNION;
		}	else if(s.equalsIgnoreCase("INTERSECT")) {
			type = TOKEN_INTERSECT;
		} else if (s.equalsIgnoreCase("ANY")) {
			type = TOKEN_ANY;
		} else if (s.equalsIgnoreCase("ALL")) {
			type = TOKEN_ALL;
		} else if (s.equalsIgnoreCase("EQ")) {
			type = TOKEN_EQ;
		} else if (s.equalsIgnoreCase("NE")) {
			type = TOKEN_NE;
		} else if (s.equalsIgnoreCase("LT")) {
			type = TOKEN_LT;
		} else if (s.equalsIgnoreCase("LE")) {
			type = TOKEN_LE;
		} else if (s.equalsIgnoreCase("GT")) {
			type = TOKEN_GT;
		} else if (s.equalsIgnoreCase("GE")) {
			type = TOKEN_GE;
		} else if (s.equalsIgnoreCase("IEQ")) {
			type = TOKEN_IEQ;
		} else if (s.equalsIgnoreCase("INE")) {
			type = TOKEN_INE;
		} else if (s.equalsIgnoreCase("ILT")) {
			type = TOKEN_ILT;
		} else if (s.equalsIgnoreCase("ILE")) {
			type = TOKEN_ILE;
		} else if (s.equalsIgnoreCase("IGT")) {
			type = TOKEN_IGT;
		} else if (s.equalsIgnoreCase("IGE")) {
			type = TOKEN_IGE;
		} else if (s.equalsIgnoreCase("TO")) {
			type = TOKEN_TO;
		}
		return type;
	}

	/*
	 * isValidName
	 */

	/*
	 * Is it ok to make a VarNameExpression with 's'?
	 * 
	 * @param s		a String to be tested
	 * 
	 * @return		true if a VarNameExpression with 's' is valid
	 */
	static boolean isValidName(String s) {
		// charAt(0) throws on an empty string, so callers must pass a non-empty name.
		if (isXqlNameStartChar(s.charAt(0))) {
			for (int i = 1, iLen = s.length() ; i < iLen ; i++) {
				int ch = s.charAt(i);
				if (!isXqlNameChar(ch)) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/*
	 * readBangOrNeToken
	 */

	/*
	 * Read a bang (!) or a not equal (!=).
	 */
	void readBangOrNeToken() {
		// next() both advances and peeks. For "!=" the extra advance consumes '='; a lone '!' is
		// already past after next().
		if (this.buf.next() == '=') {
			addToken(new ExpressionToken(TOKEN_NE));
			this.buf.advance();
		} else {
			addToken(new ExpressionToken(TOKEN_BANG));
		}
	}

	/*
	 * readDotToken()
	 */

	/**
	 * Reads a dot token.
	 * 
	 * @throws WattExpressionException
	 *						if the dot is followed by a digit
	 */
	void readDotToken() throws WattExpressionException {
		// A dot followed by a digit, as in ".5", is rejected: a float must start with a digit.
		if (Character.isDigit((char) this.buf.next())) {
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_FLOAT_DOT_ERROR, "");
		} else {
			addToken(new ExpressionToken(TOKEN_DOT));
		}
	}

	/*
	 * readGtOrGeToken()
	 */

	/**
	 * Reads a greater-than or greater-than-or-equal token.
	 */
	void readGtOrGeToken() {
		if (this.buf.next() == '=') {
			addToken(new ExpressionToken(TOKEN_GE));
			this.buf.advance();
		} else {
			addToken(new ExpressionToken(TOKEN_GT));
		}
	}

	/*
	 * readLtOrLeToken()
	 */

	/**
	 * Reads a 'less-than' or 'less-than-or-equal' token.
	 */
	void readLtOrLeToken() {
		if (this.buf.next() == '=') {
			addToken(new ExpressionToken(TOKEN_LE));
			this.buf.advance();
		} else {
			addToken(new ExpressionToken(TOKEN_LT));
		}
	}

	/*
	 * readNameToken()
	 */

	/**
	 * Reads in a name, without braces.
	 */
	void readNameToken() {
		this.buf.mark();
		// The loop stops on the first non-name char, which is left unconsumed for the main loop.
		int ch = this.buf.next();
		while (ch != -1 && isXmlNameChar(ch)) {
			ch = this.buf.next();
		}
		// getSelection(-1) is taken to exclude that terminating char from the name.
		addToken(new StringToken(TOKEN_NAME, this.buf.getSelection(-1)));
	}

	/*
	 * readNumberToken()
	 */

	/**
	 * Read a numeric token. There are two types of numbers: floats and integers.
	 * If the value contains only digits, it's an integer. If it contains a
	 * decimal point ('.'), a sign after the first digit or the exponent
	 * marker ('e'), it's floated. The syntax is one, or more, digits
	 * optionally followed by a: dot and zero, or more, digits and/or an
	 * exponent: 'e' followed by a digit and zero, or more, digits.
	 * 
	 * @exception WattExpressionException
	 *						if a dot precedes the first digit or the number
	 *						was improperly formed
	 */
	void readNumberToken() throws WattExpressionException {
		int ch = this.buf.getCurrent();
		this.buf.mark();
		// This skips the leading sign, so for "-12" the scan starts at '1'. The mark placed above
		// keeps the '-' in the selection.
		while (ch != -1 && !Character.isDigit((char) ch)) {
			if (ch == '.') {
				throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_FLOAT_DOT_ERROR, "");
			} else {
				ch = this.buf.next();
			}
		}
		boolean isFloat = false;
		boolean atEnd = false;
		while (!atEnd) {
			// Sign, dot and exponent chars can appear anywhere after the first digit. Values such
			// as "1-2" are passed to Float.valueOf and fail there.
			ch = this.buf.next();
			switch (ch) {
				case '+':
				case '-':
				case '.':
				case 'e':
				case 'E':
					isFloat = true;
					break;
				default:
					atEnd = !(Character.isDigit((char) ch));
			}
		}
		String selection = this.buf.getSelection(-1);
		try {
			if (isFloat) {
				addToken(new FloatToken(TOKEN_FLOAT, Float.valueOf(selection)));
			} else {
				// Integers beyond the int range, such as "3000000000", throw NumberFormatException
				// and are reported as an invalid number.
				addToken(new IntegerToken(TOKEN_INTEGER, Integer.parseInt(selection)));
			}
		} catch (NumberFormatException x) {
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TB_INVALID_NUMBER, "", selection);
		}
	}

	/*
	 * readOperatorToken()
	 */

	/**
	 * Read a unary or binary operator.
	 * @throws WattExpressionException
	 *						if the operator is malformed or unknown
	 */
	void readOperatorToken() throws WattExpressionException {
		int ch = this.buf.next();
		// $op$
		this.buf.mark();
		// The char after '$' must be able to start a name; "$1$" and "$$" are rejected.
		if (!isXqlNameStartChar(ch)) {
			throwInvalidOperatorException();
		}
		do {
			ch = this.buf.next();
		} while (ch != -1 && isXqlNameChar(ch));
		// The operator must close with '$'. "$and" at the end of input also fails this check.
		if (ch != '$') {
			throwInvalidOperatorException();
		}
		String s = this.buf.getSelection(-1);
		int type = stringToOperatorToken(s);
		if (type == -1) {
			throwInvalidOperatorException();
		}
		addToken(new ExpressionToken(type));
		this.buf.advance();										// eat the ending '$'
	}

	/*
	 * readSlashToken()
	 */

	/**
	 * Reads a slash ("/") or a double-slash ("//") token.
	 */
	void readSlashToken() {
		if (this.buf.next() == '/') {
			addToken(new ExpressionToken(TOKEN_SLASH_SLASH));
			this.buf.advance();
		} else {
			addToken(new ExpressionToken(TOKEN_SLASH));
		}
	}

	/*
	 * readTextToken()
	 */

	/**
	 * Read a text token, either single or double quoted. Note that there is
	 * only one quote used per string, either double or single are valid, but
	 * not the combinations. The current char is assumed to be the beginning
	 * quote ('"' or '\''), which is presumed NOT to be escaped. The beginning
	 * and ending quotes do not appear in yielded token's String value. Escape
	 * sequences are permitted in the text: a backslash character (0x5c, '\\')
	 * followed by the quote char yields just the quote char. Escape
	 * sequences for characters other than quotes have no particular significance
	 * especially in this method.
	 * 
	 * @exception WattExpressionException
	 *						if end of input is reached before
	 *						the terminating quote
	 */
	void readTextToken() throws WattExpressionException {
		int quoteChar = this.buf.getCurrent();
		int ch = this.buf.next();
		boolean containsQuote = false;
		// Two adjacent quotes, such as "" or '', produce an empty text token without marking.
		if (ch == quoteChar) {
			// null text token optimization
			addToken(new StringToken(TOKEN_TEXT, ""));
		} else {
			this.buf.mark();
			// scan the characters, looking for terminating quote
			for ( ; ch != -1 && ch != quoteChar ; ch = this.buf.next()) {
				// The escape test consumes the following char, so an escaped quote does not end
				// the scan. A backslash followed by any other char also skips that char.
				if (ch == TEXT_ESCAPE_CHAR && this.buf.next() == quoteChar) {
					containsQuote = true;
				}
			}
			// On reaching the end without a closing quote, the error reports the quote char and
			// the text scanned so far.
			if (ch == -1) {
				Character c = new Character((char) quoteChar);
				String[] strings = new String[] {
						c.toString(),
						this.buf.getSelection(0)
				};
				throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TB_MISSING_TERMINAL_QUOTE, "", strings);
			}
			if (containsQuote) {
				StringBuffer sb = new StringBuffer();
				String text = this.buf.getSelection(-1);
				int i = 0;
				for (int j = 0, iLen = text.length() ; j < iLen ; ) {
					ch = text.charAt(j++);
					// Each escaped quote is replaced by the bare quote char; e.g. 'it\'s' gives
					// the text it's. The text between escapes is copied unchanged.
					if (ch == TEXT_ESCAPE_CHAR && text.charAt(j++) == quoteChar) {
						// chug quote (represented by two chars: the escape char and the quote char)
						if (i != j) {
							sb.append(text.substring(i, j - 2) + (char) quoteChar);
						} else {
							sb.append((char) quoteChar);
						}
						i = j;									// slide begin to the char following the quote
					}
				}
				// keep the text following the last escaped quote
				sb.append(text.substring(i));
				addToken(new StringToken(TOKEN_TEXT, sb.toString()));
			} else {
				addToken(new StringToken(TOKEN_TEXT, this.buf.getSelection(-1)));
			}
		}
		// This consumes the closing quote, or the second quote when the text is empty.
		this.buf.advance();
	}

	/*
	 * readToken()
	 */

	/**
	 * Called to read a simple, non-overriden token type.
	 * 
	 * @param type		the token type
	 */
	void readToken(int type) {
		addToken(new ExpressionToken(type));
		this.buf.advance();
	}

	/*
	 * usage()
	 */

	/*
	 * Display usage information.
	 */
	static void usage() {
		System.out.println("XqlTokenBuffer requires the following arguments:");
		System.out.println();
		System.out.println("  <filename> name of file containing XQL expressions");
		System.out.println("      to tokenize at one expression per line");
	}

	/*
	 * main()
	 */

	/**
	 * Tokenizes each line of the given file and prints the tokens.
	 */
	public static void main(String[] argv) throws IOException, FileNotFoundException, WattExpressionException {
		if (argv.length != 1) {
			usage();
		} else {
			String filename = argv[0];
			BufferedReader in = new BufferedReader(new FileReader(filename));
			String s;
			while ((s = in.readLine()) != null) {
				// Each line is tokenized independently, and the first invalid line stops the run
				// with its exception.
				XqlTokenBuffer xtb = new XqlTokenBuffer(s);
				System.out.println("========");
				System.out.println("Source: " + s);
				System.out.println("Tokens: " + xtb.toString());
			}
		}
	}
}

/*
 * end of XqlTokenBuffer.java
 */
