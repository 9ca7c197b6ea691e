/*
 * Builds the META-INF/MANIFEST.MF archive entry and writes it, followed by the collected zip
 * entries, to a ZipOutputStream. Entries are added with addEntry, then writeToZip emits the
 * manifest first and each entry in insertion order. Manifest text lists a Name line and the SHA
 * and MD5 values for each entry that carries data.
 */
package com.wm.util.io;

import com.wm.util.ByteOutputBuffer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

class ZipManifest {

    /**
     * Holds ZipManifestEntry objects in the order added, which is also the order they are written
     * to the archive.
     */
    Vector list = new Vector();

    void addEntry(ZipManifestEntry e) {
        list.addElement(e);
    }
  
    public byte[] getBytes() {
        ByteOutputBuffer bob = new ByteOutputBuffer();
        PrintWriter data;
        // If the configured encoding is not supported, the writer falls back to the platform
        // default charset.
        try{ data = new PrintWriter(new OutputStreamWriter(bob, Files.fileEncoding)); }
        catch(UnsupportedEncodingException ex){ data = new PrintWriter(new OutputStreamWriter(bob)); }
      
        data.println("Manifest-Version: 1.0");
        data.println();
      
        Enumeration e = list.elements();
        while(e.hasMoreElements()) {
            ZipManifestEntry me = (ZipManifestEntry)e.nextElement();
            // Directory entries have null data, so they get no manifest section but are still
            // written as zip entries by writeToZip.
            if(me.data == null) continue; // directory entries carry no digest
            data.println("Name: "+me.entry.toString());
            data.println("Digest-Algorithms: SHA MD5");
            data.println("SHA-Digest: "+me.SHA);
            data.println("MD5-Digest: "+me.MD5);
            data.println();
        }
      
        // Without this flush, buffered characters would stay in the writer and the returned bytes
        // could be short.
        data.flush();
        return bob.toByteArray();
    }

    void writeToZip(ZipOutputStream zo) throws IOException {
        byte[] data = getBytes();
        CRC32 crc = new CRC32();

        // Write Manifest data...
        ZipEntry ze = new ZipEntry("META-INF/MANIFEST.MF");
        // Size and CRC are set before putNextEntry because STORED mode, which Files.zip may
        // select, needs both known in advance.
        ze.setSize(data.length);
        crc.update(data);
        ze.setCrc(crc.getValue());
        zo.putNextEntry(ze);
        zo.write(data,0,data.length);
        zo.closeEntry();

        // Write remaining zip entries
        Enumeration e = list.elements();
        while(e.hasMoreElements()) {
            ZipManifestEntry me = (ZipManifestEntry)e.nextElement();
            try {  // Duplicate entries are reported and skipped.
                zo.putNextEntry(me.entry);
                if(me.data != null)
                    zo.write(me.data,0,me.data.length);
            }
            catch(ZipException zex) {
                // Only duplicate-name errors are tolerated; any other ZipException is rethrown.
                if(!zex.getMessage().startsWith("duplicate entry"))
                    throw zex;
                else
                    System.out.println(zex.getMessage()+": "+me.entry.getName()+" Ignoring Entry.");
            }
            zo.closeEntry();
        } // END while
    }
}
