package com.wm.app.b2b.util;

/**
 * Base of the licence key readers (PackageKeyInfo).
 * <p>
 * The byte mapping and the checksums of the key format are not part of this code base, so they
 * are not implemented here: byteUnMap leaves the bytes as they are and the checksums match no
 * key. Every key therefore fails verification and is read as NO_KEY; no key is accepted.
 * No partner key can be installed, so isPartner() is false.
 */
public class KeyInfo
{
    /** key type: no (valid) key */
    public static final int NO_KEY = 0;
    /** key type bit: a package key */
    public static final int PACKAGE = 1;

    /** the checksum of a key that cannot be verified; no 16-bit key checksum equals it */
    static final int UNVERIFIABLE = -1;

    /**
     * True only where a partner key is installed.
     */
    public static boolean isPartner()
    {
        // Always false, since no partner key can be installed.
        return false;
    }

    /**
     * Reads two bytes as an unsigned 16-bit number, high byte first.
     */
    protected static int byteToInt2(byte[] b)
    {
        // Needs at least two bytes, and any after the first two are ignored. Bytes 0x12, 0x34 give
        // 4660. Masking keeps 0xFF as 255, so the result lies in 0 to 65535.
        return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
    }

    /**
     * The key's byte mapping is not known here; the bytes are returned unchanged.
     */
    protected byte[] byteUnMap(byte[] b)
    {
        // Returns the same array, not a copy, so a change to the result also changes the input.
        return b;
    }

    /**
     * The key checksum is not known here, so no key verifies.
     */
    protected int checksum(byte[] b)
    {
        return UNVERIFIABLE;
    }

    protected int checksum2(byte[] b)
    {
        return UNVERIFIABLE;
    }
}
