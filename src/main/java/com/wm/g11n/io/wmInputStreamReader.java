package com.wm.g11n.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * Wrapper for encoding wm-specific charsets
 *  in Reading of Strings.
 *  readField() need to be used instead of read()
 */
public class wmInputStreamReader
    extends InputStreamReader {
    /**
     * Kept alongside the superclass so readField can read raw bytes directly, bypassing the
     * reader's own decoding.
     */
    InputStream m_In;
    Charset     m_cs;
    CharsetDecoder m_Decoder;
    String      m_csName;

    /**
     * Only the charset name is known here; the Charset and decoder are built lazily by
     * loadDecoder.
     */
    public wmInputStreamReader(InputStream in) {
        super(in);
        m_In = in;
        m_csName = getEncoding();
    }

    public wmInputStreamReader(InputStream in,
                                Charset cs) {
        super(in,cs);
        m_In = in;
        m_cs = cs;
    }

    public wmInputStreamReader(InputStream in,
                               CharsetDecoder dec) {
        super(in, dec);
        m_In = in;
        m_Decoder = dec;
    }

    public wmInputStreamReader(InputStream in, String charsetName) 
        throws UnsupportedEncodingException {
        super(in, charsetName);
        m_In = in;
        m_csName = charsetName;
    }

    /**
     * Builds whatever is missing from the name, Charset or decoder given to the constructor, so
     * each constructor leaves enough to derive the rest.
     */
    protected void loadDecoder()
        throws UnsupportedEncodingException {

        if (m_cs == null && m_Decoder == null)
            m_cs = Charset.forName(m_csName);

        if (m_Decoder == null)
            m_Decoder = m_cs.newDecoder();
    }

    private int readFully(byte[] ba) throws IOException {
        int size = m_In.read(ba);
        while (size != -1 && size < ba.length) {
            int n = m_In.read(ba, size, ba.length - size);
            if (n == -1)
                break;
            size += n;
        }
        return size;
    }

    /**
     * Read a character-string of fieldlength from byte-stream
     *  into a character-array (of length) at offset into the array.
     * @return  the number of bytes read 
     * @throws  IOException 
     */
    public int readField(char cbuf[],
                            int offset,
                            int length,
                            int fieldlength)
        throws IOException {

        // set the character-array to the bounds, 
        // since we can not be sure, all characters are initialized
        // when reading.
        for (int i = offset; i < length + offset; i++) {
            // Clears length chars from offset; decoded text shorter than the field leaves the rest
            // as zero.
            cbuf[i] = 0;
        }

        loadDecoder();

        // read the number of bytes from the stream
        byte[] ba       = new byte[fieldlength];
        // Reads until fieldlength bytes arrive or the stream ends; only the bytes read
        // are decoded.
        int size        = readFully(ba);
        if (size == -1)
            //STREAM END REACHED
            throw new EOFException();

        // decode the byte-array into a character-array asuming the charset
        CharBuffer cb = m_Decoder.decode(ByteBuffer.wrap(ba, 0, size));
        // ...and store the  decoded characters in the array
        cb.get(cbuf, offset, Math.min(cb.remaining(), length));
        
        // return the byte-real-length
        return size;
    }

    /**
     * Read a character-string of fieldlength from byte-stream
     *  into a java-string.
     * @return  the decoded string
     * @throws  IOException 
     */
    public String readField(int fieldlength) throws IOException {

        // Mixing readField with inherited read calls on the same stream can lose bytes, since the
        // superclass may buffer ahead.
        loadDecoder();

        // read the number of bytes from the stream
        byte[] ba       = new byte[fieldlength];
        int size        = readFully(ba);
        if (size == -1)
            //STREAM END REACHED
            throw new EOFException();

        // decode the byte-array into a character-array asuming the charset
        CharBuffer cb = m_Decoder.decode(ByteBuffer.wrap(ba, 0, size));

        return cb.toString();
    }
}
