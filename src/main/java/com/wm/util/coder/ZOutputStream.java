package com.wm.util.coder;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * Writes zlib-compressed data to the stream below. end() finishes the compressed data (and a
 * block stream below) without closing the stream, so the writer can go on uncompressed.
 */
public class ZOutputStream extends FilterOutputStream
{
    private final Deflater deflater = new Deflater();
    private final byte[] buf = new byte[4096];
    private boolean ended;

    public ZOutputStream(OutputStream out)
    {
        super(out);
    }

    public void write(int b) throws IOException
    {
        write(new byte[] {(byte) b}, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        // Writing after end() would follow the trailer, so it is refused.
        if (ended)
            throw new IOException("compressed stream ended");
        deflater.setInput(b, off, len);
        // Loops until the deflater has taken in all of b.
        while (!deflater.needsInput())
            drain(Deflater.NO_FLUSH);
    }

    /**
     * Pushes what is compressed so far into the stream below, which is not flushed itself: a
     * block stream below would take that as the end of the compressed data.
     */
    public void flush() throws IOException
    {
        if (!ended)
            drain(Deflater.SYNC_FLUSH);
    }

    public void end() throws IOException
    {
        if (ended)
            return;
        ended = true;
        deflater.finish();
        // After finish, deflating gives out the rest and the trailer until finished is true.
        while (!deflater.finished())
            drain(Deflater.NO_FLUSH);
        deflater.end();
        // The stream below stays open; only a block stream is told that the compressed data ended.
        if (out instanceof BlockOutputStream)
            ((BlockOutputStream) out).finish();
        else
            out.flush();
    }

    public void close() throws IOException
    {
        end();
        out.close();
    }

    private void drain(int mode) throws IOException
    {
        int n;
        do
        {
            n = deflater.deflate(buf, 0, buf.length, mode);
            // A full buffer may mean that more output is waiting.
            if (n > 0)
                out.write(buf, 0, n);
        }
        while (n == buf.length);
    }
}
