package com.wm.g11n.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The contents of every entry of one jar file, read at construction and looked up by entry name.
 */
public class JarResources
{
    private Hashtable htJarContents = new Hashtable();

    public JarResources(String p_sJarFileName)
    {
        try (ZipFile zf = new ZipFile(p_sJarFileName)) {
            Enumeration e = zf.entries();
            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) e.nextElement();
                // Directories have no content and are not stored.
                if (ze.isDirectory())
                    continue;
                try (InputStream in = zf.getInputStream(ze)) {
                    htJarContents.put(ze.getName(), in.readAllBytes());
                }
            }
        } catch (IOException e) {
            // A jar that can't be read keeps only the entries read so far. getResource gives null
            // for the rest.
            com.wm.g11n.ui.DEBUG.println("JarResources: cannot read " + p_sJarFileName + ": " + e);
        }
    }

    /** The bytes of the entry, or null. */
    public byte[] getResource(String p_sName)
    {
        // The name is the entry name as stored in the jar, for example "a/b/C.class".
        return (byte[]) htJarContents.get(p_sName);
    }
}
