/*
 * Names the key type codes as int constants and maps between each code and its name in both
 * directions. toString and toInt cover the same 25 names, so for any defined code c,
 * toInt(toString(c)) gives c back.
 */
package com.solrilor.nfast.marshall;

// Various key types
public class M_KeyType
{
	/**
	 * Codes are not contiguous: 0x04 and 0x08 to 0x0a have no constant, so toString reports those
	 * as unknown.
	 */
	public final static int Any = 0x00;
	public final static int RSAPublic = 0x01;
	public final static int RSAPrivate = 0x02;
	public final static int DSAPublic = 0x03;
	public final static int DHPublic = 0x05;
	public final static int DHPrivate = 0x06;
	public final static int Random = 0x07;
	public final static int DES = 0x0b;
	public final static int DES3 = 0x0c;
	public final static int None = 0x0d;
	public final static int RC2 = 0x0e;
	public final static int ArcFour = 0x0f;
	public final static int RC5 = 0x10;
	public final static int IDEA = 0x11;
	public final static int CAST = 0x12;
	public final static int DSAPrivate = 0x13;
	public final static int DSAComm = 0x14;
	public final static int Void = 0x15;
	public final static int Skipjack = 0x16;
	public final static int Wrapped = 0x17;
	public final static int DKTemplate = 0x18;
	public final static int HMACMD2 = 0x19;
	public final static int HMACMD5 = 0x1a;
	public final static int HMACSHA1 = 0x1b;
	public final static int HMACRIPEMD160 = 0x1c;
	int value;

	// Convert to string.
	public static String toString(long l) {
		// The long is narrowed to int, keeping only its low 32 bits, so 0x100000001L maps to 1 and
		// returns "RSAPublic".
		switch ((int)l) {
		case Any : return "Any";
		case RSAPublic : return "RSAPublic";
		case RSAPrivate : return "RSAPrivate";
		case DSAPublic : return "DSAPublic";
		case DHPublic : return "DHPublic";
		case DHPrivate : return "DHPrivate";
		case Random : return "Random";
		case DES : return "DES";
		case DES3 : return "DES3";
		case None : return "None";
		case RC2 : return "RC2";
		case ArcFour : return "ArcFour";
		case RC5 : return "RC5";
		case IDEA : return "IDEA";
		case CAST : return "CAST";
		case DSAPrivate : return "DSAPrivate";
		case DSAComm : return "DSAComm";
		case Void : return "Void";
		case Skipjack : return "Skipjack";
		case Wrapped : return "Wrapped";
		case DKTemplate : return "DKTemplate";
		case HMACMD2 : return "HMACMD2";
		case HMACMD5 : return "HMACMD5";
		case HMACSHA1 : return "HMACSHA1";
		case HMACRIPEMD160 : return "HMACRIPEMD160";
		}
		// Reached for any code without a case, e.g. 4 or 0x1d, so callers get a placeholder name
		// rather than an exception.
		return "???";
	}

	public static int toInt(String s) {
		// Matching is exact and case-sensitive, so "des3" is not found; a null s throws
		// NullPointerException on this first compareTo.
		if ( s.compareTo("Any") == 0 ) return Any;
		if ( s.compareTo("RSAPublic") == 0 ) return RSAPublic;
		if ( s.compareTo("RSAPrivate") == 0 ) return RSAPrivate;
		if ( s.compareTo("DSAPublic") == 0 ) return DSAPublic;
		if ( s.compareTo("DHPublic") == 0 ) return DHPublic;
		if ( s.compareTo("DHPrivate") == 0 ) return DHPrivate;
		if ( s.compareTo("Random") == 0 ) return Random;
		if ( s.compareTo("DES") == 0 ) return DES;
		if ( s.compareTo("DES3") == 0 ) return DES3;
		if ( s.compareTo("None") == 0 ) return None;
		if ( s.compareTo("RC2") == 0 ) return RC2;
		if ( s.compareTo("ArcFour") == 0 ) return ArcFour;
		if ( s.compareTo("RC5") == 0 ) return RC5;
		if ( s.compareTo("IDEA") == 0 ) return IDEA;
		if ( s.compareTo("CAST") == 0 ) return CAST;
		if ( s.compareTo("DSAPrivate") == 0 ) return DSAPrivate;
		if ( s.compareTo("DSAComm") == 0 ) return DSAComm;
		if ( s.compareTo("Void") == 0 ) return Void;
		if ( s.compareTo("Skipjack") == 0 ) return Skipjack;
		if ( s.compareTo("Wrapped") == 0 ) return Wrapped;
		if ( s.compareTo("DKTemplate") == 0 ) return DKTemplate;
		if ( s.compareTo("HMACMD2") == 0 ) return HMACMD2;
		if ( s.compareTo("HMACMD5") == 0 ) return HMACMD5;
		if ( s.compareTo("HMACSHA1") == 0 ) return HMACSHA1;
		if ( s.compareTo("HMACRIPEMD160") == 0 ) return HMACRIPEMD160;
		// Unknown names, including the "???" placeholder from toString, give -1, which no constant
		// uses.
		return -1;
	}

} // end of class M_KeyType
