/*
 * Stand-in for the line reader of the commercial IAIK toolkit, which no package registry serves.
 * Reads lines ended by CRLF, LF or CR into a growing buffer.
 */
package iaik.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class LineInputStream extends FilterInputStream {

    /** The bytes of the last line read, without its delimiter. */
    protected byte[] buffer = new byte[256];
    protected int length = -1;

    public LineInputStream(InputStream in) {
        super(in);
    }

    /** The next line as ASCII text without its delimiter, or null at the end of the stream. */
    public String readLine() throws IOException {
        int n = 0;
        int c;
        while ((c = read()) != -1) {
            if (c == '\n')
                break;
            if (c == '\r') {
                int d = read();
                if (d != '\n' && d != -1) {
                    if (!(in instanceof PushbackInputStream))
                        in = new PushbackInputStream(in);
                    ((PushbackInputStream) in).unread(d);
                }
                break;
            }
            if (n == buffer.length) {
                byte[] tmp = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, tmp, 0, n);
                buffer = tmp;
            }
            buffer[n++] = (byte) c;
        }
        if (c == -1 && n == 0) {
            length = -1;
            return null;
        }
        length = n;
        return Util.toASCIIString(buffer, 0, n);
    }

    /** A copy of the last line read. */
    public byte[] getBuffer() throws IOException {
        if (length < 0)
            throw new IOException("no line read");
        byte[] out = new byte[length];
        System.arraycopy(buffer, 0, out, 0, length);
        return out;
    }
}
