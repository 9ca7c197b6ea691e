package com.solrilor.nfast.marshall;

/** Reply data unmarshalling context.
 *  The mirror of MarshallContext: items are pulled off the front of the data in order.
 *  Words are always read least significant byte first.
 */

public class UnmarshallContext
{
    byte[] data;
    int pos;

    /**
     * Read by M_Bignum: when set, big numbers are least significant byte first.
     */
    boolean littleEndian = false;

    public UnmarshallContext(byte[] data)
    {
        // The array is kept, not copied, and reading starts at its first byte.
        this.data = data;
        pos = 0;
    }

    /** Pull an unsigned 32 bit word. */
    public long pullWord() throws UnmarshallNoDataLeft
    {
        byte[] b = pullBytes(4);
        // Masking with 0xffL stops sign extension, so the result lies in 0 to 2^32-1. Bytes 01 02
        // 00 00 give 513.
        return (b[0] & 0xffL) | ((b[1] & 0xffL) << 8) | ((b[2] & 0xffL) << 16) | ((b[3] & 0xffL) << 24);
    }

    public byte[] pullBytes(int n) throws UnmarshallNoDataLeft
    {
        // A failed pull leaves pos unchanged, so nothing is consumed.
        if (n < 0 || pos + n > data.length)
            throw new UnmarshallNoDataLeft("Wanted " + n + " bytes, " + (data.length - pos) + " left");
        byte[] b = new byte[n];
        System.arraycopy(data, pos, b, 0, n);
        pos += n;
        return b;
    }

    /** Skip the padding that follows n bytes, up to the next multiple of 4. */
    public void skipPad(int n) throws UnmarshallNoDataLeft
    {
        // n = 5 pulls 3 padding bytes; n = 8 pulls none.
        pullBytes((4 - (n & 3)) & 3);
    }

    /** The number of bytes not yet pulled. */
    public int bytesLeft()
    {
        return data.length - pos;
    }
}
