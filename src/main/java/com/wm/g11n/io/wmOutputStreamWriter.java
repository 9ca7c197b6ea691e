package com.wm.g11n.io;

import com.wm.g11n.io.charset.FieldOverflowException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * Wrapper for encoding wm-specific charsets
 *  in Writing of Strings.
 */
public class wmOutputStreamWriter
 extends OutputStreamWriter {
    /**
     * Kept so writeField can write encoded bytes directly, bypassing the writer's own encoding.
     */
    OutputStream  m_Out;
    Charset       m_cs;
    CharsetEncoder m_Encoder;
    String        m_csName;

    /**
     * Creates the Charset from the name and the encoder from the Charset only when absent, so each
     * constructor's input suffices.
     */
    protected void loadEncoder() 
        throws UnsupportedEncodingException {

        if (m_cs == null && m_Encoder == null)
            m_cs = Charset.forName(m_csName);

        if (m_Encoder == null)
            m_Encoder = m_cs.newEncoder();
    }

    public wmOutputStreamWriter(OutputStream out) {
        super(out);
        m_Out = out;
        m_csName = getEncoding();
    }

    public wmOutputStreamWriter(OutputStream out, Charset cs) {
        super(out, cs);
        m_cs = cs;
        m_Out = out;
    }

    public wmOutputStreamWriter(OutputStream out, CharsetEncoder enc) {
        super(out, enc);
        m_Out = out;
        m_Encoder = enc;
    }

    public wmOutputStreamWriter(OutputStream out, String charsetName) 
        throws UnsupportedEncodingException {
        super(out, charsetName);
        m_csName = charsetName;
        m_Out = out;
    }

    public void writeField(String str,
                           int fieldlength)
        throws IOException, UnsupportedEncodingException {

      writeField(str.toCharArray(),0, str.length(), fieldlength);
    }

    public void writeField(String str,
                           int off,
                           int len,
                           int fieldlength)
        throws IOException, UnsupportedEncodingException {

      writeField(str.toCharArray(),off, len, fieldlength);
    }

    public void writeField(char[] ca,
                           int fieldlength)
        throws IOException, UnsupportedEncodingException {
      writeField( ca, 0, ca.length, fieldlength);
    }

    public void writeField(char[] ca,
                           int off,
                           int len,
                           int fieldlength) 
        throws IOException, UnsupportedEncodingException {
        // A zero-width field writes nothing; a negative width is rejected.
        if (fieldlength == 0) {
            return;
        }
        if (fieldlength < 0) {
            throw new IllegalArgumentException();
        }
        
        loadEncoder();
        // convert character-array into byte-array
        // asuming the encoding-type
        CharBuffer cb = CharBuffer.wrap(ca, off, len);
        // The field is fixed width; if the text encodes to fewer bytes, the remainder stays zero
        // and is still written, e.g. "AB" in a 5-byte single-byte field writes two bytes then
        // three zeros.
        byte[] ba = new byte[fieldlength];
        // asume that we encode 'fieldlength' bytes
        ByteBuffer bb = ByteBuffer.wrap(ba);

        // Reset is required because the encoder is reused across calls and may hold state from a
        // previous field.
        m_Encoder.reset();
        // set a flag 'isLast' to true,
        // so that the encoder knows,
        // it has to deal and finish with an unfinished encoding-string
        CoderResult cr = m_Encoder.encode(cb, bb, true);
        // closing shift sequences of stateful charsets are written by flush
        if (cr.isUnderflow()) {
            cr = m_Encoder.flush(bb);
        }
        // Overflow means the text does not fit in fieldlength bytes; nothing is written in that
        // case.
        if (cr.isOverflow()) {
            // the number of bytes needed is bigger than 'fieldlength'
            throw new FieldOverflowException();
        }
        if (cr.isError()) {
            cr.throwException();
        }
        
        // write the byte-array on the stream
        // up to the expected byte-length
        flush();
        m_Out.write(ba,0,fieldlength);
        // don't use the buffering of the underlying stream
        m_Out.flush();
    }

    /**
     *  Gives back the number of writtable bytes for the given String
     *  asuming the charset defined in the constructor.
     */
    public int calculateSize(String str)
        throws IOException, UnsupportedEncodingException {

        return calculateSize(str,0,str.length());
    }
    /**
     *  Gives back the number of writtable bytes for the given String
     *  asuming the charset defined in the constructor.
     */
    public int calculateSize(String str,int off, int len)
        throws IOException, UnsupportedEncodingException {

      // Only the range given by off and len is measured.
      return calculateSize(str.toCharArray(),off,len);
    }

    /**
     *  Writes the String in the given charset (by constructor).
     *  The size of the given String will be encoded without trailing 0,
     *   and written on the stream.
     */
    public void write(String str)
        throws IOException, UnsupportedEncodingException {

        // Sizing the field to the exact encoded length means the string is written with no
        // padding.
        writeField(str, calculateSize(str));
    }

    /**
     *  Gives back the number of writtable bytes for the given String
     *  asuming the charset defined in the constructor.
     */
    public int calculateSize(char[] ca)
        throws IOException, UnsupportedEncodingException {

        return calculateSize(ca,0,ca.length);
    }

    /**
     *  Gives back the number of writtable bytes for the given String
     *  asuming the charset defined in the constructor.
     */
    public int calculateSize(char[] ca,int off, int len)
           throws IOException, UnsupportedEncodingException {

        loadEncoder();

        CharBuffer cb = CharBuffer.wrap(ca, off, len);
        // The one-shot encode resets the shared encoder and returns a buffer whose limit is the
        // encoded byte count.
        ByteBuffer bb = m_Encoder.encode(cb);

        return bb.limit();
    }


}
