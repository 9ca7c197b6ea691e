package com.wm.net;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class has been created to process the finer elements of HTTP request 
 * that server socket Input streams may block on.  The reading of the request 
 * may not allow the proper detection of the end of the stream to be detected.
 * This stream will only process a particular amount of bytes and then return 
 * a -1 to signal the end has been reached.
 * 
 */
public class HttpInputStream extends BufferedInputStream {

    /**
     *  last resort read limit.
     */
    int amountLeft = -1;   
    
    /**
     *  Constructor for the filter input stream. 
     *  <i>is</i> is the InputStream to use.
     * @param is the input stream to wrap
     * @param size the number of bytes available in this stream 
     */
    public HttpInputStream(InputStream is, int size) {        
        super(is);
        // A size of 0 or less leaves amountLeft at -1, so read() throws EOFException at once and
        // the array reads return -1.
        if(size > 0)
            amountLeft = size;
    }
    
    /**
     * Gets the number of bytes that may be read from this input stream.
     *
     * @return the number of bytes avalable 
     * @exception IOException failed to compute the available byte count
     */
    public int available() 
    throws IOException {
        int temp = super.available();
        // Never reports more than the bytes still allowed by the limit.
        if (amountLeft > 0)
            return Math.min(temp,amountLeft);
        return temp;
    }

    /**
     * This method puts a mark in the stream, ensuring that, even if all
     * the bytes of the expected content-length are not consumed, the mark
     * will still be valid to the input stream.  (Buffer size can not be known
     * if blocking is being used to get the end of the stream.  Since this is
     * a filtered stream the existing mechanisms of the stream are used to 
     * secure against wrong content-length values).
     * 
     * @param readLimit the max read limit of which a mark will be valid
     */
    public synchronized void mark(int readLimit) {   
        // The mark never has to cover more than the bytes still allowed, e.g. mark(20) with 5 left
        // marks with limit 5.
        if(readLimit > amountLeft)
            super.mark(amountLeft);
        else
            super.mark(readLimit);
    }

    /**
     * This will read a byte of data from this input stream. Once
     * <b>amountLeft</b> bytes have been read this method throws an
     * EOFException.
     *
     * @return the byte read
     * @exception IOException if an I/O error occurs or no bytes are left.
     */
    public int read() 
    throws IOException {
        // Past the limit the single-byte read throws EOFException instead of returning -1, so
        // byte-by-byte parsers see an exception at the end.
        if(amountLeft > 0){
            int i =  super.read();
            amountLeft--;
            return i;
        }
        else {
            throw new EOFException();           
        }
    }
      
    /**
     * Reads up to <b>b.length</b> bytes of data from this input stream into an 
     * array of bytes. This method blocks until some input is available.
     *
     * @param b the buffer into which the data is read.
     * @return the total number of bytes read into the buffer, or
     * <code>-1</code> is there is no more data because the end of
     * the stream has been reached.
     * @exception IOException if an I/O error occurs.
     */
    public int read(byte b[]) 
    throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads up to <b>length</b> bytes of data from this input stream into an 
     * array of bytes. If <b>len</b> is not zero, the method
     * blocks until some input is available; otherwise, no
     * bytes are read and <code>0</code> is returned.
     *
     * @param b the buffer into which the data is read.
     * @param offset The start offset of the data.
     * @param len The maximum number of bytes read.
     * @return the total number of bytes read into the buffer, or
     * <code>-1</code> if there is no more data because the end of
     * the stream has been reached.
     * @exception IOException if an I/O error occurs.
     */
    public int read(byte b[], int offset, int len) 
    throws IOException { 
        int i;
        if(amountLeft <= 0)
            return -1;
        // A read never crosses the limit, e.g. len 100 with 30 left asks the underlying stream for
        // only 30.
        if(amountLeft > len)
            i = super.read( b, offset, len);
        else
            i = super.read( b, offset, amountLeft);
        amountLeft -= i;
        return i;
    }

    /**
     * Skip bytes of the stream.
     *
     * @param n The number of bytes to be skipped.
     * @return the actual number of bytes skipped. 
     * @exception IOException if an I/O error occurs.
     */
    public synchronized long skip(long n) 
    throws IOException {
        // Skipping reads into a scratch buffer of at most amountLeft bytes and returns what read
        // returned, e.g. skip(10) with 4 left reads at most 4.
        int i = (int)Math.max(0, Math.min(n,amountLeft));
        byte b[]= new byte[i];
        return read(b);
    }


}
