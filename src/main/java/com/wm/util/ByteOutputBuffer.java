/*
 * Byte buffer whose write methods check a closed flag first and throw a LocalizedRuntimeException
 * once close has run. Reading out the held bytes stays possible.
 */
package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A growing byte buffer to write into; once closed, further writes fail.
 */
public class ByteOutputBuffer extends ByteArrayOutputStream
{
    private boolean closed;

    public ByteOutputBuffer()
    {
        super();
    }

    public synchronized void write(int b)
    {
        check();
        super.write(b);
    }

    public synchronized void write(byte[] b, int off, int len)
    {
        check();
        super.write(b, off, len);
    }

    public void close() throws IOException
    {
        // Only sets the flag; the bytes stay, and writeToStream still copies them after closing.
        closed = true;
    }

    /** Writes the bytes held to out. */
    public synchronized void writeToStream(OutputStream out) throws IOException
    {
        // buf and count are the inherited ByteArrayOutputStream storage and fill level; only the
        // first count bytes are data.
        out.write(buf, 0, count);
    }

    private void check()
    {
        if (closed)
            throw new LocalizedRuntimeException(UtilExceptionBundle.class,
                UtilExceptionBundle.BYTEOUTPUTBUFFER_IO, "");
    }
}
