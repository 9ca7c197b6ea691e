package com.wm.net.mime;

import iaik.utils.LineInputStream;
import iaik.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * A line reader that records which delimiter ended each line (CRLF, CR or LF) so the delimiter can
 * be reproduced or normalized.
 */
public class SMimeLineInputStream extends LineInputStream {
  
    int lineLength;
    private byte[] lineDelimiter;
    // the line buffer doubles up to MAX_BUFFER_SIZE, then grows by that amount
    int MAX_BUFFER_SIZE = 1048576;
    int GROWTH_FACTOR =   2;
    /**
     * Reads the next line as an ASCII string, or null at end of stream.
     * 
     */
    public  String readLine() throws IOException {
        // lineLength stays -1 after end of stream, which makes getBuffer throw.
        lineLength = readRawLine();
        if (lineLength == -1)
            return null;
        else {
            return Util.toASCIIString(buffer, 0, lineLength);
        }
   }
    /**
     * Returns the line delimiter that last read has used.
     * @return The last read line-delimiter. 
     */
    public byte[] getLineDelimiter() {
      return (lineDelimiter);
    }
   /**
     * Read a line into the buffer.
     */
    private int readRawLine() throws IOException {
      
        int c;

        int n = 0;

        while (true) {
                        c = read();
            if (c == -1) {
            
                if (n > 0)
                    return n;
                else
                    return -1;
            } else if (c == '\r') {
                c = read();
                // A CR at the very end of the stream also counts as CRLF.
                if (c == '\n' || c == -1)
                  lineDelimiter = new byte[] {(byte)'\r', (byte)'\n'};
                else {
                  // A CR that isn't followed by LF ends the line; the byte read ahead is pushed
                  // back so the next line begins with it.
                  if (!(in instanceof PushbackInputStream)) {
                        in = new PushbackInputStream(in);
                  }
                  ((PushbackInputStream)in).unread(c);
                  lineDelimiter = new byte[] {(byte)'\r'};
                }
                // An empty line gives 0 and not -1; only end of stream with no data gives -1.
                return n;
            } else if (c == '\n') {
              lineDelimiter = new byte[] {(byte)'\n'};
              return n;
            }
            buffer[n++] = (byte)c;
            if (n == buffer.length) {
                if (n == buffer.length) {

                    byte[] tmp = null;
                    // Growth: the buffer doubles while it is at most 1048576 bytes, then grows by
                    // 1048576 each time.
                    if (buffer.length <= MAX_BUFFER_SIZE)
                        tmp = new byte[buffer.length  * GROWTH_FACTOR];
                    else
                        tmp = new byte[buffer.length + MAX_BUFFER_SIZE];
                    System.arraycopy(buffer, 0, tmp, 0, n);
                    buffer = tmp;
                }
            }
        }
    }

    /** 
     * Get a copy of the last line read, without its delimiter.
     */
    public byte[] getBuffer()   throws IOException {

       if (lineLength < 0) {
		MimeDataException me = new MimeDataException(com.wm.net.mime.resources.MimeExceptionBundle.class, com.wm.net.mime.resources.MimeExceptionBundle.NO_DATA_BUFFER,"");
	   	throw new IOException(me.getMessage());
       } else {
        // The caller gets a copy, so later reads don't change it.
        byte[] ret = new byte[lineLength];
        System.arraycopy(buffer, 0, ret, 0, lineLength);
        return ret;
	}
    }

    /** 
     * Clear the buffer.
     */
    public void clearBuffer() {
        if (  buffer != null  && buffer.length > 4096)
        {
                // The buffer is only shrunk back to 4096 bytes when it is larger than that;
                // readRawLine writes into buffer without checking for null.
                buffer = new byte[4096];
                System.gc();
        }
    }

      
    /**
     * Creates a line reader over the given stream.
     */
    public SMimeLineInputStream(InputStream inputstream) {
        super(inputstream);
    }
}
