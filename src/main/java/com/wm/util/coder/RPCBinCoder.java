/*
 * Serializes a Values map into a length-prefixed binary form and reads it back. encode writes a
 * fixed header, then doEncode recurses through nested maps, arrays and scalars. Each entry becomes
 * a key, a two-character type code and a block of the form "<decimal length>\0<bytes>", with "-\0"
 * for null, and the whole top-level map is itself one such block. decode consumes the header
 * through readHeader, which sets version, then readValues reads that single block and walks its
 * entries, using readValue, readArray and the type code to rebuild each Java value. Strings cross
 * the byte boundary through the platform default charset in both directions.
 */
package com.wm.util.coder;

import com.wm.util.List;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * RPCBinCoder converts between a Values object and the
 * application/x-wmrpc-bin serial representation. Each entry is
 * written as a null terminated key, a null terminated two character
 * type code and a length prefixed value ("-\0" for null).
 */
public class RPCBinCoder
  extends Coder
{

  int datalen;
  /**
   * Set by readHeader to the first number found in a decoded header.
   */
  int version;
  /**
   * When false, doEncode(Values) drops entries of unsupported types without writing their key;
   * when true it throws InvalidDatatypeException naming the value's class.
   */
  boolean strict = false;
  /**
   * readHeader parses these bytes as two NUL-terminated numbers, a version and a header-block
   * length, so they decode to version 1 followed by an empty block of zero bytes.
   */
  static final byte[] header =
    new byte[] { (byte) '1', (byte) 0x0, (byte) '0', (byte) 0x0 };

  static final String ctype = "application/x-wmrpc-bin";

  public String getContentType()
  {
    return ctype;
  }

  /**
   * The map is built fully in memory by doEncode and then written in one call, so an encoding
   * failure leaves only the header on the stream.
   */
  public void encode(OutputStream os, Values data)
    throws IOException, InvalidDatatypeException
  {
    byte[] encoded;

    writeHeader(os);
    encoded = doEncode(data);
    os.write(encoded);
  }

  /**
   * A stream ending right after the header yields an empty Values, while a top-level "-\0" yields
   * null, because readValues(byte[]) returns null for a null block.
   */
  public Values decode(InputStream is)
    throws IOException, InvalidDatatypeException
  {
    return (_decode(is));
  }

  private void writeHeader(OutputStream stream)
    throws IOException
  {
    stream.write(header);
  }

  // -----------------------------------------------------------
  // Encode a Java array of byte to an IData value
  //------------------------------------------------------------
  private byte[] doEncode(byte[] value)
    throws IOException
  {
    // Every value block is the decimal byte count, a NUL, then the raw bytes, so {'a','b','c'}
    // becomes "3\0abc"; a zero-length array gives "0\0", which readValue decodes to an empty array
    // rather than null.
    if (value == null)
      return doEncode();
    else
      {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write((value.length + "\0").getBytes());
        output.write(value);
        return output.toByteArray();
      }
  }

  // -----------------------------------------------------------
  // Write a key name
  //------------------------------------------------------------
  private void writeName(OutputStream stream, String name)
    throws IOException
  {
    // Names end at a NUL byte, so readName reads a key only up to its first NUL; keys must not
    // contain one.
    stream.write(name.getBytes());
    stream.write(0);
  }

  // -----------------------------------------------------------
  // Encode a Java Null to an IData value
  //------------------------------------------------------------
  private byte[] doEncode()
  {
    // readLength recognises this by its leading '-' and returns -1, which readValue turns into
    // null.
    return "-\0".getBytes();
  }

  /**
   * Encode a Java String to an IData value.
   */
  private byte[] doEncode(String value)
    throws IOException
  {
    // The length prefix counts bytes from the default charset, not characters, so a character that
    // encodes to several bytes adds several to the count.
    if (value == null)
      return doEncode();
    else
      return doEncode(value.getBytes());
  }

  // -----------------------------------------------------------
  // Encode a Java array of String to an IData value (IData Array)
  //------------------------------------------------------------
  private byte[] doEncode(String value[])
    throws IOException
  {
    if (value == null)
      return doEncode();
    else
      {
        // Each element becomes its own length-prefixed block, with null ones as "-\0", and the
        // concatenation is wrapped in one outer block, so {"a", null} gives "5\0" followed by
        // "1\0a" and "-\0".
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        for (int i = 0; i < value.length; i++)
          sb.write(doEncode(value[i]));

        return doEncode(sb.toByteArray());
      }
  }

  // -----------------------------------------------------------
  // Encode a Java 2D array of String to an IData value (IData Array)
  //------------------------------------------------------------
  private byte[] doEncode(String value[][])
    throws IOException
  {
    if (value == null)
      return doEncode();
    else
      {
        // Rows are encoded with doEncode(String[]) and wrapped again, giving two levels of length
        // prefixes that the "s2" decoder unwinds with readArray and then readStringArray.
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        for (int i = 0; i < value.length; i++)
          sb.write(doEncode(value[i]));

        return doEncode(sb.toByteArray());
      }
  }

  // -----------------------------------------------------------
  // Encode a Java Values object to an IData value
  //------------------------------------------------------------
  private byte[] doEncode(Values data)
    throws IOException
  {
    if (data == null)
      return doEncode();
    else
      {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Entries are written in the order Values.keys() yields them; a Vector value writes
        // nothing at all, not even its key, so it is absent after a round trip.
        Enumeration e = data.keys();
        while (e.hasMoreElements())
          {
            String key = (String) e.nextElement();
            Object val = data.get(key);

            // Build IData Stream
            if (val == null)
              {
                // A null value is written as type "s0" with the null marker, so it decodes through
                // readString as a null String.
                writeName(output, key);
                writeName(output, "s0");
                output.write(doEncode());
              }
            else if (val instanceof String[][])
              {
                writeName(output, key);
                writeName(output, "s2");
                output.write(doEncode((String[][]) val));
              }
            else if (val instanceof String[])
              {
                writeName(output, key);
                writeName(output, "s1");
                output.write(doEncode((String[]) val));
              }
            else if (val instanceof String)
              {
                writeName(output, key);
                writeName(output, "s0");
                output.write(doEncode((String) val));
              }
            else if (val instanceof Values[])
              {
                writeName(output, key);
                writeName(output, "r1");
                output.write(doEncode((Values[]) val));
              }
            else if (val instanceof Values)
              {
                writeName(output, key);
                writeName(output, "r0");
                output.write(doEncode((Values) val));
              }
            else if (val instanceof Vector)
              {
                // Vectors are skipped
              }
            else if (val instanceof Integer)
              {
                // Numbers and dates are sent as their toString() text under the codes I0, L0, F0,
                // D0 and d0, and readValues parses that text back with the matching constructor or
                // date format.
                writeName(output, key);
                writeName(output, "I0");
                output.write(doEncode(val.toString()));
              }
            else if (val instanceof Long)
              {
                writeName(output, key);
                writeName(output, "L0");
                output.write(doEncode(val.toString()));
              }
            else if (val instanceof Float)
              {
                writeName(output, key);
                writeName(output, "F0");
                output.write(doEncode(val.toString()));
              }
            else if (val instanceof Double)
              {
                writeName(output, key);
                writeName(output, "D0");
                output.write(doEncode(val.toString()));
              }
            else if (val instanceof java.util.Date)
              {
                writeName(output, key);
                writeName(output, "d0");
                output.write(doEncode(val.toString()));
              }
            else if (strict)
              throw new InvalidDatatypeException(
                CoderExceptionBundle.class,
                CoderExceptionBundle.IDATAXMLCODER_ENCODING,
                "",
                val.getClass().getName());
          }

        // The entries are wrapped in one outer block, so {a:"x"} encodes as "8\0a\0s0\01\0x": 2
        // bytes of name, 3 of type code and 3 of value.
        return doEncode(output.toByteArray());
      }
  }

  // -----------------------------------------------------------
  // Encode a Java array of Values to an IData value
  //------------------------------------------------------------
  private byte[] doEncode(Values data[])
    throws IOException
  {
    if (data == null)
      return doEncode();
    else
      {
        // Each element is a complete map block, or "-\0" for a null element, and the "r1" decoder
        // reads them back one at a time with readValues(InputStream).
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        for (int i = 0; i < data.length; i++)
          output.write(doEncode(data[i]));

        return doEncode(output.toByteArray());
      }
  }

  /**
   * Decode an IData binary byte stream and return a Values object.
   * @param stream the input stream to decode.
   * @return the decoded Values stream.
   * @exception IOException if a system error occured.
   */
  public Values _decode(InputStream stream)
    throws IOException
  {
    readHeader(stream);
    return (readValues(stream));
  }

  // -----------------------------------------------------------
  // Read an IData value and return a byte array containing
  // the bytes form. Semantics of returned byte[] follow
  // IData value type.
  //------------------------------------------------------------
  private byte[] readValue(InputStream stream)
    throws IOException
  {
    // A negative length, which readLength returns only for '-', means null; zero gives an empty
    // array without reading further.
    int len = readLength(stream);

    if (len > 0)
      return getLenBlock(stream, len);
    else if (len == 0)
      return new byte[0];
    else
      return null; // Null value
  }

  /**
   * Read an IData array from the stream.
   */
  private byte[][] readArray(byte[] b)
    throws IOException
  {
    // Wrapping in ByteArrayInputStream matters because readArray(InputStream) stops on
    // available(), which for that class is exactly the count of unread bytes.
    return readArray(new ByteArrayInputStream(b));
  }

  /**
   * Read an IData array from the stream.
   */
  private byte[][] readArray(InputStream stream)
    throws IOException
  {
    List v;
    byte[][] b;

    v = new List();

    // Build Array
    while (stream.available() > 0) {
      // Each element is read as its own length-prefixed block, so a "-\0" element becomes a null
      // entry in the result.
      v.addElement(readValue(stream));
    }

    b = new byte[v.size()][];
    v.copyInto(b);

    return b;
  }

  /**
   * Read an IData string from the stream.
   */
  private String readString(byte[] data)
  {
    // A null block stands for a null String; other bytes are decoded with the default charset,
    // matching getBytes() in doEncode(String).
    if (data == null)
      return null;

    return new String(data);
  }

  /**
   * Read an IData array from the stream.
   */
  private String[] readStringArray(byte[] data)
    throws IOException
  {
    if (data == null)
      return null;

    // The outer block holds a sequence of element blocks, so "1\0a-\0" splits into the bytes of
    // "a" and null, giving the array {"a", null}.
    byte[][] b = readArray(data);
    String[] s = new String[b.length];

    for (int i = 0; i < b.length; i++)
      s[i] = readString(b[i]);

    return s;
  }

  // -----------------------------------------------------------
  // Read an IData value as a Values.
  //------------------------------------------------------------
  private Values readValues(InputStream stream)
    throws IOException
  {
    byte[] value;

    // The pushback lets the method peek for end of stream: if nothing follows, an empty Values is
    // returned; otherwise the byte is put back so readLength sees the whole length field.
    PushbackInputStream in = new PushbackInputStream(stream);
    int first = in.read();

    if (first == -1)
      return new Values();

    in.unread(first);
    value = readValue(in);

    return readValues(value);
  }

  /**
   * Parses the body of a map block, entry by entry, until the byte array is used up.
   */
  private Values readValues(byte[] value)
    throws IOException
  {
    Values values = new Values();

    // Checked before the loop because a null block means the map itself was null, and
    // ByteArrayInputStream needs an actual array to wrap.
    if (value == null)
      return null;

    if (value == null)
      return null;

    ByteArrayInputStream bi = new ByteArrayInputStream(value);

    while (bi.available() > 0)
      {
        // Read key name
        String name = readName(bi);

        // Read IData type
        byte[] type = new byte[2];
        // The type code is two bytes followed by the NUL that writeName appended, which the next
        // read discards.
        type[0] = (byte) bi.read();
        type[1] = (byte) bi.read();
        bi.read(); //eat null
        byte[] data = readValue(bi);

        // Only the first character selects the Java type; for 's' and 'r' the second gives the
        // array depth, and any other second character falls through to break, so the entry is
        // dropped.
        switch (type[0])
          {
            // IData String or String Array
            case 's' :
              if (type[1] == '0')
                {
                  // IData String
                  values.put(name, readString(data));
                }
              else if (type[1] == '1')
                {
                  // IData String Array
                  values.put(name, readStringArray(data));
                }
              else if (type[1] == '2')
                {
                  // IData String 2D Array
                  byte[][] b;
                  String[][] s;

                  // Each row is itself an array block decoded by readStringArray, so a null row
                  // stays null.
                  b = readArray(data);
                  s = new String[b.length][];

                  for (int i = 0; i < b.length; i++)
                    {
                      s[i] = readStringArray(b[i]);
                    }
                  values.put(name, s);
                }
              break;
            // IData object (Values) or object array (Values[])
            case 'r' :
              // readValues(byte[]) returns null for "-\0", so a null nested map round-trips as
              // null.
              if (type[1] == '0')
                {
                  // IData Object
                  values.put(name, readValues(data));
                }
              else if (type[1] == '1')
                {
                  // IData Array
                  // Read in array of objects
                  List v = new List();
                  // The "r1" block holds back-to-back map blocks; each readValues(bis) call
                  // consumes exactly one, because the byte it pushes back is re-read by readLength
                  // within the same call.
                  ByteArrayInputStream bis = new ByteArrayInputStream(data);

                  // Build Array
                  while (bis.available() > 0) {
                    v.addElement(readValues(bis));
                  }

                  Values[] s = new Values[v.size()];
                  v.copyInto(s);
                  values.put(name, s);
                }
              break;
            case 'I' :
              // The text comes from toString() in doEncode(Values), so these constructors parse
              // what the encoder wrote, e.g. "42" back to an Integer.
              values.put(name, new Integer(readString(data)));
              break;
            case 'L' :
              values.put(name, new Long(readString(data)));
              break;
            case 'F' :
              values.put(name, new Float(readString(data)));
              break;
            case 'D' :
              values.put(name, new Double(readString(data)));
              break;
            case 'd' :
              // the encoder writes Date.toString(), whose zone may be any name
              try
                {
                  // Locale.US keeps the English day and month abbreviations written by toString()
                  // parseable whatever the default locale is; fractions of a second are not
                  // carried, since toString() omits them.
                  values.put(name, new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US).parse(readString(data)));
                }
              catch (ParseException pe)
                {
                  // Text that does not match the pattern is reported as IllegalArgumentException
                  // carrying the parse message, not as an IOException.
                  throw new IllegalArgumentException(pe.getMessage());
                }
              break;
            default :
              // Any first character other than s, r, I, L, F, D and d aborts decoding of the whole
              // stream.
              throw new InvalidDatatypeException(
                CoderExceptionBundle.class,
                CoderExceptionBundle.IDATAXMLCODER_DECODING_2,
                "",
                new String(type));
          }
      }

    return values;
  }

  // -----------------------------------------------------------
  // Read an IData EOS delimitied key name
  //------------------------------------------------------------
  private String readName(InputStream stream)
    throws IOException
  {
    // The NUL terminator is consumed but not returned; if the stream ends first, whatever was read
    // so far becomes the name.
    return new String(getTermBlock(stream, 0));
  }

  // -----------------------------------------------------------
  // Read an IData EOD delimitied key length.
  //------------------------------------------------------------
  private int readLength(InputStream stream)
    throws IOException
  {
    // Length fields are ASCII digits ending in NUL; a leading "-" marks null, and any other
    // non-numeric text makes Integer.parseInt throw NumberFormatException.
    byte[] b = getTermBlock(stream, 0);

    if (b[0] == '-')
      return -1;

    return Integer.parseInt(new String(b));
  }

  private byte[] readHeader(InputStream stream)
    throws IOException
  {
    int hlen;

    // Both header fields use the same NUL-terminated number format as value lengths; the block
    // they announce is read and returned, and decode does not use it.
    version = readLength(stream);
    hlen = readLength(stream);
    return getLenBlock(stream, hlen);
  }

  // ------------------------------------------------------
  // Read until the terminating character.
  // ------------------------------------------------------
  private byte[] getTermBlock(InputStream in, int termChar)
    throws IOException
  {
    byte buf[] = new byte[128];
    int room = buf.length;
    int offset = 0;
    int c;
    byte lineBuffer[] = buf;
    int numRead = 0;

    // Reads byte by byte until termChar or end of stream, growing the buffer in steps of 128
    // bytes.
    while ((c = in.read()) != -1 && c != termChar) {
      --room;
      // room goes negative only on the 129th byte; the new buffer is offset+128 = 256 long, and
      // room restarts at 256-128-1 = 127 because this byte is about to take one slot.
      if (room < 0) {
        buf = new byte[offset + 128];
        room = buf.length - offset - 1;
        System.arraycopy(lineBuffer, 0, buf, 0, offset);
        lineBuffer = buf;
      }
      buf[offset++] = (byte) c;
    }
    
    // Trims the buffer to the bytes actually stored, so an immediate terminator yields an empty
    // array.
    byte[] ret = new byte[offset];
    System.arraycopy(buf, 0, ret, 0, offset);
    return ret;
  }

  private byte[] getLenBlock(InputStream in, int length)
    throws IOException
  {
    // A "-" in a header length parses to -1 and is rejected here, because a null block has no
    // meaning in that position.
    if (length < 0)
      throw new IOException("Invalid block length: " + length);

    // Reads at most 8192 bytes per call and loops because read may return fewer bytes than
    // requested; with full reads, a length of 20000 takes 8192, 8192 and 3616 bytes, and a length
    // of 0 skips the loop and returns an empty array.
    int chunkSize = Math.min(length, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int total = length;
    while (total > 0) {
      int n = in.read(chunk, 0, Math.min(total, chunk.length));
      // A stream that ends before the announced length throws EOFException instead of returning a
      // short block.
      if (n < 0)
        throw new EOFException();
      out.write(chunk, 0, n);
      total -= n;
    }
    return out.toByteArray();
  }

}
