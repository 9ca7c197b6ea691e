package com.wm.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding (RFC 2045 alphabet) of bytes and strings.
 */
public class Base64
{
    public static byte[] encode(byte[] data)
    {
        return encode(data, true);
    }

    /** With lineBreaks, a line break follows every 76 characters. */
    public static byte[] encode(byte[] data, boolean lineBreaks)
    {
        // The MIME encoder ends each 76-character line with CRLF; the plain encoder writes
        // everything on one line.
        if (lineBreaks)
            return java.util.Base64.getMimeEncoder().encode(data);
        return java.util.Base64.getEncoder().encode(data);
    }

    /** Characters outside the alphabet, such as line breaks, are skipped. */
    public static byte[] decode(byte[] data)
    {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    /** Encodes the characters of s as ISO-8859-1 bytes, on one line. */
    public static String encode(String s)
    {
        // ISO-8859-1 maps chars 0..255 one to one onto bytes, so a character above 255 is sent as
        // '?'.
        return new String(encode(s.getBytes(StandardCharsets.ISO_8859_1), false), StandardCharsets.ISO_8859_1);
    }

    public static String decode(String s)
    {
        return new String(decode(s.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
    }

    public static String encodeUTF8(String s)
    {
        // Base64 output is ASCII, so reading it back as ISO-8859-1 loses nothing.
        return new String(encode(s.getBytes(StandardCharsets.UTF_8), false), StandardCharsets.ISO_8859_1);
    }

    public static String decodeUTF8(String s)
    {
        return new String(decode(s.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.UTF_8);
    }
}
