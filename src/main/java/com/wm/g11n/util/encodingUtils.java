package com.wm.g11n.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedMap;
import java.util.Vector;

public class encodingUtils {

	/**
	 * Holds the messages used for exception text; it stays null if loading in the static block
	 * throws, since the exception is only printed.
	 */
	public static ResourceBundle rb;

	static {
		try {
			rb = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.encodingUtilsMessages");
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Decoding as ISO-8859-1 maps each byte to exactly one char and back, so bytes of any other
	 * encoding, such as UTF-8, pass through unchanged except for the line endings.
	 */
	public static byte[] dos2unix(byte[] input) throws IOException {
		if (input == null) {return null;}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = new ByteArrayInputStream(input);
		try {
			InputStreamReader isr = new InputStreamReader(is, "ISO8859_1");
			OutputStreamWriter osw = new OutputStreamWriter(baos,"ISO8859_1"); 
			// A CR is held back in this flag until the next char is read: if that char is LF, only
			// the LF is written, so CR LF becomes LF; any other char writes the held CR first.
			boolean cr = false;
			char ch;
			while (isr.ready()) {
				ch = (char) isr.read();
				if (ch=='\r') {cr = true;}
				else if (ch=='\n') {cr=false;osw.write(ch);}
				else if (cr && ch=='\r') {osw.write('\r');}
				else if (cr){cr=false;osw.write('\r');osw.write(ch);}
				else {cr=false;osw.write(ch);}
			}
			// A CR at the very end of the input has no following char, so it is written here
			// rather than lost.
			if (cr) {osw.write('\r');}
			osw.flush();osw.close();isr.close();
		} catch (UnsupportedEncodingException uex) {throw new IOException();
		} catch (IOException iox) {throw new IOException();}
		return baos.toByteArray();
	}

	/**
	 * Every LF gets a CR written before it without looking at the previous byte, so input that
	 * already has CR LF comes out as CR CR LF.
	 */
	public static byte[] unix2dos(byte[] input) throws IOException {
		if (input == null) {return null;}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = new ByteArrayInputStream(input);
		try {
			InputStreamReader isr = new InputStreamReader(is, "ISO8859_1");
			OutputStreamWriter osw = new OutputStreamWriter(baos,"ISO8859_1"); 
			char ch;
			while (isr.ready()) {
				ch = (char) isr.read();
				if (ch=='\n') {
					osw.write('\r');
					osw.write(ch);
				} else {
					osw.write(ch);
				}
			}
			osw.flush();osw.close();isr.close();
		} catch (UnsupportedEncodingException uex) {throw new IOException();
		} catch (IOException iox) {throw new IOException();}
		return baos.toByteArray();
	}

	public static byte[] getBytesFixedLen(String input, String encoding, int length) throws IOException {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StringCharacterIterator sci = new StringCharacterIterator(input);
			OutputStreamWriter osw = new OutputStreamWriter(os, encoding); 
			try {
				int lastGood = sci.getBeginIndex();
				char next = sci.first();
				while (os.size() <= length && next != CharacterIterator.DONE){
					osw.write(next);
					osw.flush();
					if (os.size() > length) {
						//keep the previous lastGood
					} else {
						lastGood = sci.getIndex();
					}
					next = sci.next();
				}
				if (os.size() > length) {
					// too long: rewrite only the characters that fit
					os.reset();
					// Re-encoding from the string start avoids cutting a multi-byte sequence in
					// half, since only whole chars up to lastGood are written.
					osw.write(input, 0, lastGood+1);
					osw.flush();
				}		
				// Output shorter than length is padded by writing a space in the target encoding
				// until the byte count reaches length.
				while (os.size() < length) {
					osw.write(32);
					osw.flush();
				}
			} catch (IOException iox){throw new IOException(iox.getLocalizedMessage());}
			return os.toByteArray();
		} catch (UnsupportedEncodingException uex) {throw new IOException();}
	}

    /**
     * Integer.toHexString sign-extends negative bytes, so 0x80 gives "ffffff80" and only the last
     * two digits are kept; single-digit values get a leading space rather than a zero, so 0x0A
     * prints as " a".
     */
    public static String getByteVals(byte[] b) {
    	StringBuffer sb = new StringBuffer();
    	for (int x=0;x<b.length;x++){
    		String t = Integer.toHexString(b[x]);
    		if (t.length() < 2) {t = new StringBuffer(" ").append(t).toString();}
    		if (t.length() > 2) {t = t.substring(t.length() - 2);}
    		sb.append(t);
    		sb.append(' ');
    	}
		return sb.toString();	
    }

	/**
	 * A null filename returns without writing anything, and a null encoding falls back to UTF-8;
	 * failures while opening the file are rethrown as IOException with text from the bundle.
	 */
	public static void writeFile(String filename, String message, String encoding)  throws IOException {
		if (filename == null)
			return;
		if (encoding == null)
			encoding = "UTF-8";
		FileOutputStream fos;
		try {
			File file = new File(filename);
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException fnfe) {throw new IOException(rb.getString("fnf.exception"));
		} catch (SecurityException se) {throw new IOException(rb.getString("security.exception")); 
		} catch (NullPointerException npe) {throw new IOException(rb.getString("nullpointer.exception"));}
		BufferedWriter bw;
		try {
			OutputStreamWriter osw = new OutputStreamWriter(fos, encoding);
			bw = new BufferedWriter(osw);
		} catch (UnsupportedEncodingException uex) {throw new IOException();}
		try {
			bw.write(message, 0, message.length());
			bw.flush();bw.close();fos.close();
		} catch (IOException iox){throw new IOException(iox.getLocalizedMessage());}
		return;
	}

	/**
	 * Every char of U+0080 or above takes two or more bytes in UTF-8, so the byte count equals the
	 * char count only when all chars are ASCII.
	 */
	public static boolean isAsciiOnly(String strToCheck) {
		try {
			byte[] b = strToCheck.getBytes("UTF-8");
			if (strToCheck.length() != b.length) {return false;
			} else {return true;}
		} catch (UnsupportedEncodingException uex) {
			char[] c = strToCheck.toCharArray();
			for (int x=0;x<c.length;x++){if ((c[x] & 0xFF80) == 0){return false;}}
			return true;
		}
	}

	/**
	 * Encodes with the platform default charset and decodes with it again through os.toString();
	 * chars that charset cannot map come back replaced, so the strings differ and the result is
	 * false.
	 */
	public static boolean isConsolePrintable(String strToCheck) {
		ByteArrayOutputStream os = new ByteArrayOutputStream((strToCheck.length() * 4));
		OutputStreamWriter osw = new OutputStreamWriter(os);	//platform default encoding; check whether the text survives a round trip
		BufferedWriter bw = new BufferedWriter(osw);
		try {bw.write(strToCheck);bw.flush();
		} catch (IOException iox){return true;}			// assume printable if the write fails
		String result = os.toString();
		if (!result.equals(strToCheck)) {
			return false;
		} else { return true;}
	}

	/**
	 * Returns null rather than throwing when the file is missing, the encoding is unsupported or a
	 * read fails.
	 */
	public static String readFile(String filename, String encoding) {
		StringBuffer result = new StringBuffer();
		FileInputStream fis;
		BufferedReader br;
		try {
			fis = new FileInputStream(filename);
			InputStreamReader isr = new InputStreamReader(fis, encoding);
			br = new BufferedReader(isr);
		} catch (FileNotFoundException fnfx) {
			return null;
		} catch (UnsupportedEncodingException uex) {System.out.println(uex.getLocalizedMessage());return null;}
		try {
			while (br.ready()) {result.append((char)br.read());}
			br.close();fis.close();
		} catch (IOException iox) {System.out.println(iox.getLocalizedMessage());return null;}
		return result.toString();
	}

	public static String native2ascii(String input) {
		StringBuffer sb = new StringBuffer();
		char[] inChars = input.toCharArray();
		for (int x=0;x<inChars.length;x++) {
			if (inChars[x] < 0x80) {
				sb.append(inChars[x]);
			} else {
				StringBuffer t = new StringBuffer(Integer.toHexString(inChars[x]));
				while (t.length() < 4) {t.insert(0,"0");}
				String t2 = new StringBuffer("\\u").append(t.toString().toUpperCase()).toString();
				sb.append(t2);
			}
		}
		return sb.toString();
	}

	/**
	 * Both '\\' and '/' can open an escape, but a malformed one after a backslash throws
	 * IOException while after a slash it is kept as text.
	 */
	public static String ascii2native(String input) throws IOException{
		if (input == null || input.length() == 0){return "";}
		int sLimit = input.length();
		StringBuffer sb = new StringBuffer();
		StringCharacterIterator sci = new StringCharacterIterator(input);
		char lookAhead = CharacterIterator.DONE;
		for (char next = sci.first(); next != CharacterIterator.DONE; next = sci.next()){
			if (next == '/' || next == '\\') {
				int leadIndex = sci.getIndex();
				lookAhead = sci.next();
				switch (lookAhead){
					case 'u':
					case 'U':
						int charValue = 0;
						int addValue = 0;
						for (int x=0;x<4;x++){
							lookAhead = sci.next();
							if (lookAhead == CharacterIterator.DONE) {if (next == '/') {charValue = -1; break;} throw new IOException();}
							addValue = Character.digit(lookAhead, 16);
							if (addValue == -1) {if (next == '/') {charValue = -1; break;} throw new IOException();}
							charValue = (charValue * 16) + addValue;
						}
						// A slash not followed by four hex digits is ordinary text and is kept as is.
						if (charValue < 0) {sci.setIndex(leadIndex); sb.append(next); break;}
						if (charValue > 0xFFFF) {throw new IOException();}
						char c = (char) charValue;
						// Escapes that decode to U+FFFE, U+FFFF or U+FFFD are refused with
						// IOException.
						if (c == '\ufffe' || c == '\uffff' || c == '\ufffd') {throw new IOException();}
						sb.append(c);
						break;
					case CharacterIterator.DONE:
						sb.append(next);
						break;
					// Any other char after the lead is copied with it unchanged, so "\n" stays as
					// a backslash and the letter n.
					default:
						sb.append(next);
						sb.append(lookAhead);
						break;
				}
			} else {
				sb.append(next);
			}
		}
		return sb.toString();
	}

	public static void main(String[] argv)
	{
		String testme="\u20ac\u2122\u00a9\uff10";
		try {
			System.out.println(native2ascii(testme));
			System.out.println(ascii2native(native2ascii(testme)));
		} catch (Exception e) {}
		String filename = "foofile";
		String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<moo> \u20ACA\u0300\uFF10\uFF11\u3004</moo>";
		String encoding = "UTF-8";
		try {
			System.out.println("--");
			System.out.println(getByteVals(encodingUtils.getBytesFixedLen("a\uFF10\uFF11\uFF42\uFF43\uFF44","SJIS",9)));
			System.out.println("00");
			writeFile(filename, message, encoding);
			System.out.println("---- starting dos2unix test ---");
			String xxx = readFile(filename, encoding);
			System.out.println("file contains: "+xxx);
			byte[] b;
			b = xxx.getBytes("UTF-8");
			b = encodingUtils.dos2unix(b); 
			System.out.println(new String(b, "UTF-8"));
			System.out.println("---- now unix2dos ---");
			b = xxx.getBytes("UTF-8");
			System.out.println(b.length+" "+xxx);
			b = encodingUtils.unix2dos(b); 
			System.out.println(b.length);
			System.out.println(new String(b,"UTF-8"));
			System.out.println("---- finished dos/unix tests ---");
		} catch (IOException iox) {
			System.out.println(rb.getString("test.exception")+iox.getLocalizedMessage());
			System.exit(0);
		}
		String fileText = readFile(filename, encoding);
		fileText = native2ascii(fileText);
		System.out.println(fileText);
		System.out.println("isAsciiOnly should be true = "+isAsciiOnly(fileText));
		try {fileText = ascii2native(fileText);
		System.out.println(fileText);
		} catch (IOException iox) {}
		Object[] s;
		s = getAvailableCharsets();
		for (int x=0;x<s.length;x++){System.out.println(s[x]);}
	}


	/**
	 * Charset.availableCharsets() is sorted by canonical name, so the returned array lists the
	 * names in that order.
	 */
	public static Object[] getAvailableCharsets(){
		Vector v = new Vector();
		SortedMap m = Charset.availableCharsets();
		Set k = m.keySet();
		Iterator i = k.iterator();
		while (i.hasNext()==true){v.add((String)i.next());}
		return v.toArray();
	}

}
