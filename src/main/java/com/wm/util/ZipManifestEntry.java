/*
 * Holds one zip entry and its bytes; setData works out the SHA-1 and MD5 digests of the bytes
 * there and then, as Base64 text read with ISO-8859-1.
 */
package com.wm.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;

/**
 * One entry of a zip manifest: the zip entry, its bytes and their SHA-1 and MD5 digests (Base64).
 */
public class ZipManifestEntry
{
    public ZipEntry entry;
    public byte[] data;
    public String SHA;
    public String MD5;

    public void setEntry(ZipEntry entry)
    {
        this.entry = entry;
    }

    public void setData(byte[] data)
    {
        this.data = data;
        // Null data clears both digests, so they never describe bytes the entry no longer holds.
        if (data == null)
        {
            SHA = MD5 = null;
            return;
        }
        SHA = digest("SHA-1", data);
        MD5 = digest("MD5", data);
    }

    private static String digest(String alg, byte[] data)
    {
        try
        {
            return new String(Base64.encode(MessageDigest.getInstance(alg).digest(data), false), "ISO-8859-1");
        }
        catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }
}
