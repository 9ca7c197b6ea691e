package com.wm.net;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.List;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * The class provides methods that perform URL-encoding and URL-decoding of
 * different data types.
 */
public class EncodeURL
{

	/**
	 * The set holds every character written out as itself; everything else is percent-escaped.
	 */
	static BitSet dontNeedEncoding = new BitSet(256);

	static
	{
		for(int i='a' ; i <= 'z' ; i++){
			dontNeedEncoding.set(i);
		}
		for(int i='A' ; i <= 'Z' ; i++){
			dontNeedEncoding.set(i);
		}
		for(int i='0' ; i <= '9' ; i++){
			dontNeedEncoding.set(i);
		}
		// A space is kept here only to be written as '+' by encode.
		dontNeedEncoding.set(' ');	// value changed during creation
		dontNeedEncoding.set('-');
		dontNeedEncoding.set('_');
		dontNeedEncoding.set('.');
		dontNeedEncoding.set('*');
		dontNeedEncoding.set('@');
	}

    /**
     * Read once at class load; later changes to the property have no effect on the hex case used.
     */
    static boolean encodeToUpperCase =
        Config.getProperty ("true", "watt.net.encodeToUpperCase").equals ("true");

	private EncodeURL() { }

	/**
	 * Returns a boolean value indicating whether the given character is a
	 * hex digit [0-9A-Fa-f].
	 *
	 * @param c the character to test.
	 * @return true if the given character is a hex digit, false otherwise.
	 */
	private static boolean isHex(char c)
	{
		return	(c >= '0' && c <= '9') ||
				(c >= 'a' && c <= 'f') ||
				(c >= 'A' && c <= 'F');
	}

	/**
	 * Translate a String into x-url-encoded using the default network
	 * character encoding. Protect 8-bit data by using specially
	 * encoded character sequences.
	 *
	 * @see EncodeURL#encode(String, String)
	 */
	public static String encode(String s)
	{
		String ret = null;
		try {
			// The checked exception cannot arise with a null encoding, so null is returned only if
			// it somehow does.
			ret = encode(s, null);
		}
		catch (UnsupportedEncodingException e) { }

		return ret;
	}

	/**
	 * Translate a String into x-url-encoded using the specified character
	 * encoding. The encoding string must be registered according to webMethods
	 * custom encoding aliases found in codetables.cfg, or must be a Java
	 * supported encoding found in the Java Development Kit documentation.
	 * Protect 8-bit data by using specially encoded character sequences.
	 *
	 * @param s the string to be converted.
	 * @param enc the encoding to use. The Java Virtual Machine installed with
	 * webMethods Integrations Server supports common Internet encodings
	 * including: US-ASCII, ISO-8859-1, UTF-16 or Unicode.
	 */
	public static String encode(String s, String enc)
	throws UnsupportedEncodingException
	{
        return encode(s, enc, false);
    }


    /**
    *  Translate a String into x-url-encoded using the specified character
    *  encoding. The encoding string must be registered according to webMethods
    *  custom encoding aliases found in codetables.cfg, or must be a Java
    *  supported encoding found in the Java Development Kit documentation.
    *  Protect 8-bit data by using specially encoded character sequences.
    *
    *  @param s the string to be converted.
    *  @param enc the encoding to use. The Java Virtual Machine installed with
    *  webMethods Integrations Server supports common Internet encodings
    *  including: US-ASCII, ISO-8859-1, UTF-16 or Unicode.
    *  @param dontEncodeAscii whether printable ASCII characters are left unencoded
    */
    public static String encode(String s, String enc, boolean dontEncodeAscii)
    throws UnsupportedEncodingException
    {
        byte[] ba;
        ByteArrayOutputStream out =
        new ByteArrayOutputStream(s.length());
        for(int i=0; i < s.length(); i++)
        {
            // Each char is looked up as an int index. Characters outside the set are encoded one
            // at a time, with a surrogate pair kept together as one character.
            int c = (int)s.charAt(i);
            if(dontNeedEncoding.get(c))
            {
                if(c == ' ')
                {
                    c = '+';
                }
                out.write(c);
            }
            else if (!dontEncodeAscii || c <= 33 || c >= 127)
            {
                int n = (Character.isHighSurrogate(s.charAt(i)) && i + 1 < s.length()
                        && Character.isLowSurrogate(s.charAt(i + 1))) ? 2 : 1;
                String s1 = s.substring(i,i+n);
                i += n - 1;
                if((enc == null)||(enc.length()==0))
                    ba = EncUtil.getNetBytes(s1);
                else
                    ba = s1.getBytes(enc);
                // the below code encodes the URL using the defined property for URLs (watt.net.encodeToUpperCase)
                if (encodeToUpperCase)
                {
                    for(int j=0; j < ba.length; j++)
                    {
                        out.write('%');
                        // Each byte becomes %XY from its high and low nibble; for example 0xE9
                        // gives "%E9", or "%e9" when lowercase output is configured.
                        out.write(Character.toUpperCase(Character.forDigit((ba[j]>>4) & 0xf, 16)));
                        out.write(Character.toUpperCase(Character.forDigit(ba[j] & 0xf, 16)));
                    }
                }
                else
                {
                    for(int j=0; j < ba.length; j++)
                    {
                        out.write('%');
                        out.write(Character.toLowerCase(Character.forDigit((ba[j]>>4)&0xf, 16)));
                        out.write(Character.toLowerCase(Character.forDigit(ba[j] & 0xf, 16)));
                    }
                }

            }
            else
            {
                out.write(c);
            }
        }
        // With no encoding given the escaped bytes are read back in the URL encoding; otherwise
        // the platform default charset is used.
        if(enc == null) {
             return out.toString(EncUtil.getURLEncoding());
        }
        else {
            return out.toString();
        }
    }

    /**
     * Decode a string from x-url-encoded (canonical) form to its
     * corresponding 16-bit Unicode escaped values.
     *
     * @param s the string to be decoded.
     * @see EncodeURL#decode(String, String)
     */
    public static String decode(String s)
    {
        String ret = null;
        try {
            ret = decode(s, null);
        }
        catch (UnsupportedEncodingException e) { }

        return ret;
    }

    /**
     * Decode a string from x-url-encoded (canonical form) to its correspond-
     * ing byte array 8-bit escaped values using the specified character
     * encoding if the string is not valid x-url-encoded and hence cannot be
     * decoded using the canonical method. Use this method when the string
     * is not valid x-url-encoded, but legacy webMethods code or ASCII data
     * needs to be accessed internally as two-digit escaped values.
     *
    *  @param s the string to be decoded.
    *  @param enc the specified character encoding. The encoding string must
    *  be registered according to webMethods custom encoding aliases found in
    *  codetables.cfg, or must be a Java supported encoding found in the Java
    *  Development Kit documentation.
    *
    *  The Java Virtual Machine installed with webMethods Integrations Server
    *  supports common Internet encodings including: US-ASCII, ISO-8859-1,
    *  UTF-16 or Unicode.
    *
    *  The advantage of this method is that a non-x-url-encoded string
    *  from third-party sources can be encoded even if it contains 8-bit
    *  character values and automatically re-created using native character
    *  values. See the paranoid warning for a caveat about this concept.
    */

    public static String decode(String s, String enc)
    throws UnsupportedEncodingException
    {
        String ret = null;
        ByteArrayOutputStream out =
        new ByteArrayOutputStream(s.length());
        byte[] b;

        if (enc != null) {
            // The string is turned into bytes first and then unescaped, so literal non-ASCII
            // characters survive in the same encoding.
            b = s.getBytes(enc);
        }
        else {
            enc = EncUtil.getNetEncoding();
            b = s.getBytes(enc);
        }

        byte bout[] = null;
        // fall back to other encodings while the escapes cannot be decoded
        if ((ret=unescape(b, enc)) == null) {
            if (!EncUtil.getURLEncoding().equalsIgnoreCase(enc)) {
                enc = EncUtil.getURLEncoding();
                b = s.getBytes(enc);
                ret = unescape(b, enc);
            }
            if (ret == null) {
                enc = null;
                b = s.getBytes();
                ret = unescape(b);

                if (ret == null) {
                    enc = "8859_1";
                    b = s.getBytes(enc);
                    ret = unescape(b, enc);
                }
            }
        }

        // Null is returned only when every encoding fails to unescape.
        return ret;
    }


	/**
	 * Encode a string of name-value pairs into x-url-encoded form using the
	 * default network character encoding. Protect 8-bit data
	 * by using specially encoded character sequences.
	 * <br/><b>Note: </b> The name-value pairs are URL encoded and are
	 * concatenated into a single string which is delimited by the ampersand
	 * ('&'), and values assigned to names are separated by the equals sign
	 * ('='). For example, if a == 1 and b == 2, then "a=1&b=2" <i>results</i>.
	 *
	 * @see EncodeURL#encode(String[][], String)
	 */
	public static String encode(String[][] nvpairs)
	{
		String ret = null;
		try {
			ret = encode(nvpairs, null);
		}
		catch (UnsupportedEncodingException e) { }

		return ret;
	}

    /**
     * Encode a string of name-value pairs into x-url-encoded form using the
     * specified character encoding if the byte array string is not valid
     * x-url-encoded and hence cannot be decoded using the canonical method.
     * Protect 8-bit data by using specially encoded character sequences.
     * <br/><b>Note: </b> The name-value pairs are URL encoded and are
     * concatenated into a single string which is delimited by the ampersand
     * ('&'), and values assigned to names are separated by the equals sign
     * ('='). For example, if a == 1 and b == 2, then "a=1&b=2" <i>results</i>.
     * @param nvpairs the string of name-value pairs to be encoded.
     * @param enc the specified character encoding. The encoding string must
     * be registered according to webMethods custom encoding aliases found in
     * codetables.cfg, or must be a Java supported encoding found in the
     * Java Development Kit documentation.

     * The Java Virtual Machine installed with webMethods Integrations Server
     * supports common Internet encodings including: US-ASCII, ISO-8859-1,
     * UTF-16 or Unicode.
     */
    public static String encode(String[][] nvpairs, String enc)
    throws UnsupportedEncodingException
    {
        StringBuffer code = new StringBuffer();
        // need to count how variables have been posted
        int numVals = 0;

        String arg[];
        String key;
        String val;

        if (nvpairs != null) {
            for (int i = 0; i < nvpairs.length; i++)
            {
                arg = nvpairs[i];
                key = arg[0];
                val = arg[1];

                // A null value emits just the key, encoded with the network encoding rather than
                // enc. An empty key with a value emits only the value.
                if (val == null)
                {
                    // The counter is bumped before the test, so '&' goes before every item except
                    // the first.
                    if (numVals++ > 0) {
                        code.append('&');
                    }
                    code.append(encode(key));
                }
                else if (key == null || key.length()==0)
                {
                    if (numVals++ > 0) {
                        code.append('&');
                    }
                    code.append(encode(val,enc));
                }
                else
                {
                    if (numVals++ > 0) {
                        code.append('&');
                    }
                    code.append(encode(key, enc) + '=' + encode(val, enc));
                }
            }
        }
        if (code.length()==0) {
            return "";
        }
        return code.toString();
    }

    /**
     * Encode a Values object into x-url-encoded form using the default
     * network character encoding. Protect 8-bit data by using
     * specially encoded character sequences.
     *
     * @param pairs the Values object to be encoded.
     */
    public static String encode(Values pairs)
    {
        String ret = null;
        try {
            ret = encode(pairs, null);
        }
        catch (UnsupportedEncodingException e) { }

        return ret;
    }

    /**
     * Encode a Values object into x-url-encoded form using the specified
     * character encoding if the Values object is not valid x-url-encoded
     * and hence cannot be decoded using the canonical method. Protect
     * 8-bit data by using specially encoded character sequences.
     *
     * @param pairs the Values object to be encoded.
     * @param enc the specified character encoding. The encoding string must
     * be registered according to webMethods custom encoding aliases found in
     * codetables.cfg, or must be a Java supported encoding found in the Java
     * Development Kit documentation.
     *
     * The Java Virtual Machine installed with webMethods Integrations Server
     * supports common Internet encodings including: US-ASCII, ISO-8859-1,
     * UTF-16 or Unicode.
     */
    public static String encode(Values pairs, String enc)
    throws UnsupportedEncodingException
    {
        StringBuffer code = new StringBuffer();
        // need to count how variables have been posted
        int numVals = 0;
        String key;

        if (pairs != null)
        {
            Enumeration e = pairs.keys();
            while (e.hasMoreElements())
            {
                key = (String) e.nextElement();
                if (key == null) {
                    continue;
                }
                // Keys come in the Values enumeration order. A null key is skipped.
                numVals = appendValue(code, numVals, key, pairs.get(key), enc);
            }
        }
        if (code.length()==0) {
            return "";
        }
        return code.toString();
    }

    /**
     * Provides new IData interface for the Values class. Encode an IData
     * object into x-url-encoded form using the specified character encoding
     * if the IData object is not valid x-url-encoded and hence cannot be
     * decoded using the canonical method. Protect 8-bit data by using
     * specially encoded character sequences.
     *
     * @param pairs the IData object to be encoded.
     * @param enc the specified character encoding. The encoding string must
     * be registered according to webMethods custom encoding aliases found
     * in codetables.cfg, or must be a Java supported encoding found in the
     * Java Development Kit documentation.
     *
     * The Java Virtual Machine installed with webMethods Integrations Server
     * supports common Internet encodings including: US-ASCII, ISO-8859-1,
     * UTF-16 or Unicode.
     * @throws UnsupportedEncodingException if the encoding scheme is not
     * supported.
     */
    public static String encode(IData pairs, String enc)
    throws UnsupportedEncodingException
    {
        StringBuffer code = new StringBuffer();
        // need to count how variables have been posted
        int numVals = 0;
        String key;
        IDataCursor ic;

        if (pairs!=null)
        {
            ic = pairs.getCursor();
            while (ic.next())
            {
                key = ic.getKey();
                if (key == null) {
                    continue;
                }
                numVals = appendValue(code, numVals, key, ic.getValue(), enc);
            }
            ic.destroy();
        }
        if (code.length()==0) {
            return "";
        }
        return code.toString();
    }

	/**
	 * Encode a Values object, a String[][] array, and a String into x-url-
	 * encoded form using the default network character encoding.
	 * The Values object and the String[][] array are considered to be name-
	 * value pairs, and the String is considered to be a complete or partial
	 * x-url-encoded string. Protect 8-bit data by using specially encoded
	 * character sequences.
	 *
	 * @param pairs the Values object to be encoded.
	 * @param nvpairs the String[][] array to be encoded.
	 * @param urlString the String to be encoded.
	 */
	public static String encode(
		Values pairs,
		String[][] nvpairs,
		String urlString)
	{
		String ret = null;
		try {
			ret = encode(pairs, nvpairs, urlString, null);
		}
		catch (UnsupportedEncodingException e) { }

		return ret;
	}

    /**
     * Encode a Values object, a String[][] array, and a String into x-url-
     * encoded form using the specified character encoding if the byte array
     * string is not valid x-url-encoded and hence cannot be decoded using the
     * canonical method. The Values object and the String[][] array are con-
     * sidered to be name-value pairs, and the String is considered to be a
     * complete or partial x-url-encoded string. Protect 8-bit data by using
     * specially encoded character sequences.
     *
     * @param pairs the Values object to be encoded.
     * @param nvpairs the String[][] array to be encoded.
     * @param urlString the String to be encoded.
     * @param enc the specified character encoding. The encoding string must
     * be registered according to webMethods custom encoding aliases found in
     * codetables.cfg, or must be a Java supported encoding found in the Java
     * Development Kit documentation.
     *
     * The Java Virtual Machine installed with webMethods Integrations Server
     * supports common Internet encodings including: US-ASCII, ISO-8859-1,
     * UTF-16 or Unicode.
     *
     * @throws UnsupportedEncodingException when the provided character
     * encoding is not supported by the JVM.
     */
    public static String encode(
        Values pairs,
        String[][] nvpairs,
                String urlString,
        String enc )
        throws UnsupportedEncodingException
    {
        // Values is cast to IData here, so it must implement that interface.
        return encode((IData)pairs, nvpairs, urlString, enc);
    }

    /**
     * Encode an IData object, a String[][] array, and a String into x-url-
     * encoded form using the specified character encoding if the byte array
     * string is not valid x-url-encoded and hence cannot be decoded using the
     * canonical method. The IData object and the String[][] array are con-
     * sidered to be name-value pairs, and the String is considered to be a
     * complete or partial x-url-encoded string. Protect 8-bit data by using
     * specially encoded character sequences.
     *
     * @param pairs the IData object to be encoded.
     * @param nvpairs the String[][] array to be encoded.
     * @param urlString the String to be encoded.
     * @param enc the specified character encoding. The encoding string must
     * be registered according to webMethods custom encoding aliases found in
     * codetables.cfg, or must be a Java supported encoding found in the Java
     * Development Kit documentation.
     *
     * The Java Virtual Machine installed with webMethods Integrations Server
     * supports common Internet encodings including: US-ASCII, ISO-8859-1,
     * UTF-16 or Unicode.
     *
     * @throws UnsupportedEncodingException when the provided character
     * encoding is not supported by the JVM.
     */
    public static String encode(
        IData pairs,
        String[][] nvpairs,
                String urlString,
        String enc
        )
        throws UnsupportedEncodingException
    {
        return encode(pairs, nvpairs, urlString, enc, false);
    }


    /**
     * Encode an IData object, a String[][] array, and a String into x-url-
     * encoded form using the specified character encoding if the byte array
     * string is not valid x-url-encoded and hence cannot be decoded using the
     * canonical method. The IData object and the String[][] array are con-
     * sidered to be name-value pairs, and the String is considered to be a
     * complete or partial x-url-encoded string. Protect 8-bit data by using
     * specially encoded character sequences.
     *
     * @param pairs the IData object to be encoded.
     * @param nvpairs the String[][] array to be encoded.
     * @param urlString the String to be encoded.
     * @param enc the specified character encoding. The encoding string must
     * be registered according to webMethods custom encoding aliases found in
     * codetables.cfg, or must be a Java supported encoding found in the Java
     * Development Kit documentation.
     *
     * The Java Virtual Machine installed with webMethods Integrations Server
     * supports common Internet encodings including: US-ASCII, ISO-8859-1,
     * UTF-16 or Unicode.
     *
     * @param encodeUrlString Whether we should url encode the urlString
     *
     * @throws UnsupportedEncodingException when the provided character
     * encoding is not supported by the JVM.
     */
    public static String encode(
        IData pairs,
        String[][] nvpairs,
                String urlString,
        String enc,
        boolean encodeUrlString
        )
        throws UnsupportedEncodingException
    {
        StringBuffer code = new StringBuffer();
        // need to count how variables have been posted
        int numVals = 0;
        String arg[];
        String val;
        String key;
        IDataCursor id;

        if (pairs != null) {
            id = pairs.getCursor();
            while (id.next())
            {
                key = id.getKey();
                if (key == null) {
                    continue;
                }

                numVals = appendValue(code, numVals, key, id.getValue(), enc);
            }
            id.destroy();
        }

        if (nvpairs != null) {
            for (int i = 0; i < nvpairs.length; i++)
            {
                arg = nvpairs[i];
                key = arg[0];
                val = arg[1];

                if (val == null)
                {
                    if (numVals++ > 0) {
                        code.append('&');
                    }
                    code.append(encode(key));
                }
                else if (key == null || key.length()==0)
                {
                    if (numVals++ > 0) {
                        code.append('&');
                    }
                    code.append(encode(val,enc));
                }
                else
                {
                    if (numVals++ > 0) {
                        code.append('&');
                    }
                    code.append(encode(key, enc) + '=' + encode(val, enc));
                }
            }
        }

        // The extra string is appended last, after a separating '&' if anything came before it.
        if (urlString != null && urlString.length() != 0)
        {
            if (numVals++ > 0) {
                code.append('&');
            }
            if (encodeUrlString)
            {
                // Printable ASCII is kept as is, so characters such as '=' and '&' in an
                // already-encoded string are not escaped again.
                code.append(encode(urlString, enc, true));
            } else {
                code.append(urlString);
            }
        }

        if (code.length()==0) {
            return "";
        }
        return code.toString();
    }

	/**
	 * Encode a List of named keys and a List of values into x-url-encoded
	 * form using the default network character encoding.
	 *
	 * @param keys the List of String objects that represent keys.
	 * @param values the List of Object objects that represent values.
	 */
	public static String encode(List keys, List values)
	{
		String ret = null;
		try {
			ret = encode(keys, values, null);
		}
		catch (UnsupportedEncodingException e) { }

		return ret;
	}

    /**
     * Encode a List of named keys and a List of values into x-url-encoded
     * form using the specified encoding.
     *
     * @param keys a List of strings representing the keys to encode.
     * @param values a List of strings representing the values to encode.
     * @param enc the encoding to use.
     */
    public static String encode(List keys, List values, String enc)
    throws UnsupportedEncodingException
    {
        StringBuffer code = new StringBuffer();
        // need to count how variables have been posted
        int numVals = 0;
        String key;

        if (keys != null && keys.size()>  0) {
            int kSize = keys.size();
            for (int i = 0; i < kSize; i++) {
                key = (String)keys.elementAt(i);
                if (key == null) {
                    continue;
                }
                // values must be at least as long as keys, or elementAt fails for the extra keys.
                numVals = appendValue(code, numVals, key, values.elementAt(i),enc);
            }
        }
        if (code.length()==0) {
            return "";
        }
        return code.toString();
    }

    /**
     * Appends key/value pair for encoding.
     *
     * @param code the buffer to append to.
     * @param numVals the value to update.
     * @param key the key to encode.
     * @param val the value to encode.
     * @param enc the encoding to use.
     *
     * @return the updated numVals value.
     * @throws UnsupportedEncodingException if the encoding scheme is not
     * supported.
     */
    static int appendValue(StringBuffer code, int numVals, String key,
        Object val, String enc) throws UnsupportedEncodingException
    {
        // A null value produces the bare key with no '='.
        if (val == null)
        {
            if (numVals++ > 0) {
                code.append('&');
            }
            code.append(encode(key, enc));
            return numVals;
        }

        String v[] = null;

        if (val instanceof String) {
            v = new String[1];
            v[0] = (String)val;
        }
        else if (val instanceof String[]) {
            v = (String[])val;
        }
        else if (val == null) {
            ;
        }
        else {
            // error - invalid type in Values obj
            return numVals;
        }

        // Each array element repeats the key; for example {"a","b"} for key k gives "k=a&k=b". A
        // null element gives "k=" with no value.
        for (int i = 0; i < v.length; i++)
        {
            if (numVals++ > 0) {
                code.append('&');
            }
            code.append(encode(key, enc) + '=');
            if (v[i] != null) {
                code.append(encode(v[i], enc));
            }
        }
        return numVals;
    }

    /**
     * Decode the input string into a new Values object. Decode the String
     * using ampersand ('&') and assign equals sign ('=') before adding to
     * the Values object.
     *
     * @param urlString the string to be decoded.
     */
    public static Values decodePairs(String urlString)
    {
        return decodePairs(urlString, new Values());
    }

    /**
     * Decode the input string into the specified (existing) Values object.
     * Decode the String using ampersand ('&') and assign equals sign ('=')
     * before adding to the Values object.
     *
     * @param urlString the string to be decoded.
     * @param pairs the Values object to be added.
     */
    public static Values decodePairs(String urlString, Values pairs)
    {
        Values ret = null;
        try {
            ret = decodePairs(urlString, pairs, null);
        }
        catch (UnsupportedEncodingException e) { }

        return ret;
    }

    /**
     * Decode an input string into the pre-existing Values object using the
     * specified encoding. Decode the String using ampersand ('&') and assign
     * equals sign ('=') before adding to the Values object. Protect
     * 8-bit data by using specially encoded character sequences.
     *
     * @param urlString the string to be decoded.
     * @param pairs the Values object to be added.
     * @param enc the specified character encoding. The encoding string must
     * be registered according to webMethods custom encoding aliases found in
     * codetables.cfg, or must be a Java supported encoding found in the Java
     * Development Kit documentation.
     *
     * The Java Virtual Machine installed with webMethods Integrations Server
     * supports common Internet encodings including: US-ASCII, ISO-8859-1,
     * UTF-16 or Unicode.
     * @throws UnsupportedEncodingException if the encoding scheme is not
     * supported.
     */
    public static Values decodePairs(
    String urlString,
    Values pairs,
    String enc)
    throws UnsupportedEncodingException
    {
        int idx;
        if (pairs == null) {
            pairs = new Values();
        }

        // Only the part after the first '?' is parsed, so a full URL and a bare query both work.
        if((idx = urlString.indexOf('?')) != -1)
        {
            urlString = urlString.substring(idx+1,urlString.length());
        }
        StringTokenizer st = new StringTokenizer(urlString, "&");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            int div = token.indexOf('=');
            // Tokens without '=' or with an empty name are dropped. Repeated names overwrite
            // earlier ones in pairs.
            if (div > 0) {
                String tname = decode(token.substring(0,div),enc);
                String tval = decode(token.substring(div+1),enc);
                pairs.put(tname,tval);
            }
        }

        return pairs;
    }

	/**
	 * Decode bytes from x-url-encoded form contained in the URL string to the
	 * corresponding escaped string form. Returns null if an escape sequence
	 * cannot be decoded. Use this routine to unescape legacy x-url-encoded
	 * strings produced using the default encoding.
	 * <br/><b>Paranoid warning:</b> Another way of looking at this function
	 * is that it can convert any 8-bit character to its internal escaped
	 * value if it is not properly encoded as x-url-encoded. This is because
	 * if you convert a non-x-url-encoded string into the escaped form, it
	 * will not convert back to a two-byte Unicode character.  So while this
	 * method can correct the likely-legacy situation of an 8-bit character that
	 * is not decodable as x-url-encoded, it may still result in failed
	 * character conversions if Unicode characters were really intended
	 * and a non-matching encoding was applied by the x-url-encoder. A way of
	 * protecting against this inadvertent conversion is to first attempt to
	 * decode() the string as x-url-encoded, then apply unescape() ONLY
	 * IF the decode() fails.
	 *
	 * @param inBytes the byte array containing characters to be unescaped.
	 * @see EncodeURL#unescape(byte[], String, int)
	 */
	public static String unescape(byte[] inBytes) throws UnsupportedEncodingException
	{
		return unescape(inBytes, null, -1);
	}

	/**
	 * Decode bytes from x-url-encoded form contained in the URL string to the
	 * corresponding escaped string form. Returns null if an escape sequence
	 * cannot be decoded. Use this routine to unescape legacy x-url-encoded
	 * strings produced using the default encoding.
	 * <br/><b>Paranoid warning:</b> Another way of looking at this function
	 * is that it can convert any 8-bit character to its internal escaped
	 * value if it is not properly encoded as x-url-encoded. This is because
	 * if you convert a non-x-url-encoded string into the escaped form, it
	 * will not convert back to a 16-bit Unicode character.  So while this
	 * method can correct the likely-legacy situation of an 8-bit character that
	 * is not decodable as x-url-encoded, it may still result in failed
	 * character conversions if Unicode characters were really intended
	 * and a non-matching encoding was applied by the x-url-encoder. A way of
	 * protecting against this inadvertent conversion is to first attempt to
	 * decode() the string as x-url-encoded, then apply unescape() ONLY
	 * IF the decode() fails.
	 *
	 * @param inBytes the byte array containing characters to be unescaped.
	 * @param upto the end of column delimiter to test for.
	 * @see EncodeURL#unescape(byte[], String, int)
	 */
	public static String unescape(byte[] inBytes, int upto) throws UnsupportedEncodingException
	{
		return unescape(inBytes, null, upto);
	}

	/**
	 * Decode bytes from x-url-encoded form contained in the URL string to the
	 * corresponding escaped string form. Returns null if an escape sequence
	 * cannot be decoded. Use this routine to unescape legacy x-url-encoded
	 * strings produced using the specified encoding.
	 * <br/><b>Paranoid warning:</b> Another way of looking at this function
	 * is that it can convert any 8-bit character to its internal escaped
	 * value if it is not properly encoded as x-url-encoded. This is because
	 * if you convert a non-x-url-encoded string into the escaped form, it
	 * will not convert back to a 16-bit Unicode character.  So while this
	 * method can correct the likely-legacy situation of an 8-bit character that
	 * is not decodable as x-url-encoded, it may still result in failed
	 * character conversions if Unicode characters were really intended
	 * and a non-matching encoding was applied by the x-url-encoder. A way of
	 * protecting against this inadvertent conversion is to first attempt to
	 * decode() the string as x-url-encoded, then apply unescape() ONLY
	 * IF the decode() fails.
	 *
	 * @param inBytes the byte array containing characters to be unescaped.
	 * @param enc the encoding to use. The Java Virtual Machine installed with
	 * webMethods Integrations Server supports common Internet encodings
	 * including: US-ASCII, ISO-8859-1, UTF-16 or Unicode.
	 * @see EncodeURL#unescape(byte[], String, int)
	 */
	public static String unescape(byte[] inBytes, String enc) throws UnsupportedEncodingException
	{
		return unescape(inBytes, enc, -1);
	}

	/**
	 * Decode bytes from x-url-encoded form contained in the URL string to the
	 * corresponding escaped string form. Returns null if an escape sequence
	 * cannot be decoded. Use this routine to unescape legacy x-url-encoded
	 * strings produced using the specified encoding.
	 * <br/><b>Paranoid warning:</b> Another way of looking at this function
	 * is that it can convert any 8-bit character to its internal escaped
	 * value if it is not properly encoded as x-url-encoded. This is because
	 * if you convert a non-x-url-encoded string into the escaped form, it
	 * will not convert back to a 16-bit Unicode character.  So while this
	 * method can correct the likely-legacy situation of an 8-bit character that
	 * is not decodable as x-url-encoded, it may still result in failed
	 * character conversions if Unicode characters were really intended
	 * and a non-matching encoding was applied by the x-url-encoder. A way of
	 * protecting against this inadvertent conversion is to first attempt to
	 * decode() the string as x-url-encoded, then apply unescape() ONLY
	 * IF the decode() fails.
	 *
	 * @param inBytes the byte array containing characters to be unescaped.
	 * @param upto the end of column delimiter to test for.
	 * @param enc the encoding to use. The Java Virtual Machine installed with
	 * webMethods Integrations Server supports common Internet encodings
	 * including: US-ASCII, ISO-8859-1, UTF-16 or Unicode.
	 */
	public static String unescape(byte[] inBytes, String enc, int upto) throws UnsupportedEncodingException
	{
		char ch;
		int i, outCount;
		if (inBytes == null) {
			return null;
		}

		int len = -1;
		// upto is a character code. Only bytes before its first occurrence are unescaped; the rest
		// are copied through below.
		if (upto != -1)
		{
			String tmp = EncUtil.getString(inBytes,enc);
			if (tmp == null) {
				return null;
			}
			int ndx = tmp.indexOf(upto);
			if (ndx != -1)
			{
				tmp = tmp.substring(0,ndx);
				len = (enc == null) ? tmp.getBytes().length : tmp.getBytes(enc).length;
			}
		}

		if (len == -1) {
			len = inBytes.length;
		}

		// The output can only shrink (each "%XY" becomes one byte), so the input length bounds the
		// buffer.
		byte[] tmpBytes = new byte[inBytes.length];
		outCount = 0;

		for ( i = 0; i < len; i++ )
		{
			switch( ch = (char) inBytes[i] )
			{
				case '+' :
				{
					tmpBytes[outCount] = ' ';
					break;
				}

				case '%' :
				{
					try
					{
						String hexStr;
						if (enc != null) {
							// The two bytes after '%' are read as hex. A truncated or non-hex
							// escape throws, which is turned into a null result so callers can
							// retry with another encoding.
							hexStr = new String(inBytes, ++i, 2, enc);
						}
						else {
							hexStr = new String(inBytes, ++i, 2);
						}
						i++;
						// Integer.valueOf accepts a leading sign, so "%-1" gives 0xFF rather than
						// failing.
						byte escChar=(byte)Integer.valueOf( hexStr, 16 ).intValue();
						tmpBytes[outCount] = escChar;
					}
					catch ( Exception err )
					{
						return null;
					}
					break;
				}
				default:
				{
					tmpBytes[outCount] = inBytes[i];
				}
			}
			outCount++;
		}

		// bytes after the delimiter are copied unchanged
		if (len != inBytes.length)
		{
			for (i=len; i < inBytes.length; i++) {
				tmpBytes[outCount] = inBytes[i];
				outCount++;
			}
		}

		byte[] outBytes = new byte[outCount];
		System.arraycopy(tmpBytes, 0, outBytes, 0, outBytes.length);
		// The unescaped bytes are read back in enc, so a multi-byte escape such as "%C3%A9" forms
		// one character only when enc matches the encoding that produced it.
		return EncUtil.getString(outBytes,enc);
	}

}
