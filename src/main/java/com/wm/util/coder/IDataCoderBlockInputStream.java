/*
 * Decodes block-framed input: each block is a big-endian two-byte length and then that many bytes,
 * and a block of length zero ends the data. fill reads one block into a reusable buffer, the
 * constructor calls it once so the first block is ready, and the read methods take bytes from the
 * buffer and call fill again when it is empty. After the end block, done stays true and reads give
 * -1. finish consumes everything up to the end block; closing leaves the wrapped stream open.
 */
package com.wm.util.coder;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class for decoding data in a block from a provided input stream
 */

class IDataCoderBlockInputStream extends InputStream 
{
    byte[] buf;
    int pos;
    int buflen;
    InputStream is;
    boolean done;

    public IDataCoderBlockInputStream(InputStream is) throws IOException 
    {
        this.is = is;
        done = false;
        fill();
    }

    /**
     * Counts only the bytes left in the current block, not those in blocks not yet read.
     */
    public int available() throws IOException
    {
        return buflen-pos;
    }

    public void close() throws IOException
    {
    }

    public synchronized void mark(int i)
    {
    }

    public synchronized void reset()
    {
    }

    public boolean markSupported()
    {
        return false;
    }

    public int read() throws IOException
    {
        if (done)
            return -1;

        if (pos < buflen)
            return buf[pos++] & 0xff;
        else if (fill())
            return buf[pos++] & 0xff;
        else
            return -1;
    }

    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException 
    {
        if (done)
            return -1;

        int olen = len;

        do 
        {
            if (len <= buflen - pos) 
            {
                // can copy all into output buffer			
                if (len > 0) 
                {
                    System.arraycopy(buf, pos, b, off, len);
                    pos += len;
                }
                return olen;
            }
            else 
            {
                // copy what is available decrement len and offset
                int avail = buflen - pos;
                System.arraycopy(buf, pos, b, off, avail);
                len -= avail;
                off += avail; 
            }
        } while(fill());
			
        return olen - len;
    }

    public int skip(int len) throws IOException 
    {
        // Skips at most to the end of one block, so a request of 100 with 30 bytes left returns
        // 30.
        if (pos < buflen || fill()) 
        {
            if (pos < buflen) 
            {
                int min = Math.min(buflen - pos, len);
                pos += min;
                return min;
            }
        }
        return 0;
    }

    public void finish() throws IOException
    {
        // eat the rest of the stream
        while(!done)
            read();
    }
	
    // reads the next block into the buffer
    private boolean fill() throws IOException 
    {
        if (done)
            return false;
		
        // blk is big endian
        int hi = is.read();
        int lo = is.read();
        if (hi < 0 || lo < 0)
            throw new EOFException("unexpected end of block stream");
        int len = ((hi & 0xff) << 8) | (lo & 0xff);
        // The buffer only grows; a shorter block reuses the larger array and buflen records how
        // much is valid.
        if (buf == null || len > buf.length)
            buf = new byte[len];
        if (len == 0) 
        {
            done = true;
            buflen = 0;
            pos = 0;
            // at eof
            return false;
        }

        buflen = len;

        // fill buffer
        while(len > 0)
        {
            // A read may return fewer bytes than asked, so this loops until the whole block is in.
            int n = is.read(buf, buflen-len, len);
            if (n < 0)
                throw new EOFException("unexpected end of block data");
            len -= n;
        }
						
        pos = 0;
        return true;
    }
}
