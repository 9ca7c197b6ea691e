package com.wm.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * A class to validate if a byte[] or a file is utf8 encoded or not.
 */
public class UTF8Utility
{
    static final short KLeft1BitMask        = 0x80; //0b10000000;
    static final short KLeft2BitsMask       = 0xC0; //0b11000000;
    static final short KLeft3BitsMask       = 0xE0; //0b11100000;
    static final short KLeft4BitsMask       = 0xF0; //0b11110000;
    static final short KLeft5BitsMask       = 0xF8; //0b11111000;
    static final short KLeft6BitsMask       = 0xFC; //0b11111100;
    static final short KLeft7BitsMask       = 0xFE; //0b11111110;

    static final short K2BytesLeadByte      = 0xC0; //0b11000000;
    static final short K3BytesLeadByte      = 0xE0; //0b11100000;
    static final short K4BytesLeadByte      = 0xF0; //0b11110000;
    static final short K5BytesLeadByte      = 0xF8; //0b11111000;
    static final short K6BytesLeadByte      = 0xFC; //0b11111100;


    static final short kTrailByte           = 0x80; //0b10000000;

    private static boolean utf8_1Bytes( byte c )
    {
        // Java bytes are signed, but masking with a positive short keeps only the masked bits. So
        // 0xC3 still compares equal to 0xC0 under the three-bit mask.
        return (c & KLeft1BitMask) == 0x0;
    }
    private static boolean utf8_2Bytes( byte c )
    {
        return (c & KLeft3BitsMask) == K2BytesLeadByte;
    }
    private static boolean utf8_3Bytes( byte c )
    {
        return (c & KLeft4BitsMask) == K3BytesLeadByte;
    }
    private static boolean utf8_4Bytes( byte c )
    {
        return (c & KLeft5BitsMask) == K4BytesLeadByte;
    }
    private static boolean utf8_5Bytes( byte c )
    {
        return (c & KLeft6BitsMask) == K5BytesLeadByte;
    }
    private static boolean utf8_6Bytes( byte c )
    {
        return (c & KLeft7BitsMask) == K6BytesLeadByte;
    }

    private static boolean utf8_validateTrailByte( byte c )
    {
        return (c & KLeft2BitsMask) == kTrailByte;
    }

    public static boolean isUTF8(byte [] utf8)
    {
        if (utf8 == null) {
            return false;
        }

        // A null array gives false rather than an exception.
        return isUTF8(utf8, utf8.length);
    }

    public static boolean isUTF8(byte [] utf8, int length)
    {
        if (utf8 == null) {
            return false;
        }

        // The length is clamped to the array size, so a larger count cannot index past the end. A
        // zero or negative length skips the loop and yields true, as does an empty array.
        int len = length;
        if (len > utf8.length) {
            len = utf8.length;
        }

        int clen = 0; // char len
        // clen is always set before the loop steps, or the method returns. Each pass therefore
        // advances past one whole sequence and never stops in the middle of one.
        for (int i = 0; i < len; i+=clen) {
            if (utf8_1Bytes(utf8[i])) {
                clen = 1;
            } else if (utf8_2Bytes(utf8[i])) {
                clen = 2;
                // premature end check
                if (i + clen > len) {
                    return false;
                }
                // overlong check. the leading payload bits can't all be zero
                if ((utf8[i] & 0x1E) == 0) {
                    return false;
                }
            } else if (utf8_3Bytes(utf8[i])) {
                clen = 3;
                // premature end check
                if (i + clen > len) {
                    return false;
                }
                //UTF-16 surrogates are not legal in UTF-8
                if ( 0xed == (utf8[i] & 0xff) && 0xa0 == (utf8[i+1] & 0xa0) ) {
                    return false;
                }
                // overlong check. the leading payload bits can't all be zero
                if ( 0 == (utf8[i] & 0xF) && 0 == (utf8[i+1] & 0x20) ) {
                    return false;
                }
            } else if (utf8_4Bytes(utf8[i])) {
                clen = 4;
                // premature end check
                if (i + clen > len) {
                    return false;
                }
                // overlong check. the leading payload bits can't all be zero
                if ( 0 == (utf8[i] & 7) && 0 == (utf8[i+1] & 0x30) ) {
                    return false;
                }
            } else if (utf8_5Bytes(utf8[i])) {
                clen = 5;
                // premature end check
                if (i + clen > len) {
                    return false;
                }
                // overlong check. the leading payload bits can't all be zero
                if ( 0 == (utf8[i] & 3) && 0 == (utf8[i+1] & 0x38) ) {
                    return false;
                }
            } else if (utf8_6Bytes(utf8[i])) {
                clen = 6;
                // premature end check
                if (i + clen > len) {
                    return false;
                }
                // overlong check. the leading payload bits can't all be zero
                if ( 0 == (utf8[i] & 1) && 0 == (utf8[i+1] & 0x3E) ) {
                    return false;
                }
            } else {
                // not utf8-encoded char
                return false;
            }

            // Every byte after the lead must match 10xxxxxx. The premature end check keeps i+j
            // inside len.
            for (int j=1; j<clen; j++) {
                if (!utf8_validateTrailByte(utf8[i+j])) {
                    return false;
                }
            }
        }

        return true;
    }

    public static void main(String[] args)
    {
        String input = "/home/someuser/I18N/text";
        try {
            FileInputStream in = new FileInputStream(new File(input));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len = 80;
            byte [] buf = new byte[len];
            int read;
            // The loop stops when read() returns -1 at end of file.
            while ((read=in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
            byte [] utf8 = out.toByteArray();

            if (isUTF8(utf8)) {
                System.out.println("file " + input + " is utf8");
            } else {
                System.out.println("file " + input + " is not utf8");
            }
        } catch (Exception e) {
            System.out.println("Caught exception " + e);
        }
    }
}
