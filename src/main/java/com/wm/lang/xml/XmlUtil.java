/*
 * Sniffs the character encoding of an XML byte stream so the document can be decoded before
 * parsing. getEncodingSpec peeks at the first bytes and pushes them back, getEncodingJavaName maps
 * the declared name through EncodingNames and falls back to UTF8, and urlToDocument uses that
 * result to open and fully load a Document from a URL.
 */
package com.wm.lang.xml;

import com.wm.util.EncodingNames;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;

public class XmlUtil {
    /**
     * Reads up to 64 bytes in one read call and unreads them, so the caller's stream is left at
     * its start; the pushback buffer must hold at least that many bytes. Returns null on empty
     * input, a read failure or a malformed declaration.
     */
    static public String getEncodingSpec(PushbackInputStream in) {
        int len;
        byte[] ba = new byte[64];
        
        String s;
        try {
            len = in.read(ba, 0, ba.length);
            // nothing to inspect on an empty stream
            if (len <= 0) {
                return null;
            }
            in.unread(ba, 0, len);
            s = new String(ba, 0, len, "ASCII");
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        // A byte-order mark in either byte order yields "Unicode" without looking for a
        // declaration; after a one-byte read, ba[1] is still the array's zero default.
        if (((ba[0] & 0xff) == 0xff && (ba[1] & 0xff) == 0xfe) ||
            ((ba[0] & 0xff) == 0xfe && (ba[1] & 0xff) == 0xff)) {
            return "Unicode";
        }
        

        // find index of encoding name
        int i1 = s.indexOf("encoding");
        if (i1 == -1) {
            return null;
        } else {
            // find beginning delimeter; spaces may surround '='
            i1 += 8;
            while (i1 < s.length() && Character.isWhitespace(s.charAt(i1))) {
                i1++;
            }
            if (i1 >= s.length() || s.charAt(i1) != '=') {
                return null;
            }
            i1++;
            while (i1 < s.length() && Character.isWhitespace(s.charAt(i1))) {
                i1++;
            }
            if (i1 >= s.length()) {
                return null;
            }
            char quot = s.charAt(i1);
            if (quot != '"' && quot != '\'') {
                return null;
            }
            // find ending delimeter
            ++i1;
            // For encoding="EUC-JP", i1 lands on the E after the opening quote and i2 on the
            // closing quote, so the substring is EUC-JP. A name cut off by the 64-byte window has
            // no closing quote, so null is returned.
            int i2 = s.indexOf(quot, i1);
            if (i2 == -1) {
                return null;
            }

            // return encoding name
            return s.substring(i1, i2);
        }
    }


    /**
     * Takes ownership of the stream: it is wrapped with an 8192-byte pushback buffer and closed in
     * the finally block, which also closes anXmlInputStream.
     */
    static public final String getEncodingJavaName(InputStream anXmlInputStream) throws IOException {
        PushbackInputStream pushbackInputStream = null;
        String encoding =null;

        try {
            pushbackInputStream = new PushbackInputStream(anXmlInputStream,8192);
            encoding = EncodingNames.getJavaName(getEncodingSpec(pushbackInputStream));
        }
        finally {
            if ( pushbackInputStream!=null )
                pushbackInputStream.close();
        }

        return ( encoding!=null?encoding:"UTF8" );
    }


    /**
     * Load a Document from an transport specification.
     */
    static public final Document urlToDocument(String htmlOrXmlUrl) throws IOException,WMDocumentException {
        if ( htmlOrXmlUrl==null )
            throw new IllegalArgumentException();

        // The encoding check consumes and closes the first stream, so a second stream is opened
        // for the Document itself.
        String encoding = getEncodingJavaName(Document.getHostServices().getInputStream(htmlOrXmlUrl));     
        Document document = new Document(Document.getHostServices().getInputStream(htmlOrXmlUrl),htmlOrXmlUrl,encoding,true,true);
        document.completeLoad();
        return document;
    }
    
    public static void main(String[] argv) {
        String xml = "<?xml version=\"1.0\" encoding=\"EUC-JP\"?><tag1>text<\tag1>";
        byte[] ba = xml.getBytes();
        PushbackInputStream pbis = new PushbackInputStream(new ByteArrayInputStream(ba), 64);
        String result = getEncodingSpec(pbis);
        System.out.println("result=\"" + result + "\"");
    }
}
