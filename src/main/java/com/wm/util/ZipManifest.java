/*
 * Builds a jar-style manifest for a list of zip entries and writes it, followed by the entries
 * themselves, into a zip stream. Entries are collected with addEntry; getBytes turns each entry
 * that has data into a manifest section with its name and SHA and MD5 digests. writeToZip writes
 * that manifest first as META-INF/MANIFEST.MF, then writes every collected entry in the order it
 * was added.
 */
package com.wm.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

class ZipManifest {
    /**
     * Holds ZipManifestEntry objects in insertion order, which sets the order of both the manifest
     * sections and the zip entries.
     */
    Vector list;

    ZipManifest() {
        list = new Vector();
    }
    void addEntry(ZipManifestEntry e) {
        list.addElement(e);
    }

    public byte[] getBytes() {
        ByteOutputBuffer bob = new ByteOutputBuffer();
        java.io.PrintWriter data = null;

        try {
            data = new java.io.PrintWriter(
                    new java.io.OutputStreamWriter(bob,
                            EncUtil.getFileEncoding()));
        } catch (java.io.UnsupportedEncodingException ex) {
            // Falls back to the platform default encoding when the configured file encoding is
            // unsupported.
            data = new java.io.PrintWriter(new java.io.OutputStreamWriter(bob));
        }

        data.println("Manifest-Version: 1.0");
        data.println();

        Enumeration e = list.elements();

        while (e.hasMoreElements()) {
            ZipManifestEntry me  = (ZipManifestEntry)e.nextElement();
            // Entries without data get no manifest section but are still written to the zip by
            // writeToZip.
            if (me.data==null) continue;
            data.println("Name: "+me.entry.toString());
            data.println("Digest-Algorithms: SHA MD5");
            data.println("SHA-Digest: "+me.SHA);
            data.println("MD5-Digest: "+me.MD5);
            data.println();
        }
        data.flush();
        return bob.toByteArray();
    }

    void writeToZip(ZipOutputStream zo) throws IOException {

        byte[] data = getBytes();

        CRC32    crc = new CRC32();
        ZipEntry ze  = new ZipEntry("META-INF/MANIFEST.MF");
        // Size and CRC are taken from the finished manifest bytes before the entry is opened.
        ze.setSize(data.length);
        crc.update(data);
        ze.setCrc(crc.getValue());
        zo.putNextEntry(ze);
        zo.write(data,0,data.length);
        zo.closeEntry();

        Enumeration e = list.elements();

        while (e.hasMoreElements()) {
            ZipManifestEntry me  = (ZipManifestEntry)e.nextElement();
            try {
                zo.putNextEntry(me.entry);
                if (me.data != null)
                    zo.write(me.data,0,me.data.length);
            } catch (ZipException zex ) {
                // Duplicate entries are reported and skipped; any other zip error is rethrown.
                if (!zex.getMessage().startsWith("duplicate entry")) throw(zex);
                System.out.println(zex.getMessage()+ ": " +me.entry.getName()+" Ignoring Entry.");
            }
            // Runs for skipped duplicates too.
            zo.closeEntry();
        }
    }
}
