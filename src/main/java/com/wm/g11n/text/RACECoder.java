package com.wm.g11n.text;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;

/**
 * Encodes strings using RACE. Encoded values carry the "bq--" prefix
 * followed by the Base32 form of the compressed UTF-16 data.
 */

public class RACECoder extends ACECoder
{

    public final String prefix = "bq--";
    private CharSet unencodeChars = new CharSet("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-");
 
    /**
     * Returns the display name of this coder.
     */
    public String getDisplayName()
    {
        return "RACE";
    }
    /**
     * Encodes a string using RACE.  This method only encodes the string if
     * the string passed includes at least one character that is not within
     * the special set of characters.
     * @param value the string to encode.
     * @throws ParseException
     *         if there has been an unforeseen problem during encoding.
     */
    public String encode(String value) throws ParseException
    {
        // If everything in this string is a "special character," we'll just return
        // the value as-is.
        if (unencodeChars.containsAll(value))
        {
            return value;
        }
        else
        {
            return new StringBuffer(prefix).append(Base32.encode(compress(value))).toString();
        }
    }

    /**
     * Decodes a RACE encoded string.
     * @param value the string to decode.
     * @throws ParseException
     *         if the string has been incompletely (or improperly) encoded,
     *         or if there has been an unforeseen problem during decoding.
     */
    public String decode(String value) throws ParseException
    {
        if (value.startsWith(prefix))
        {
            value = value.substring(prefix.length());
            return decompress(Base32.decode(value));
        }
        else
        {
            return value;
        }
    }
    /**
     * This coder has no Java mode.
     */
    public boolean coderHasJavaMode()
    {
        return false;
    }
    /**
     * Returns the set of characters that will not be encoded by
     * this CustomCoder.
     */
    public String getUnencodedChars()
    {
        return unencodeChars.toString();
    }
    /**
     * Adds a passed character to the internal set of characters
     * that will not be encoded by this CustomCoder.
     */
    public void addUnencodedCharacter(Character value)
    {
        unencodeChars.add(value);
    }
    /**
     * Sets a String of characters to not be encoded for this CustomCoder.
     */
    public void setUnencodedChars(String list)
    {
        unencodeChars.clear();
        unencodeChars.addAll(list);
    }
    /**
     * Compresses an (UNICODE) input string into an encoded byte array.
     */
    private byte[] compress(String value) throws ParseException
    {
        // Each char becomes two bytes, high byte first, so the buffer is exactly twice the string
        // length; a surrogate pair is split into its two chars.
        byte [] bytestream = new byte [(value.length() * 2)];

        try
        {
            for (int i = 0, loc = 0; i < value.length(); i++)
            {
                // Split each character into its high byte followed by its low byte.
                char ch = value.charAt(i);
                // This keeps the high byte of the char; for example 'A' (0x0041) gives 0x00 here
                // and 0x41 from the low-byte step below.
                int temp = (ch | 0xFF) >> 8;
                bytestream[loc++] = (byte) temp;
                temp = (ch & 0xFF);
                bytestream[loc++] = (byte) temp;
            }
        }
        catch (Exception e)
        {
            throw new ParseException(e.toString(), 0);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytestream.length - 2);

        // COMPRESSOR STEP 3:
        // Compute U1 (upper byte) by checking entire string if == 0x00.
        int U1 = bytestream[0];
        // Only the high bytes, at even offsets, are scanned; a 0x00 high byte fits with any single
        // shared high byte, but two distinct nonzero ones mark the data as mixed.
        for (int i = 2; i < bytestream.length; i += 2)
        {
            if (U1 == bytestream[i] || bytestream[i] == 0x00)
            {
                continue;
            }
            else if (U1 == 0x00)
            {
                U1 = bytestream[i];
            }
            else
            {
                // 0x100 means mixed; it lies outside the range of any sign-extended byte, so a
                // real high byte of 0x80 or above is never mistaken for it.
                U1 = 0x100;
                break;
            }
        }
        // If the upper bytes are mixed, write the data uncompressed.
        if (U1 == 0x100)
        {
            // RACE COMPRESSOR also writes character 0xD8 into the stream.
            bos.write(0xd8);
            // The uncompressed form is the 0xD8 tag followed by every byte, high then low.
            bos.write(bytestream, 0, bytestream.length);
            return bos.toByteArray();
        }
        // If U1 is in the range 0xD8 to 0xDC no compression is possible --- fail.
        if (U1 >= 0xffffffd8 && U1 <= 0xffffffdc)
        {
            throw new ParseException("failed in compress step 4", 0);
        }
        // STEP 6, Just write so as to have U1 in the output stream.
        bos.write(U1);
        // When U1 is 0x00, a zero high byte equals U1 and takes the first branch, so the 0xFF
        // escape branch is only used when U1 is nonzero.
        for (int i = 0; i < bytestream.length; i += 2)
        {
            int U2 = bytestream[i];
            int N1 = bytestream[i + 1];

            // U2 of 0x00 with N1 of 0x99 is invalid --- fail.
            if (U2 == 0x00 && N1 == -103)
            {
                throw new ParseException("failed in compress step 5", 0);
            }
            // If U2 is the same as U1, only N1 is written.
            if (U2 == U1)
            {
                // A low byte of 0xFF, seen as -1 after sign extension, would read as the escape
                // marker, so it is followed by 0x99 instead.
                if( N1 != -1) bos.write(N1);
                // N1 of 0xFF is written followed by 0x99.
                else
                {
                    bos.write(N1);
                    bos.write(0x99);
                }
            }
            else if (U2 == 0x00)
            {
                bos.write(0xFF); // Write 0xFF to signify that next byte is the U2.
                bos.write(N1);   // Write N1 to the output stream.
            }
        }
        return bos.toByteArray();
    }
    /**
     * Decompresses a RACE encoded string.  This method receives a string that has the RACE prefix
     * stripped off and BASE32 decoded back to a byte[] (which is readable by this method).
     * @param bytes the byte[] of the value to decompress.
     * @throws ParseException
     *         if bytes had an invalid value (like an odd number of characters, or one
     *         byte only, or a RACE tag followed by RACE untagged data).
     */
    private String decompress(byte [] bytes) throws ParseException
    {
        // A single byte cannot hold a whole char in either form, so it is rejected up front.
        if(bytes.length == 1) throw new ParseException("failed in decompress step 1", 0);
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
        
        // If the first byte is 0xD8, then this is untagged data.
        // So we just pop that byte and
        // bos.write the rest below.  Unless the resulting array is
        // not an even number (which would indicate an invalid length
        // input value), we just need to convert it back to Unicode (UCS-2).
        if (bytes[0] == 0xffffffd8)
        {
            bos.write(bytes, 1, bytes.length - 1);
            byte[] test = bos.toByteArray();
            if (test.length % 2 != 0) throw new ParseException("failed in decompress step 9", 0);

            // Untagged data must not share a single upper byte.
            int U1 = test[0];
            // This uses the same high-byte scan as compress; data that shares one high byte should
            // have been compressed, so uncompressed data of that kind is rejected.
            for (int i = 2; i < test.length; i += 2)
            {
                if (U1 == test[i] || test[i] == 0x00)
                {
                    continue;
                }
                else if (U1 == 0x00)
                {
                    U1 = test[i];
                }
                else
                {
                    U1 = -1;
                    break;
                }
            }
            if (U1 >= 0) throw new ParseException("failed in decompress step 10", 0);
            
            try
            {
                // UnicodeBig reads the bytes as big-endian UTF-16, which matches the
                // high-byte-first order used by compress.
                return new String(test, "UnicodeBig");
            }
            catch(Exception e)
            {
                throw new ParseException(e.toString(), 0);
            }
        }
        
        // The first byte is the shared high byte U1; every following byte is a low byte or the
        // start of a 0xFF escape.
        int U1 = bytes[0];
        
        for (int i = 1; i < bytes.length; i++)
        {
            int N1 = bytes[i];

            if (N1 != -1)
            {
                // If N1 is a 0x99 and U1 == 0x00, the data is invalid.
                if (N1 == -103 && U1 == 0x00)
                {
                    throw new ParseException("failed in decompress step 3", 0);
                }

                // If N1 is not 0xFF we can safely copy N1 over to the expanded stream
                // and prefix it with U1.
                bos.write(U1);
                bos.write(N1);
                continue;
            }
            else
            {
                // A 0xFF at the end has no partner byte and cannot be decoded.
                if(i + 1 == bytes.length)
                {
                    throw new ParseException("failed in decompress step 5", 0);
                }
                // If N1 is 0xFF, then we pick the next byte and
                // follow the transformation rule for U2.
                i++;
                N1 = bytes[i];

                // 0xFF followed by 0x99 decodes to U1 and 0xFF.
                if (N1 == -103)
                {
                    bos.write(U1);
                    bos.write(0xFF);
                }
                // Else we write a null byte (0x00) for U2, followed by N1.
                else
                {
                    bos.write(0);
                    bos.write(N1);
                }
            }
        }
        
        byte [] output = bos.toByteArray();
        
        // Each char needs two bytes, so an odd total means the input was malformed.
        if(output.length % 2 != 0) throw new ParseException("failed in decompress step 11", 0);
        
        try
        {
            return new String(output, "UnicodeBig");
        }
        catch(Exception e)
        {
            throw new ParseException(e.toString(), 0);
        }
    }
}
