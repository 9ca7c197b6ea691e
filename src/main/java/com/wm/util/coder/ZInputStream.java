/*
 * Inflates zlib data taken from the stream below one buffer at a time, and lets the reader stop at
 * the end of the compressed data and go on reading the stream below from there. read feeds buf to
 * the inflater whenever it needs input. end drains what is left, then either finishes a
 * BlockInputStream below or, when the stream below supports mark, rewinds it and reads again only
 * the bytes the inflater used, so bytes after the compressed data stay unread.
 */
package com.wm.util.coder;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads zlib-compressed data from the stream below. end() skips to the end of the compressed
 * data (and of a block stream below), so the reader can go on uncompressed.
 */
public class ZInputStream extends FilterInputStream
{
    private final Inflater inflater = new Inflater();
    private final byte[] buf = new byte[4096];
    private boolean ended;
    /**
     * Count of bytes last handed to the inflater; end() sets it against getRemaining to find how
     * many of them belonged to the compressed data.
     */
    private int lastRead;

    public ZInputStream(InputStream in)
    {
        super(in);
    }

    public int read() throws IOException
    {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : (b[0] & 0xff);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
            return 0;
        try
        {
            while (true)
            {
                int n = inflater.inflate(b, off, len);
                if (n > 0)
                    return n;
                // A preset dictionary is never supplied, so needing one ends the data like
                // finishing does.
                if (inflater.finished() || inflater.needsDictionary())
                    return -1;
                if (inflater.needsInput())
                {
                    // Without a block stream, bytes read past the compressed data must be given
                    // back: with mark they are undone in end(); without mark, input is read one
                    // byte at a time so nothing past the end is taken.
                    boolean exact = !(in instanceof BlockInputStream);
                    if (exact && in.markSupported())
                        in.mark(buf.length);
                    int r = in.read(buf, 0, exact && !in.markSupported() ? 1 : buf.length);
                    // The stream below ending before the inflater finishes is an error, not the
                    // end of the data.
                    if (r <= 0)
                        throw new EOFException("compressed data ends early");
                    lastRead = r;
                    inflater.setInput(buf, 0, r);
                }
            }
        }
        catch (DataFormatException e)
        {
            throw new IOException(e.toString());
        }
    }

    public long skip(long n) throws IOException
    {
        long left = n;
        byte[] b = new byte[512];
        while (left > 0)
        {
            int r = read(b, 0, (int) Math.min(b.length, left));
            if (r < 0)
                break;
            left -= r;
        }
        return n - left;
    }

    public int available() throws IOException
    {
        // One only says more may follow, not how many bytes.
        return inflater.finished() ? 0 : 1;
    }

    public boolean markSupported()
    {
        return false;
    }

    public void end() throws IOException
    {
        if (ended)
            return;
        ended = true;
        while (skip(buf.length) > 0)
        {
        }
        // Bytes of the last input the inflater did not use; with lastRead 100 and rest 30, 70
        // belonged to the data, so after reset 70 are read again and the next read starts at the
        // 71st.
        int rest = inflater.getRemaining();
        inflater.end();
        if (in instanceof BlockInputStream)
            ((BlockInputStream) in).finish();
        else if (rest > 0 && in.markSupported())
        {
            in.reset();
            int left = lastRead - rest;
            while (left > 0)
            {
                int r = in.read(buf, 0, left);
                if (r <= 0)
                    break;
                left -= r;
            }
        }
    }

    public void close() throws IOException
    {
        end();
        in.close();
    }
}
