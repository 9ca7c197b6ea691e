package com.wm.util.coder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class for encoding data in a block to a provided output stream
 */

class BlockOutputStream extends OutputStream 
{
    /**
     * Buffers up to bsize bytes, then writes them as one block prefixed by a two-byte big-endian
     * count.
     */
    byte[] buf;
    int written, bsize;
    OutputStream os;

    public BlockOutputStream(OutputStream os) throws IOException 
    {
        this(os, 4096);
    }

    public BlockOutputStream(OutputStream os, int bsize) throws IOException 
    {
        this.os = os;
        written = 0;
        // A block's length is written in two bytes, so no block may hold more than 0xffff.
        this.bsize = Math.min(bsize, 0xffff);
        buf = new byte[this.bsize];
    }

    /**
     * Writes pending bytes as a block; with nothing pending, that block is empty, which is the end
     * mark. The underlying stream stays open.
     */
    public void close() throws IOException 
    {
        writeBuf();
    }

    /**
     * With nothing pending, no empty block is written here, since an empty block would end the
     * stream for the reader.
     */
    public void flush() throws IOException 
    {
        if (written > 0)
            writeBuf();
        else
            os.flush();
    }

    public void write(int ch) throws IOException 
    {
        buf[written++] = (byte)ch;
        if (written >= bsize) 
            writeBuf();		
    }

    public void write(byte[] b) throws IOException 
    {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException 
    {
        // With bsize 4096, 4000 bytes held and len 200: 96 bytes fill the block, which is sent,
        // and 104 bytes carry on.
        while(written + len > bsize) 
        {
            int max = bsize - written;
            System.arraycopy(b, off, buf, written, max);
            off += max;
            len -= max;
            written += max;
            writeBuf();
        }
        if (len > 0) 
        {
            System.arraycopy(b, off, buf, written, len);
            written += len;
            if (written >= bsize) 
                writeBuf();		
        }
    }

    /**
     * writes any pending bytes as a block, followed by an empty block as the EOF mark
     */
    public void finish() throws IOException 
    {
        // write the previous block
        if (written > 0) 
        {
            writeBuf();
					
            // write a (0,0) block as EOF mark
            writeBuf();
        }
        else 
        {
            // instead, write a (0,0) block as the EOF mark
            writeBuf();
        }
    }

    private void writeBuf() throws IOException
    {
        // (n>>8)&0xff,n&0xff where n is the number of buffered bytes
        os.write((written >> 8) & 0xff);
        os.write((written >> 0) & 0xff);
        if (written > 0)
            os.write(buf, 0, written);
        written = 0;
        os.flush();
    }
}
