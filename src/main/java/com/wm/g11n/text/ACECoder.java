package com.wm.g11n.text;

import java.text.ParseException;

/**
 * ACE  = Ascii Compatible Encoding
 *
 */

public abstract class ACECoder
{

	// the type of Coder required for pure punycode/idna
	public static final int PUNYCODE_TYPE = 100;
	public static final int DUDE_TYPE = 101;
	public static final int RACE_TYPE = 102;
	public static final int LACE_TYPE = 103;
	/**
	 * Starts false for every coder; getInstance never changes it, so callers must call setJavaMode
	 * themselves.
	 */
	protected boolean javaMode = false;

	/**
	 * Factory method.
	 *
	 * Instance should either be a Punycode, Dude, Race or Lace coder
	 *
	 * @param instance int with the appropriate ACE coder constant
	 * @return A subClass coder object
	 */
	public static ACECoder getInstance(int instance)
	{
		// Each call returns a new coder, so a javaMode value set on one returned coder is never
		// seen by another.
		switch (instance)
		{
			case PUNYCODE_TYPE:
				return new PunycodeCoder();
			case DUDE_TYPE:
				return new DudeCoder();
			case RACE_TYPE:
				return new RACECoder();
			case LACE_TYPE:
				return new LACECoder();
			// Any value other than the four type constants (100 to 103) is rejected with an
			// IllegalArgumentException that has no message.
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * encode
	 *
	 * Translates an doman name in unicode into an XMP
	 * encoded equivalent
	 *
	 * @param String unicodestring
	 * @return String xmpencoded string
	 * @exception ParseException
	 */
	public abstract String encode(String unicodestring)
	throws ParseException;

	/**
	 * decode
	 *
	 * Translates an XMP coded string into unicode
	 *
	 * @param String xmpencoded
	 * @return String unicodestring
	 * @exception ParseException
	 */
	public abstract String decode(String xmp) throws ParseException;


	/**
	 * getUnencodedChars
	 *
	 * In certain usage contexts it is desirable to leave some
	 * characters from being encoded, so they are excluded
	 * from the encoding process.
	 *
	 * @return the chars that are not encoded
	 */
	public abstract String getUnencodedChars();

	/**
	 * setUnencodedChars
	 *
	 * Sets the chars that it is desireable not to encode
	 *
	 */
	public abstract void setUnencodedChars(String unencoded);

	/**
	 * addUnencodedCharacter
	 *
	 * Does the same thing as setUnencodedChars, but adds
	 * the Object to the existing String if the Character
	 * is not a member of teh exclusions list
	 *
	 */
	public abstract void addUnencodedCharacter(Character unencoded);

	/**
	 * Sets the java mode flag.
	 */
	public void setJavaMode(boolean mode)
	{
		this.javaMode = mode;
	}

	/**
	 * Returns the value of the java mode flag.
	 */
	public boolean getJavaMode()
	{
		return(javaMode);
	}

	/**
	 * If the encoding technique can potentially have different java
	 * implementations
	 */
	public abstract boolean coderHasJavaMode();

	/**
	 * Derive the display name for this ACE encoding technique.
	 */
	public abstract String getDisplayName();
}
