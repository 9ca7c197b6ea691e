/*
 * Converts between strings and bytes in charsets chosen by server system properties, detects the
 * charset of byte arrays and files, and escapes or unescapes non-ASCII characters as backslash-u
 * hex sequences. getEncoding turns a property (file, net, log, URL or log-file) into a Java
 * charset name through EncodingNames.getJavaName, and getBytes, getString(int, byte[]) and the
 * shorthands that pass an enctype constant all go through it. Detection relies on byte-order marks
 * and on strict decoding, where errors are reported rather than replaced. It decodes either in
 * memory or by rereading a file through testEncoding. getDocEncoding hands a character buffer to
 * an XML or HTML scanner to find a declared encoding.
 */
package com.wm.util;

import com.wm.lang.xml.token.WmDocReaderHtmlScanner;
import com.wm.lang.xml.token.WmDocReaderXmlScanner;
import com.wm.net.UTF8Utility;
import com.wm.util.resources.UtilExceptionBundle;
import com.wm.util.text.Normalizer;
import com.wm.util.text.NormalizerFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import javax.mail.internet.MimeUtility;

public class EncUtil {

  /**
   * Property names read by getEncoding; each is looked up with System.getProperty on every call,
   * so a changed property takes effect on the next conversion.
   */
  public static final String WATT_FILE_ENCODING = "watt.server.fileEncoding";
  public static final String WATT_NET_ENCODING = "watt.server.netEncoding";
  public static final String WATT_LOG_ENCODING = "watt.server.logEncoding";
  public static final String SYSTEM_FILE_ENCODING = "file.encoding";

  /**
   * Selectors passed as enctype to getEncoding, getBytes and getString; a value outside 0 to 4
   * matches no case and ends in the file.encoding property.
   */
  public final static int FILE_ENCODING = 0;
  public final static int NET_ENCODING = 1;
  public final static int LOG_ENCODING = 2;
  public final static int URL_ENCODING = 3;
  public final static int LOG_FILE_ENCODING = 4;

  // non-localized names
  public static final String UTF8 = "UTF8";
  public static final String UNICODE = "Unicode";

  /**
   * Shared instance used by normalize; because the field has the same simple name as the
   * Normalizer type, the call in normalize resolves to this field.
   */
  static Normalizer Normalizer = NormalizerFactory.getInstance();

  /**
   * A null or unsupported encoding yields bytes in the platform default charset; the unsupported
   * case prints the stack trace instead of throwing, so that exception never reaches the caller.
   */
  public final static byte[] getBytes(int enctype, String s)
  {

    String encoding = EncUtil.getEncoding(enctype);
    if (encoding == null) {
      return s.getBytes();
    }
    try {
      return s.getBytes(encoding);
    }
    catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
      return s.getBytes();
    }
  }

  public final static String getString(int enctype, byte[] b)
  {
    String encoding = EncUtil.getEncoding(enctype);
    if (encoding == null) {
      return new String(b);
    }
    try {
      return new String(b, encoding);
    }
    catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
      return new String(b);
    }
  }


  /**
   * Only the net and log-file selectors default to UTF8 when their property is unset; URL reads
   * the net property without that default, so an unset property there ends in file.encoding.
   */
  public final static String getEncoding(int enctype)
  {
    String encoding = null;

    switch (enctype) {

      case FILE_ENCODING:
        encoding = System.getProperty(WATT_FILE_ENCODING);
        break;

      case NET_ENCODING:
        encoding = System.getProperty(WATT_NET_ENCODING);

        if (encoding == null) {
          encoding = "UTF8";
        }
        break;

      case LOG_ENCODING:
        encoding = System.getProperty(WATT_LOG_ENCODING);
        break;

      case URL_ENCODING:
        encoding = System.getProperty(WATT_NET_ENCODING);
        break;

      case LOG_FILE_ENCODING:
        encoding = System.getProperty(WATT_LOG_ENCODING);

        if (encoding == null) {
          encoding = "UTF8";
        }

        break;
    }

    // The file.encoding value is returned as is, without the name mapping below.
    if (encoding == null)
      return System.getProperty(SYSTEM_FILE_ENCODING);

    // Maps IANA-style names to Java names, e.g. ISO-8859-1 becomes 8859_1 and UTF-8 becomes UTF8;
    // a property of autodetect maps to null, which getBytes and getString treat as the platform
    // default.
    encoding = EncodingNames.getJavaName(encoding);

    return encoding;
  }


  /**
   * Each char at or above 0x80 becomes backslash-u plus four lowercase hex digits, e.g. 0xe9
   * becomes backslash-u00e9; a character outside the BMP is escaped as its two surrogate chars.
   * Null or empty input gives an empty string.
   */
  public static String encodeUnicode(String originString)
  {
    if (originString == null || originString.length() == 0)
      return "";

    StringBuffer result = new StringBuffer();
    StringCharacterIterator sci = new StringCharacterIterator(originString);

    for (int ch = sci.first(); ch != CharacterIterator.DONE; ch = sci.next()) {
      if (ch >= 0x80) {
        result.append("\\u");
        String hexValue = Integer.toHexString(ch);
        // Pads to four digits, so e9 becomes 00e9; a char is at most ffff, so no value needs more.
        while (hexValue.length() < 4)
          hexValue = "0" + hexValue;
        result.append(hexValue);
      }
      else {
        result.append((char) ch);
      }
    }
    return result.toString();
  }


  /**
   * Reverses encodeUnicode: backslash-u plus four hex digits becomes that char, a backslash before
   * any other char is kept with that char, and backslash-u with non-hex digits is kept literally.
   * Null or empty input gives an empty string.
   */
  public static String decodeUnicode(String originString)
  {
    if (originString == null || originString.length() == 0)
      return new String();

    StringBuffer result = new StringBuffer();
    StringCharacterIterator sci = new StringCharacterIterator(originString);
    char ch = sci.first();
    while (ch != CharacterIterator.DONE) {
      if (ch == '\\') {
        ch = sci.next();
        if (ch == 'u') {
          StringBuffer seq = new StringBuffer();
          for (int i = 0; i < 4; i++) {
            ch = sci.next();
            // Input that ends inside a four-digit escape stops decoding; the partial escape is
            // dropped and the text before it is returned.
            if (ch == CharacterIterator.DONE)
              return result.toString();
            seq.append(ch);
          }
          Character uniChar = getUnicodeChar(seq.toString());
          if (uniChar != null)
            result.append(uniChar.charValue());
          else
            result.append("\\u" + seq);
        }
        else {
          result.append('\\');
          result.append(ch);
        }
      }
      else {
        result.append(ch);
      }
      ch = sci.next();
    }
    return result.toString();
  }



  /**
   * Splits the four hex digits into two bytes: 00e9 gives high 0x00 and low 0xe9, so char 0xe9.
   * Any parse error returns null, so the caller keeps the escape text unchanged.
   */
  private static Character getUnicodeChar(String unicode)
  {
    Character ret = null;
    try {
      int high = Integer.parseInt(unicode.substring(0, 2), 16) & 0xFF;
      int low = Integer.parseInt(unicode.substring(2), 16) & 0xFF;
      char ch = (char) ((high << 8) | low);
      ret = new Character(ch);
    }
    catch (Exception e) {
      ret = null;
    }
    return ret;
  }


  public final static byte[] getFileBytes(String s)
  {
    return EncUtil.getBytes(FILE_ENCODING, s);
  }

  public final static byte[] getNetBytes(String s)
  {
    return EncUtil.getBytes(NET_ENCODING, s);
  }

  public final static byte[] getLogBytes(String s)
  {
    return EncUtil.getBytes(LOG_ENCODING, s);
  }

  public final static String getFileString(byte[] b)
  {
    return EncUtil.getString(FILE_ENCODING, b);
  }

  public final static String getFileString(File f)
    throws IOException
  {
    return getFileString(f, null);
  }

  /**
   * Reads the whole file into memory, then checks the charset by decoding the file again from
   * disk. With a null encoding detectEncoding picks one, or UNKNOWN_ENCODING is thrown; otherwise
   * testEncoding must succeed, or INVALID_ENCODING is thrown. The chosen name passes through
   * MimeUtility.javaCharset before the buffered bytes are decoded.
   */
  public final static String getFileString(File f, String encoding)
    throws IOException
  {
    FileInputStream instream = new FileInputStream(f);

    ByteArrayOutputStream outstream =
      new ByteArrayOutputStream();

    byte[] buf = new byte[8192];
    int read;

    while ((read = instream.read(buf)) > 0) {
      outstream.write(buf, 0, read);
    }
    outstream.flush();
    instream.close();
    String charset;
    if (encoding == null) {
      charset = detectEncoding(f);
      if (charset == null) {
        throw new LocalizedIOException(UtilExceptionBundle.class,
          UtilExceptionBundle.UNKNOWN_ENCODING, "", f.getName());
      }
    }
    else {
      if (!testEncoding(f, encoding)) {
        String[] subs = new String[2];
        subs[0] = encoding;
        subs[1] = f.getName();

        throw new LocalizedIOException(UtilExceptionBundle.class,
          UtilExceptionBundle.INVALID_ENCODING, "", subs);
      }
      charset = encoding;
    }
    byte b[] = outstream.toByteArray();;
    return new String(b, MimeUtility.javaCharset(charset));
  }

  public final static String getNetString(byte[] b)
  {
    return EncUtil.getString(NET_ENCODING, b);
  }

  public final static String getLogString(byte[] b)
  {
    return EncUtil.getString(LOG_ENCODING, b);
  }

  public final static String getFileEncoding()
  {
    return EncUtil.getEncoding(FILE_ENCODING);
  }

  public final static String getNetEncoding()
  {
    return EncUtil.getEncoding(NET_ENCODING);
  }

  public final static String getLogEncoding()
  {
    return EncUtil.getEncoding(LOG_ENCODING);
  }

  public final static String getLogFileEncoding()
  {
    return EncUtil.getEncoding(LOG_FILE_ENCODING);
  }

  public final static String getURLEncoding()
  {
    return EncUtil.getEncoding(URL_ENCODING);
  }



  /**
   * Given a byte[] containing data in the locale environment - returns a String representation.
   * If no encoding can be used, returns null.
   *@param bytes Data to be converted to a String
   */
  public static String getString(byte[] bytes)
  {
    return getString(bytes, null);
  }

  /**
   * Given a byte[] containing data in the locale environment - returns a String representation.
   * If no encoding can be used, returns null.
   * Parameters enc does not apply when returning a UTF8 representation - the String will always
   * represent chars using UTF8 encoding.
   *@param bytes Data to be converted to a String
   *@param enc String which is a IANA encoding name.
   */
  public static String getString(byte[] bytes, String enc)
  {

    if (bytes == null)
      return null;

    if (bytes.length == 0)
      return new String();


    // If enc maps to UTF8, UTF8Utility.isUTF8 checks the bytes first and invalid UTF-8 gives null
    // rather than replacement characters. A null enc maps to null, skips this branch and is
    // decoded with the platform default below.
    if ("UTF8".equalsIgnoreCase(EncodingNames.getJavaName(enc))) {

      if (UTF8Utility.isUTF8(bytes)) {
        try {
          return new String(bytes, "UTF8");
        }
        catch (UnsupportedEncodingException iee) {
          return null;
        }
      }
      else {
        return null;
      }
    }

    try {

      // The char buffer is the smaller of the input length and 8192; e.g. 100 bytes use a 100-char
      // buffer.
      int bufsize;
      if (bytes.length < 8192)
        bufsize = bytes.length;
      else
        bufsize = 8192;

      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      InputStreamReader isr;
      // An unknown enc name makes the reader constructor throw, which the catch turns into null.
      if (enc != null) {
        isr = new InputStreamReader(bis, enc);
      }
      else {
        isr = new InputStreamReader(bis);
      }
      CharArrayWriter out = new CharArrayWriter();
      int bytesread;
      int offset = 0;
      char buffer[] = new char[bufsize];
      while ((bytesread = isr.read(buffer, 0, bufsize)) != -1) {
        out.write(buffer, 0, bytesread);
      }
      char chararray[] = out.toCharArray();
      return new String(chararray);
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Reads the stream to its end, detects the charset from the collected bytes and decodes them;
   * any exception yields null. The stream is not closed here. An empty stream detects as UTF8 and
   * gives an empty string.
   */
  public final static String getString(InputStream is)
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    String ret = null;

    try {

      int read;

      while ((read = is.read(b)) > 0) {
        os.write(b, 0, read);
      }

      byte[] buf = os.toByteArray();
      ret = new String(buf, detectEncoding(buf));
      buf = null;
      os = null;
    }
    catch (Exception e) {
    }
    return ret;
  }



  /**
   * A UTF-8 byte-order mark in the first three bytes answers true at once. Otherwise the whole
   * array is decoded with malformed and unmappable input reported, and any such error gives false.
   * Null gives false; an empty array gives true.
   */
  public static boolean isUTF8(byte[] buf)
  {

    if (buf == null)
      return false;

    if (buf.length > 2) {
      if (
        (((int) buf[0] & 0xff) == 0xef) &&
        (((int) buf[1] & 0xff) == 0xbb) &&
        (((int) buf[2] & 0xff) == 0xbf)) {
        return true;
      }
    }

    try {
      ByteArrayInputStream bis = new ByteArrayInputStream(buf);
      InputStreamReader isr = new InputStreamReader(bis, Charset.forName(UTF8).newDecoder()
        .onMalformedInput(CodingErrorAction.REPORT)
        .onUnmappableCharacter(CodingErrorAction.REPORT));
      int bytesread;
      int offset = 0;
      int bufsize = 8192;
      char buffer[] = new char[bufsize];
      while ((bytesread = isr.read(buffer, 0, bufsize)) != -1) {
      }
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Checks the file in 4092-byte chunks with UTF8Utility.isUTF8, holding back a possibly split
   * trailing sequence so each check sees whole sequences. A missing file gives false.
   */
  public static boolean isUTF8(File f)
  {
    try {

      if (!f.exists())
        return false;

      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));

      byte[] buf = new byte[4092];
      int offset = 0;
      int amount_read = 0;
      while (true) {
        // Math.max turns end of stream (-1) into 0, so amount_read then equals the bytes carried
        // over from the previous chunk.
        amount_read = offset + Math.max(bis.read(buf, offset, 4092 - offset), 0);
        // A sequence that may be cut at the end of a full buffer is kept at its start and checked
        // with the next read.
        int end = amount_read;
        // Only a full buffer can end mid-sequence. End steps back over up to three trailing
        // continuation bytes (10xxxxxx), then over one lead byte (11xxxxxx). E.g. a buffer ending
        // in E2 82 moves end from 4092 to 4090 and carries those two bytes.
        if (amount_read == 4092) {
          while (end > 4089 && (buf[end - 1] & 0xC0) == 0x80)
            end--;
          if ((buf[end - 1] & 0xC0) == 0xC0)
            end--;
        }
        if (!UTF8Utility.isUTF8(buf, end))
          return false;
        // A short read means the stream is exhausted, so the last chunk, including carried bytes,
        // has just been checked.
        if (amount_read < 4092)
          break;
        // The held-back bytes move to the front, and the next read fills in after them.
        offset = amount_read - end;
        System.arraycopy(buf, end, buf, 0, offset);
      } // while

    }
    catch (Exception e) {
    }
    return true;
  }


  /**
   * True when the first two bytes are a UTF-16 byte-order mark in either byte order; the array
   * must be non-null, and a true result needs at least three bytes.
   */
  public static boolean isUnicode(byte[] buf)
  {

    if (buf.length > 2) {
      if ((((int) buf[0] & 0xff) == 0xfe) &&
        (((int) buf[1] & 0xff) == 0xff)) {
        return true;
      }
      if ((((int) buf[0] & 0xff) == 0xff) &&
        (((int) buf[1] & 0xff) == 0xfe)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Java bytes are signed, so any byte of 0x80 or above reads as negative and fails. Any
   * exception, including a missing file, gives false; an empty file gives true.
   */
  public static boolean isAscii(java.io.File inFile)
  {

    boolean ret = true;
    FileInputStream is = null;
    try {
      is = new FileInputStream(inFile.getCanonicalPath());
      byte[] buf = new byte[8192];
      int read;
      while (true) {
        if ((read = is.read(buf)) <= 0) {
          break;
        }
        for (int i = 0; i < read; i++) {
          if ((buf[i] < 0) || (buf[i] > 127)) {
            ret = false;
            break;
          }
        }
      }
    }
    catch (Exception e) {
      ret = false;
    }
    finally {
      if (is != null) {
        try {
          is.close();
        }
        catch (Exception e) {
        }
      }
    }
    return ret;
  }

  /**
   * A char passes only if its high byte is zero and its low byte, cast to a signed byte, is not
   * negative, so only 0x00 to 0x7F pass. E.g. 0xe9 casts to -23 and fails.
   */
  public static boolean isAscii(String val)
  {
    for (int i = 0; i < val.length(); i++) {
      char c = val.charAt(i);
      if ((c & 0xff00) != 0)
        return false;
      byte b2 = (byte) (c & 0xff);
      if ((b2 < 0) || (b2 > 127))
        return false;
    }
    return true;
  }


  /**
   * A UTF-16 byte-order mark wins, then strict UTF-8 decoding, then the MimeUtility default Java
   * charset. Pure ASCII data decodes as UTF-8 and so reports UTF8.
   */
  public static String detectEncoding(byte[] buf)
  {
    if (EncUtil.isUnicode(buf)) {
      return new String(UNICODE);
    }
    else if (EncUtil.isUTF8(buf)) {
      return UTF8;
    }
    else {
      return MimeUtility.getDefaultJavaCharset();
    }

  }

  /**
   * Tries UTF8, then the MimeUtility default charset, then Unicode, and returns the first name
   * under which the whole file decodes strictly; each attempt rereads the file. Null means none
   * succeeded, which getFileString reports as an unknown encoding.
   */
  public static String detectEncoding(File f)
  {
    if (EncUtil.testEncoding(f, UTF8)) {
      return UTF8;
    }
    else if (EncUtil.testEncoding(f, MimeUtility.getDefaultJavaCharset())) {
      return MimeUtility.getDefaultJavaCharset();
    }
    else if (EncUtil.testEncoding(f, UNICODE)) {
      return UNICODE;
    }
    else
      return null;
  }

  /**
   * Null or empty input gives an empty string, so the normalizer never sees null.
   */
  public static String normalize(String str)
  {
    if (str == null || str.length() == 0)
      return "";

    return Normalizer.normalize(str);
  }

  /**
   * Maps three code points to replacements; e.g. a, 0x30fc, b becomes a-b. When nothing matches,
   * the same String instance is returned; str must be non-null.
   */
  public static String fixRaceCases(String str)
  {
    // 0x3002 (ideographic full stop) is replaced by
    // 0xff0e (fullwidth full stop)

    char[] array = str.toCharArray();
    boolean changed = false;
    for (int i = 0; i < str.length(); i++) {

      if (array[i] == 0x3002) { // replace the Dot
        array[i] = 0xff0e;
        changed = true;
      }
      else if (array[i] == 0x30fc) { // replace the Dash
        array[i] = '-';
        changed = true;
      }
      else if (array[i] == 0xff1b) { // replace the ;
        array[i] = ';';
        changed = true;
      }
    }

    if (changed)
      str = new String(array);

    return str;
  }

  /**
   * Decodes the whole file with malformed and unmappable input reported. Any exception, whether a
   * missing file, an unknown charset name or a decoding error, gives false. The name is first
   * mapped by MimeUtility.javaCharset, and the reader is closed in finally either way.
   */
  public static boolean testEncoding(File f, String encoding)
  {
    boolean ret = true;
    InputStreamReader isr = null;
    try {
      isr = new InputStreamReader(new FileInputStream(f),
        Charset.forName(MimeUtility.javaCharset(encoding)).newDecoder()
          .onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT));
      char[] b = new char[8192];
      while (isr.read(b) > 0) {
      }
    }
    catch (Exception e) {
      ret = false;
    }
    finally {
      if (isr != null) {
        try {
          isr.close();
        }
        catch (Exception e) {
        }
      }
    }
    return ret;
  }

  /**
   * Feeds the buffer one char at a time to an XML or HTML scanner and stops at the first non-null
   * result. An empty-string result becomes null, as does a null buffer.
   */
  public static String getDocEncoding(char[] readerBuffer, boolean isXml)
  {
    if (readerBuffer == null)
      return null;

    String enc = null;

    if (isXml) {
      WmDocReaderXmlScanner xmlScanner = new WmDocReaderXmlScanner();
      // Every char passes except whitespace at an index from 6 to length minus 2 that sits right
      // before or after an '='; e.g. encoding = "UTF-8" reaches the scanner as encoding="UTF-8".
      for (int i = 0; i < readerBuffer.length; i++) {

        // skip white space between "encoding" and "="
        if (!Character.isWhitespace(readerBuffer[i]) || i <= 5 || i >= readerBuffer.length - 1 ||
          (readerBuffer[i - 1] != '=' && readerBuffer[i + 1] != '=')) {
          enc = xmlScanner.process(readerBuffer[i]);
          if (enc != null)
            break;
        }
      }

    }
    else {
      WmDocReaderHtmlScanner htmlScanner = new WmDocReaderHtmlScanner();
      for (int i = 0; i < readerBuffer.length; i++) {

        // skip white space between "charset" or "content-type" and "="
        if (!Character.isWhitespace(readerBuffer[i]) || i <= 5 || i >= readerBuffer.length - 1 ||
          (readerBuffer[i - 1] != '=' && readerBuffer[i + 1] != '=')) {
          enc = htmlScanner.process(readerBuffer[i]);
          if (enc != null)
            break;
        }
      }
    }

    if (enc != null)
      if (enc.equals(""))
        enc = null;

    return enc;
  }


  /**
   * Basic testing.
   */
  public static void main(String args[])
  {
    // Octal 177 is 0x7F, the highest ASCII value, so this prints Is ascii.
    String test = "\177";
    if (isAscii(test))
      System.out.println("Is ascii");
    else
      System.out.println("Is not ascii");
  }


}
