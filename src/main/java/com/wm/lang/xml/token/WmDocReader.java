package com.wm.lang.xml.token;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * A Reader over the bytes of an XML or HTML document. The encoding is the
 * given one, else the one found from the byte order mark, the XML
 * declaration or the HTML meta charset; it is chosen on the first read.
 */
public class WmDocReader extends Reader
{
    /**
     * This is both the buffer size and the mark limit, so reset always succeeds after sniffing. An
     * encoding named more than 4096 bytes in is not found.
     */
    static final int SNIFF_SIZE = 4096;

    /** 0 = undecided, 1 = XML, 2 = HTML */
    int syntax;
    String url;
    String encoding;
    boolean transcoding = true;
    BufferedInputStream in;
    Reader reader;

    /**
     * A syntax of 0 leaves the choice of XML or HTML to whether the bytes start with an XML
     * declaration.
     */
    WmDocReader(InputStream in, String url, String enc, int syntax)
    {
        this.in = new BufferedInputStream(in, SNIFF_SIZE);
        this.url = url;
        this.encoding = enc;
        this.syntax = syntax;
    }

    public static WmDocReader create(InputStream in, String url) throws IOException
    {
        return new WmDocReader(in, url, null, 0);
    }

    public static WmDocReader create(InputStream in, String url, String enc) throws IOException
    {
        return new WmDocReader(in, url, enc, 0);
    }

    public static WmDocReader create(InputStream in, String url, boolean isXmlElseHtml) throws IOException
    {
        return new WmDocReader(in, url, null, isXmlElseHtml ? 1 : 2);
    }

    public static WmDocReader create(InputStream in, String url, String enc, boolean isXmlElseHtml) throws IOException
    {
        return new WmDocReader(in, url, enc, isXmlElseHtml ? 1 : 2);
    }

    /**
     * With true (the default), a reader without a given encoding looks for
     * one in the document; with false it reads UTF-8.
     */
    public void allowTranscoding(boolean allow)
    {
        // This only takes effect before the first read, because open reads the flag once.
        transcoding = allow;
    }

    public String getBaseStreamUrl()
    {
        return url;
    }

    /** The encoding in use, once the first character has been read. */
    public String getEncoding()
    {
        return encoding;
    }

    public int read(char[] cbuf, int off, int len) throws IOException
    {
        // The encoding is fixed here on the first read, so getEncoding before that returns only
        // the given encoding, which may be null.
        if (reader == null)
            open();
        return reader.read(cbuf, off, len);
    }

    public void close() throws IOException
    {
        // Before the first read there is no decoder yet, so close the byte stream itself.
        if (reader != null)
            reader.close();
        else
            in.close();
    }

    void open() throws IOException
    {
        in.mark(SNIFF_SIZE);
        byte[] head = new byte[SNIFF_SIZE];
        int len = 0, n;
        // A single read may return fewer bytes, so loop until end of stream or SNIFF_SIZE bytes.
        // Empty input leaves len at 0.
        while (len < head.length && (n = in.read(head, len, head.length - len)) > 0)
            len += n;
        // Put the sniffed bytes back so the decoder reads them again.
        in.reset();

        // A missing byte reads as -1, so input shorter than a mark never matches one.
        int b0 = len > 0 ? head[0] & 0xff : -1;
        int b1 = len > 1 ? head[1] & 0xff : -1;
        int b2 = len > 2 ? head[2] & 0xff : -1;
        int bom = 0;
        String found = null;
        if (b0 == 0xef && b1 == 0xbb && b2 == 0xbf) {
            found = "UTF-8";
            bom = 3;
        }
        else if (b0 == 0xfe && b1 == 0xff)
            found = "UTF-16";
        else if (b0 == 0xff && b1 == 0xfe)
            found = "UTF-16";
        else if (b0 == 0 && b1 == '<')
            found = "UTF-16BE";
        else if (b0 == '<' && b1 == 0)
            found = "UTF-16LE";

        String enc = encoding;
        // A given encoding always wins. A found or declared one is used only while transcoding.
        if (enc == null && transcoding) {
            enc = found;
            if (enc == null) {
                String declared = scan(head, len);
                // A declared name the runtime cannot decode is ignored, so it cannot make
                // InputStreamReader fail.
                if (declared != null && declared.length() > 0 && Charset.isSupported(declared))
                    enc = declared;
            }
        }
        // The fallback is ISO-8859-1 for HTML, or for undecided text without an XML declaration,
        // while transcoding; otherwise it is UTF-8.
        if (enc == null)
            enc = (syntax == 2 || (syntax == 0 && !startsWithXmlDecl(head, len))) && transcoding ? "ISO-8859-1" : "UTF-8";
        // a UTF-8 decoder keeps the byte order mark; skip it
        if (bom > 0 && Charset.isSupported(enc) && Charset.forName(enc).name().equals("UTF-8"))
            in.skip(bom);
        encoding = enc;
        reader = new InputStreamReader(in, enc);
    }

    static boolean startsWithXmlDecl(byte[] head, int len)
    {
        // OR-ing with 0x20 folds ASCII upper case to lower case, so "<?XML" also counts.
        return len >= 5 && head[0] == '<' && head[1] == '?' && (head[2] | 0x20) == 'x'
            && (head[3] | 0x20) == 'm' && (head[4] | 0x20) == 'l';
    }

    /**
     * Looks for an encoding in the declaration (XML) or the meta tags (HTML).
     */
    String scan(byte[] head, int len)
    {
        boolean xml = syntax == 1 || (syntax == 0 && startsWithXmlDecl(head, len));
        if (xml) {
            WmDocReaderXmlScanner s = new WmDocReaderXmlScanner();
            for (int i = 0; i < len; i++) {
                // Bytes are fed as ISO-8859-1 characters, which is enough because the markup
                // searched for is ASCII.
                String r = s.process((char) (head[i] & 0xff));
                // A non-null result ends the scan. An empty result means none, which open rejects
                // by its length check.
                if (r != null)
                    return r;
            }
        }
        else {
            WmDocReaderHtmlScanner s = new WmDocReaderHtmlScanner();
            for (int i = 0; i < len; i++) {
                String r = s.process((char) (head[i] & 0xff));
                if (r != null)
                    return r;
            }
        }
        return null;
    }
}
