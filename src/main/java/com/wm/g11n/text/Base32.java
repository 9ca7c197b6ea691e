/*
 * Converts bytes to and from base32 text by moving bits through an int buffer, five bits per
 * character on the way out and eight per byte on the way back. Decoding rejects text that no byte
 * array could have produced.
 */
package com.wm.g11n.text;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ResourceBundle;

/**
 * The base32 used by the RACE and LACE coders: alphabet a-z2-7, five bits a character from the
 * most significant bit on, no padding. Decoding ignores case.
 */
public class Base32 {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz234567";

    private static final ResourceBundle ms_Res = ResourceBundle.getBundle("com.wm.g11n.resources.Base32Messages");

    public static String encode(byte[] p_data) {
        StringBuffer sb = new StringBuffer();
        int buffer = 0, bits = 0;
        for (int i = 0; i < p_data.length; i++) {
            // Only the low bits of the buffer are read, always masked, so older bits shifting off
            // the top of the int do no harm. Example: the single byte 0xFF emits index 31 ('7')
            // and then 28 ('4') for its last three bits padded with two zeros, giving "74".
            buffer = (buffer << 8) | (p_data[i] & 0xFF);
            bits += 8;
            while (bits >= 5) {
                sb.append(ALPHABET.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0)
            sb.append(ALPHABET.charAt((buffer << (5 - bits)) & 31));
        return sb.toString();
    }

    public static byte[] decode(String p_value) throws ParseException {
        // Whole bytes give lengths whose remainder mod 8 is 0, 2, 4, 5 or 7; 1, 3 and 6 can never
        // occur.
        int rest = p_value.length() % 8;
        if (rest == 1 || rest == 3 || rest == 6)
            throw new ParseException(ms_Res.getString("errorCanonicalLength"), p_value.length());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0, bits = 0;
        for (int i = 0; i < p_value.length(); i++) {
            int v = ALPHABET.indexOf(Character.toLowerCase(p_value.charAt(i)));
            if (v < 0)
                throw new ParseException(ms_Res.getString("errorInvalidChar"), i);
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xFF);
                bits -= 8;
            }
        }
        // The padding bits must be zero: "74" leaves 00 and decodes to 0xFF, while "75" leaves 01
        // and is rejected.
        if ((buffer & ((1 << bits) - 1)) != 0)
            throw new ParseException(ms_Res.getString("errorCanonicalEnd"), p_value.length());
        return out.toByteArray();
    }
}
