/*
 * Holds an HTTP request header together with the request body, and writes both to an output
 * stream. When a source stream is given and the header's Content-Length parses as a non-negative
 * integer, the body is copied from that source only at write time. Otherwise the source is read
 * fully into the inherited byte buffer during construction, and Content-Length is added from the
 * buffer size at write time. The constructor picks the mode through clen, and writeToStream
 * follows it.
 */
package com.wm.net;

import com.wm.util.ByteOutputBuffer;
import com.wm.util.Streams;
import com.wm.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpPostBufferStream extends ByteOutputBuffer {
    HttpHeader header;
    InputStream is = null;
    /**
     * -1 selects buffered mode; a value of 0 or more is the declared body length and selects
     * streaming from is.
     */
    int clen = -1;

    public HttpPostBufferStream(HttpHeader header) {
        this.header = header;
    }

    public HttpPostBufferStream(HttpHeader header, InputStream is)
            throws IOException {
        this.header = header;
        String clenstr = null;

        // With no source stream, any Content-Length is cleared so that writeToStream can set it
        // from the buffered size.
        if (is == null) {
            header.clearField("Content-Length");
        }
        else {
            clenstr = this.header.getFieldValue("Content-Length");
        }
        // A parse failure clears the bad Content-Length and falls back to buffering.
        if (is != null && clenstr != null) {
            try {
                Integer clenValue = new Integer(clenstr);
                this.clen = clenValue.intValue();
            }
            catch (Exception e) {
                header.clearField("Content-Length");
                clen = -1;
            }
        }

        // Example: "Content-Length: 1200" with a stream gives clen 1200, and the stream is kept
        // unread until writeToStream. A parsed negative value such as -5 falls to the branch
        // below, which reads the whole stream now.
        if (clen >= 0) {
            this.is = is;
        }
        else if (is != null) {
            Streams.pipe(is, this);
        }
    }

    public void close()
            throws IOException {
        super.close();
    }

    public void writeToStream(OutputStream target)
            throws IOException {

        if (clen < 0) {
            // In buffered mode the length is known only here, so it is added just before the
            // header is written; for example, 300 buffered bytes give Content-Length 300.
            header.addField("Content-Length", Integer.toString(this.size()));
        }

        Strings.writeLow(target, header.toString());

        // Streaming mode copies the declared length, or less when the stream ends first.
        if (clen >= 0) {
            byte buffer[] = new byte[8192];

            int left = clen;
            while (left > 0) {
                // Each pass reads at most 8192 bytes and never more than is left, so bytes past
                // the declared length stay unread in the source.
                int bytesRead = is.read(buffer, 0, Math.min(buffer.length, left));
                if (bytesRead == -1) break;
                target.write(buffer, 0, bytesRead);
                left -= bytesRead;
            }
        }
        else if (size() > 0) {
            super.writeToStream(target);
        }
    }
}
