package com.wm.net.mime;

import iaik.security.smime.Canonicalizer;
import iaik.utils.LineInputStream;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts line endings to CRLF for S/MIME signing, except for content whose transfer encoding
 * contains "binary".
 */
public class SMimeCanonicalizer implements Canonicalizer {

        /** Canonicalize a given OutputStream; type information is given
          * as parameter.
          *
          * @param os OutputStream for the data which should be
          *                 canonicalized.
          * @param type Content type like "multipart/mixed"
          * @param encoding The transfer encoding; binary data is not
          *           canonicalized.
          * @return Canonicalizing OutputStream
          */
        public OutputStream canonicalizeOutputStream
         (OutputStream os, String type, String encoding)
         {
         // The check is a substring test, so any encoding name containing "binary" skips
         // canonicalization.
         if(encoding != null && encoding.indexOf("binary") != -1 )
            return os;
         else
            return new CanonicalizeOutputStream(this, os);
         }

        /** Canonicalize a given InputStream.
          *
          * @param is InputStream for the data which should be
          *                 canonicalized.
          * @param boundary The boundary whose closing line ends the data.
          * @return Canonicalizing InputStream
          */
        public InputStream canonicalizeInputStream
         (LineInputStream is, String boundary)
        {
        return new CanonicalizeInputStream(this,
         new SMimeLineInputStream(is), boundary);
        }

        /** canonicalize an given OutputStream.
          *
          */
        static class CanonicalizeOutputStream
	extends FilterOutputStream
	{
        /**
         * skipLf is true when a CR has already been written as CRLF, so an LF that follows it has
         * to be dropped and not written a second time.
         */
        private boolean skipLf;
        private int lastByte;

        public void write(byte b[], int off, int len) throws IOException
          {
            int start = 0, pos;
            for (pos = 0; pos < len; pos++) {
                byte c = b[off + pos];
                if (c == '\n') {
                    // A LF at the start of this buffer that completes a CR from the end of the
                    // previous write was already emitted, so it is skipped.
                    if (pos == 0 && lastByte == '\n' && skipLf) {
                        start++;
                        skipLf = false;
                    } else {
                        skipLf = false;
                        if (pos > 0) {
                            lastByte = b[off + pos - 1];
                        }
                        // A bare LF becomes CRLF. Example: "a\nb" is written as "a\r\nb".
                        if (lastByte != '\r') {
                            out.write(b, off + start, pos - start);
                            out.write('\r');
                            start = pos;
                        }
                    }
                } else if (c == '\r') {
                    skipLf = false;
                    out.write(b, off + start, pos - start);
                    out.write('\r');
                    lastByte = '\n';
                    // The byte after the CR is checked: if it is LF, that LF is passed through by
                    // the next flush. If this CR ends the buffer, the LF is written now and skipLf
                    // is set.
                    pos++;
                    boolean cr = false;
                    if (pos < len) {
                        byte e = b[off + pos];
                        cr = (e != '\n');
                    } else {
                        skipLf = true;
                    }
                    if (skipLf) {
                        out.write('\n');
                    } else if (cr) {
                        out.write('\n');
                        // pos is stepped back so that the loop's pos++ lands on the byte after the
                        // bare CR, which was already emitted as CRLF.
                        pos--;
                    }
                    start = pos + (cr ? 1 : 0);
                    continue;
                } else {
                    skipLf = false;
                }
            }
            // Flushes whatever follows the last line ending handled above.
            out.write(b, off + start, len - start);
            if (!skipLf && len > 0) {
                lastByte = b[off + len - 1];
            }
        }

        public void write (int b) throws IOException
          {
            // A LF directly after a written CR or CRLF is dropped; any other LF gets a CR written
            // before it.
            if (b == '\n') {
                if (skipLf) {
                    skipLf = false;
                } else if (lastByte != '\r') {
                    out.write('\r');
                    out.write(b);
                    lastByte = b;
                }
            } else {
                skipLf = false;
                out.write(b);
                // Every CR is written as CRLF at once, and skipLf then swallows a following LF.
                if (b == '\r') {
                    out.write('\n');
                    skipLf = true;
                    lastByte = '\n';
                } else {
                    lastByte = b;
                }
            }
            return;
          }

	private final SMimeCanonicalizer owner;

        /** 
         * Constructor.
         * <p>Creates a new canonicalizing <code>OutputStream</code>,</p>
         * @param os the output stream.
         */
        CanonicalizeOutputStream (SMimeCanonicalizer owner, OutputStream os) {
          super(os);
	  this.owner = owner;
          skipLf = false;
        }

        } // of class CanonicalizeOutputStream

        /** Canonicalized an given InputStream.
          *
          */
        static class CanonicalizeInputStream
	extends FilterInputStream
	{

        /** A constant for a two byte array with only the cr/lf characters in it.*/
        private final byte[] crlf;

        /** The length of available bytes in the buffer. */
        private int count;

        /** The position of the next byte in the buffer. */
        private int pos;
        /** The buffer.*/
        private byte[] buffer;
        /** Are we currently processing header data?*/
        private boolean inHeaders;
        /** Are we currently processing a boundary line?*/
        private boolean atBoundary;
        /** Are we processing the first line?*/
         private boolean firstLine;
        /** Have we reached the end of all the data to be processed?*/
        private boolean eof;

        /** The actual line delimiter that is processed at the moment. */
        private byte[] lineDelimiter;

        /** A prefix of each boundary that is found that can be used for an easy
         * check if we are processing a boundary line.
         */
        private String boundaryPrefix;

        /** The line that marks the end of the input. */
        private String endMarker;


	private final SMimeCanonicalizer owner;

        /**
         * Reads canonicalized data, fetching one more input line whenever
         * the buffer is empty.
         */
        public int read(byte buffer[], int offset, int length)   throws IOException {
            // Each refill reads exactly one line, puts the delimiter of the previous line in front
            // of it, and returns bytes from that buffer until it is used up.
            try {
                // Do we need to get more data?
                if (count <= 0) {
                    // Once the end was reached, stay at EOF.
                    if (eof) {
                        return -1;
                    }

                    String line;

                    line = ((SMimeLineInputStream)in).readLine();
                    // The line equal to "--" plus the boundary given to the constructor ends the
                    // data, and that marker line is not returned.
                    if (line == null || line.equals(endMarker)) {
                        this.eof = true;
                        this.inHeaders = false;
                        this.atBoundary = true;
                        return -1;
                    }
                    if (boundaryPrefix != null && ! inHeaders && line.startsWith(boundaryPrefix))
                        this.atBoundary = true;
                    // e.g.
                    // Content-Type: multipart/mixed; boundary="gc0p4Jq0M2Yt08jU534c0p"
                    String lookfor = "boundary=";
                    String lowerCaseLine = line.toLowerCase();
                    if (lowerCaseLine.indexOf(lookfor) != -1) {
                        // A line that declares a boundary sets the prefix that later boundary
                        // lines are checked against; its value is parsed by parseBoundary.
                        this.boundaryPrefix = parseBoundary(line);
                        } else
                            inHeaders = true;
                        // the delimiter of the previous line is sent before this line
                        if (!firstLine) {
                            // Delimiters are written one line late, so the line just before the
                            // end marker gets no delimiter in the output.
                            append(lineDelimiter);
                        }
                        firstLine = false;
                        append(((LineInputStream) in).getBuffer());
                        if (atBoundary) {
                        // from a boundary line to the end of its headers,
                        // lines end with CRLF
                        lineDelimiter = crlf;
                        } else
                        // otherwise keep the delimiter the input used
                        lineDelimiter = ((SMimeLineInputStream)in).getLineDelimiter();

                        // an empty line ends the headers
                        if (inHeaders && line.length() == 0) {
                              // An empty line ends a header block, and normal delimiter handling
                              // starts again.
                              inHeaders = false;
                              atBoundary = false;
                        }
                    }


                } catch (IOException e) {
                           e.printStackTrace();
                           throw e;
                }  // of try/catch
            // return the number of bytes we can actually copy over.
            int stop = (count <= length) ? count : length;
            // length is not checked against the space left in the caller's array; the read returns
            // at most count bytes.
            System.arraycopy(this.buffer, pos, buffer, offset, stop);
            count -= stop;
            pos += stop;
            return stop;
        }


    /**
     * helper to extract boundary
     * whithout quote
     * @param line containing boundary (headers)
     * @return boundary identifier
     */
    private String parseBoundary(String line) {
            // 9 is the length of "boundary=". Parameters that follow the boundary on the same line
            // are not removed.
            int bpos = line.toLowerCase().indexOf("boundary=") + 9;
            String lastBit = line.substring(bpos).trim();
            if (lastBit.startsWith("\"") && lastBit.endsWith("\"")) {
                    lastBit = lastBit.substring(1, lastBit.length() - 1);
            }
            // Example: boundary="abc" gives the prefix "--abc".
            return "--" + lastBit;
    }

    /**
     * Appends bytes to the buffer, growing it when needed.
     */
    private void append(byte [] buf) {
            // Once the buffer is empty, writing starts again from index 0 to reuse the space.
            if (count == 0)
                    pos = 0;
            int nlen = buf.length;
            if (pos + count + nlen > this.buffer.length) {
                    // realloc buffer
                    byte [] tmpBuf = new byte [(this.buffer.length + nlen) * 2];
                    System.arraycopy(buffer, pos, tmpBuf, pos, count);
                    buffer = tmpBuf;
            }
            int offset = pos+count;
            System.arraycopy(buf, 0, buffer, offset, nlen);
            count += nlen;
    }




    /** 
     * Constructor.
     * <p>Creates a new canonicalizing <code>InputStream</code>,</p>
     * where only CR and LF are modified. Note that the <code>in</code>
     * parameter has to be an <code>SMimeLineInputStream</code>
     * in order to allow for matching on lines.
     */
    public CanonicalizeInputStream(SMimeCanonicalizer owner, LineInputStream in, String aboundary) {
            super(in);
            this.owner = owner;
            crlf = new byte[] { '\r', '\n' };
            firstLine = true;
            // Data starts as if at a boundary, so lines end with CRLF until the first empty header
            // line.
            atBoundary = true;
            inHeaders = false;
            buffer = new byte[1024];
            lineDelimiter = crlf;
            endMarker = "--" + aboundary;
    }


     } // of class CanonicalizeInputStream

}
