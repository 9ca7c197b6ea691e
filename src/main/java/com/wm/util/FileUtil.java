/*
 * Detects at class load whether the file system treats names case-sensitively, and turns a
 * directory tree into a zip archive, either in memory or written to a file. getDirectoryContents
 * walks the tree into a Hashtable that maps each directory's relative path to an array of its
 * children. Both zip builders consume that table, name each entry from the key and the child,
 * apply an optional include or exclude list, and write the entry. The remaining methods hand off
 * to Files and Streams.
 */
package com.wm.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {
    
    /**
     * Set once by the static probe below; it stays false when the probe file already exists or the
     * probe throws.
     */
    public static boolean isFileSystemCaseSensitive = false;

    static {
        try {
            // The probe name uses the last three digits of the clock: a time ending in 482 gives
            // "btwob482.tst", checked again as "BTWOB482.TST".
            String casetest = String.valueOf(System.currentTimeMillis());
            casetest = "btwob" + casetest.substring(casetest.length() - 3) + ".tst";
            File temp = new File(casetest);
            // We only want to run the test if the file doesn't already
            // exist to be certain that the name we are using actually
            // is associated with this file.
            if(!temp.exists()) {
                // Opening in "rw" mode creates the file on disk, so the upper-case lookup has a
                // real file to find on a case-insensitive system.
                RandomAccessFile raf = new RandomAccessFile(casetest, "rw");
                File capcheck = new File(casetest.toUpperCase());
                if(!capcheck.exists()) {
                    // that worked.  the file names are case specific, so we make note of that.
                    isFileSystemCaseSensitive = true;
                } else {
                    isFileSystemCaseSensitive = false;
                }
                raf.close();
                temp.delete();
                raf = null;
                temp = null;
                capcheck = null;
            }
            casetest = null;
        } catch(Exception e) {
            // A failure is only printed; the flag keeps whatever value it had at that point.
            System.out.println("Exception in the static initializer of FileUTil" + e);
        }
    }
    
    public static void main(String[] args) {
        System.out.println("casesensitive=" + isFileSystemCaseSensitive);
    }
    
    /**
     * Starts with a null table and path, so entries directly under dir are stored under the key
     * "".
     */
    public Hashtable getDirectoryContents(File dir) {
        return getDirectoryContents(null, null, dir);
    }
    
    /**
     * Each directory visited adds one key mapping its relative path to all of its children, files
     * and subdirectories alike. For a root holding a.txt and sub/b.txt the table becomes "" to
     * [a.txt, sub] and "sub" to [b.txt].
     */
    public Hashtable getDirectoryContents(Hashtable h, String pathinfo, File dir) {
        if (h == null) {
            h = new Hashtable(11);
        } else {
            // Reached only on recursive calls, because only those pass a non-null table; deeper
            // levels join the parent key, "/" and the name, as in "sub/x".
            if (pathinfo == null) {
                pathinfo = dir.getName();
            } else {
                pathinfo = Strings.cat(pathinfo, "/", dir.getName());
            }
        }
        List wrklst = new List();
        String []files = dir.list();
        // An empty or unlistable directory adds no key of its own, but it is still in its parent's
        // array, so the zip methods write it as a directory entry.
        if ((files == null) || (files.length <= 0)) {
            return h;
        }
        for (int i = 0; i < files.length; i++) {
            File infile = new File(dir, files[i]);
            wrklst.addElement(infile);
            // Anything that is not a regular file is recursed into; list() gives null for
            // non-directories, which then return at the check above.
            if (!infile.isFile()) getDirectoryContents(h, pathinfo, infile);
        }
        if (!wrklst.isEmpty()) {
            File [] items = new File[wrklst.size()];
            wrklst.copyInto(items);
            if (pathinfo == null) {
                pathinfo = "";
            }
            h.put(pathinfo, items);
        }
        return h;
    }
    
    public byte[] createZipByteArray(File dir) throws IOException {
        return createZipByteArray(dir, null, null);
    }

    /**
     * filteropt "include" keeps only entries named in filter and "exclude" drops them; any other
     * value, or a null filter, keeps everything.
     */
    public byte[] createZipByteArray(File dir, String filteropt,
        String[] filter) throws IOException {
        ZipEntry		ze;
        byte[]		filedata;
        String		zeid;
        boolean		addFile;

        // If the logic is changed, it should be changed in the
        // createZip method below also

        // This boolean determines if the filter is basically an include list
        // or an exclude list. exclude is the default.
        boolean includeall = true;
        boolean include = false;
        if((filteropt != null) && filteropt.equalsIgnoreCase("include")) {
            include = true;
            includeall = false;
        } else if((filteropt != null) && filteropt.equalsIgnoreCase("exclude")) {
            includeall = false;
        }
        Hashtable ziplist = getDirectoryContents(dir);
        // An empty table, from a root with no children, yields null rather than an empty archive.
        if ((ziplist == null) || (ziplist.isEmpty())) {
            return null;
        }
        ByteArrayOutputStream 	bos = new ByteArrayOutputStream();
        ZipOutputStream			zos = new ZipOutputStream(bos);
        // Hashtable key order is unspecified, so directories can appear in the archive in any
        // order.
        Enumeration	en = ziplist.keys();
        while (en.hasMoreElements()) {
            String pathinfo = (String) en.nextElement();
            File []files = (File []) ziplist.get(pathinfo);
            for (int i = 0; i < files.length; i++) {
                addFile = true;
                // Entry names are "a.txt" at the root, "sub/b.txt" below it, and directories end
                // in a slash, as in "sub/".
                if (pathinfo.equals("")) {
                    zeid = (!files[i].isDirectory()) ? files[i].getName() :
                        files[i].getName() + "/";
                } else {
                    zeid = (!files[i].isDirectory()) ?
                        pathinfo + "/" + files[i].getName() :
                        pathinfo + "/" + files[i].getName() + "/";
                }
                // A filter item must equal the whole entry name, ignoring case, so "SUB/B.TXT"
                // matches sub/b.txt while "b.txt" does not.
                if((includeall == false) && (filter != null)) {
                    boolean hit = false;
                    for(int j=0; j < filter.length; j++) {
                        if(zeid.equalsIgnoreCase(filter[j])) {
                            hit = true;
                            break;
                        }
                    }
                    if(hit && include) {
                        addFile = true;
                    } else if(hit && (include == false)) {
                        addFile = false;
                    } else if((hit == false) && include) {
                        addFile = false;
                    } else if((hit == false) && (include == false)) {
                        addFile = true;
                    }
                }
                if(addFile) {
                    ze = new ZipEntry(zeid);
                    zos.putNextEntry(ze);
                    if (!files[i].isDirectory()) {
                        // The whole file is read into memory before it is written to the entry.
                        filedata = readFile(files[i]);
                        zos.write(filedata, 0, filedata.length);
                    }
                    zos.closeEntry();
                }
            }
        }
        // The zip stream is closed before toByteArray so its trailing directory records are
        // already in bos.
        zos.close();
        bos.close();
        return bos.toByteArray();
    }
    
    /**
     * Names entries and applies the filter exactly as createZipByteArray does, but copies file
     * data to dest in chunks; "includeall" is accepted and keeps everything, like no option.
     */
    public void createZip(File dir, String filteropt,
        String[] filter, File dest) throws IOException {

        ZipEntry		ze;
        FileInputStream		fis;
        String		zeid;
        boolean		addFile;

        // If the logic is changed, it should be changed in the
        // createZipByteArray method above also

        // This boolean determines if the filter is basically an include list
        // or an exclude list. exclude is the default.
        boolean includeall = true;
        boolean include = false;
        if((filteropt != null) && filteropt.equalsIgnoreCase("include")) {
            include = true;
            includeall = false;
        } else if((filteropt != null) && filteropt.equalsIgnoreCase("exclude")) {
            includeall = false;
        } else if((filteropt != null) && filteropt.equalsIgnoreCase("includeall")) {
            includeall = true;
        }
        Hashtable ziplist = getDirectoryContents(dir);
        if ((ziplist == null) || (ziplist.isEmpty())) {
            // Returns without creating dest when the root has no children.
            return;
        }
        FileOutputStream		fos = new FileOutputStream(dest);
        ZipOutputStream			zos = new ZipOutputStream(fos);
        Enumeration	en = ziplist.keys();
        while (en.hasMoreElements()) {
            String pathinfo = (String) en.nextElement();
            File []files = (File []) ziplist.get(pathinfo);
            for (int i = 0; i < files.length; i++) {
                addFile = true;
                if (pathinfo.equals("")) {
                    zeid = (!files[i].isDirectory()) ? files[i].getName() :
                        files[i].getName() + "/";
                } else {
                    zeid = (!files[i].isDirectory()) ?
                        pathinfo + "/" + files[i].getName() :
                        pathinfo + "/" + files[i].getName() + "/";
                }
                if((includeall == false) && (filter != null)) {
                    boolean hit = false;
                    for(int j=0; j < filter.length; j++) {
                        if(zeid.equalsIgnoreCase(filter[j])) {
                            hit = true;
                            break;
                        }
                    }
                    if(hit && include) {
                        addFile = true;
                    } else if(hit && (include == false)) {
                        addFile = false;
                    } else if((hit == false) && include) {
                        addFile = false;
                    } else if((hit == false) && (include == false)) {
                        addFile = true;
                    }
                }
                if(addFile) {
                    ze = new ZipEntry(zeid);
                    zos.putNextEntry(ze);
                    if (!files[i].isDirectory()) {
                        fis = new FileInputStream(files[i]);
                        byte[] b = new byte[4096];
                        int read=0;
                        // The copy loop ends when read returns -1 at end of file.
                        while( (read = fis.read(b, 0, b.length)) > 0 ) {
                            zos.write(b, 0, read);
                        }
                        fis.close();
                    }
                    zos.closeEntry();
                }
            }
        }
        fos.flush();
        zos.close();
        fos.close();
    }
    
    public byte[] readBytes(InputStream is, long size) throws IOException {
        return Streams.readBytes(is, size);
    }

    public byte[] readFile(File f) throws IOException {
        return Files.readFully(f);
    }

    public void writeFile(File f, byte[] data) throws IOException {
        Files.write(f, data);
    }

    public static boolean copyTo(File src, File dst) throws IOException {
        return Files.copy(src, dst);
    }
    
    public static void backup(File trg)
        throws IOException
    {
        Files.backup(trg);
    }
    
    public static boolean rmDir(File d)
        throws IOException
    {
	return Files.rmrf(d);
    }
    
    /**
     * With fatal false only one delete is tried, which succeeds just for a file or an empty
     * directory; with fatal true children are removed depth-first before d itself.
     */
    public static boolean rmDir(File d, boolean fatal)
        throws IOException
    {
        if (d == null) return false;
        if (!fatal) return d.delete();
        
        String[] l = d.list();
        if (l != null) {
            // Results for the children are ignored; a failure shows up only when the final delete
            // of d fails because something is left inside.
            for (int i=0; i < l.length; i++) rmDir(new File(d, l[i]), true);
        }
        return d.delete();
    }
}
