package com.wm.util.io;

import com.wm.util.BasisIOException;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Streams;
import com.wm.util.Strings;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File utilities: backup, rmrf, copy, zip ...
 * <p>
 * Related to File, so it is here, not in Streams.
 * Uses Streams.pipe and others from Streams.
 * <p>
 */
public final class Files {
  private static String BUNDLE = "com.wm.resources.CoreExcpMsgs";
  // Encoding used when writing manifest text.
  static String fileEncoding = Strings.getJavaEncodingName(System.getProperty("wm.fileEncoding"));


  /**
   * Return true if the child File is contained within the root File.
   * Uses getCanonicalPath because it is robust and slowest.
   * There are faster ways, but this is not performance critical.
   */
  public static boolean isChildOf(File root, File child) {
    try {
      String p = child.getCanonicalPath();
      String r = root.getCanonicalPath();
      if (p.equals(r)) return true;
      // Appending the separator keeps a sibling such as /a/bc from passing as a child of /a/b.
      // Canonical paths also resolve ".." and links. Any failure, such as an IOException, yields
      // false.
      if (!r.endsWith(File.separator)) r += File.separator;
      return p.startsWith(r);
    }
    catch(Exception e) {
    }
    return false;
  }

  /**
   * Read an entire File.
   * Good for mime documate, images, etc that fit in memory/
   * Should not be used for large files - far better
   * to use Streams.pipe with the FileInput/OutputStream.
   * @File to read.
   * @IOException file error.
   */
  public static byte[] readFully(File file) throws IOException {
    byte[] img;
    FileInputStream fis = new FileInputStream(file);
    img = null;
    try {
      img = Streams.readFully(fis);
    }
    finally {
      // Close errors are swallowed so they cannot hide the read result or the original exception.
      try {
        fis.close();
      }
      catch (Throwable t) {
      }
    }
    return img;
  }
  
  /**
   * Write an entire File.
   * @File to write.
   * @IOException file error.
   */
  public static void write(File file, byte[] data) throws IOException {
    // Null data leaves the file untouched; an empty array truncates it.
    if(data==null) return;
    OutputStream w;
    w = new FileOutputStream(file);
    w.write(data);
    w.flush();
    w.close();
  }

  /**
   * Append to file.
   * @File to write.
   * @IOException file error.
   */
  public static void append(File file, byte[] data) throws IOException {
    if(data==null) return;
    OutputStream w;
    // The true flag opens in append mode; the file is created if absent.
    w = new FileOutputStream(file.getAbsolutePath(), true);
    w.write(data);
    w.flush();
    w.close();
  }

  /**
   * Backup this file using brute force:
   * File.bak is moved to File.bak.bak, ...
   */
  public static void backup(File trg) throws IOException {
    if(trg==null) return;
    if(!trg.exists()) return;
    String parent = trg.getParent();
    String oldname = trg.getName();
    String newname = oldname + ".bak";
    File bak = new File(parent, newname);
    // The backup itself is backed up first, deepest name first. Example: with a and a.bak present,
    // a.bak is copied to a.bak.bak, then a to a.bak. Recursion stops at the first name that does
    // not exist.
    backup(bak);
    copy(trg, bak);
  }

  /**
   * Copy this file or dir using brute force.
   * This code is intentionally NOT elegant.
   */
  public static boolean copy(File src, File dst) throws IOException {
    if(true) {
      boolean dirs = src.isDirectory();
      // A file cannot replace a directory or the reverse; false is returned and nothing is copied.
      if( dst.exists() && dirs!=dst.isDirectory() ) return false;
      if(dirs) {
        if( !dst.exists() ) dst.mkdirs();
        String[] files = src.list();
        for(int i=0; i<files.length; i++) {
          File src1 = new File(src, files[i]);
          File dst1 = new File(dst, files[i]);
          // Child results are ignored. An existing dst directory is merged into, not cleared.
          copy(src1, dst1);
        }
        return true;
      }
    }
    // File.
    InputStream in = new FileInputStream(src);
    OutputStream out = new FileOutputStream(dst);
    Streams.pipe(in, out, 8192, -1, false);
    in.close();
    out.close();
    return true;
  }

  /**
   * Remove root and everything underneath it.
   */
  public static boolean rmrf(File root) {
    if(!root.exists()) return false;
    if(root.isDirectory()) {
      String[] f = root.list();
      if( f!=null && f.length>0 ) {
        for(int i=0; i<f.length; i++) {
          // Depth first. This stops at the first failure, and whatever was already removed stays
          // removed.
          if( !rmrf(new File(root, f[i])) ) return false;
        }
      }
    }
    // A directory can be deleted only once empty, so its children go first.
    return root.delete();
  }

  /**
   * Inflates/unzips the zipStream to the destination dir.
   * Entries that would land outside the destination dir are skipped.
   * @throws IOException on error.
   */
  public static void unzip(InputStream zipStream, File destDir)
      throws IOException {
    File f;
    String p;
    byte[] b;
    ZipEntry nextEntry;
    ByteOutputBuffer bob;

    destDir.mkdirs();
    ZipInputStream zi = new ZipInputStream(zipStream);
    while((nextEntry = zi.getNextEntry()) != null) {
      String entryName = nextEntry.getName();
      f = new File(destDir, entryName.replace('/', File.separatorChar));
      // Skips entries whose resolved path falls outside destDir, such as names containing "..".
      if (!isChildOf(destDir, f)) {
        continue;
      }
      if (nextEntry.isDirectory()) {
        f.mkdir();
      } else {
        // Create any intermediate dirs specified in path of file.
        p = f.getParent();
        if (p != null) {
          File pf = new File(p);
          if (!pf.exists()) {
            pf.mkdirs();
          }
        }

        // Write out the entry's file.
        bob = new ByteOutputBuffer();
        b = new byte[1024];
        int read = 0;
        // The whole entry is buffered in memory; read returns -1 at the end of each entry.
        while ((read = zi.read(b, 0, b.length)) > 0) {
          bob.write(b, 0, read);
        }
        Files.write(f, bob.toByteArray());
      }//else
    } // while
    zi.close();
  }

  /**
   * @throws BasisIOException for some file related errors...
   * @throws IOException for many IO errors thru outputstreams...
   * <p>
   * Brute force zip of a directory - a META-INF/MANIFEST.MF is added first.
   * <p>
   * Caller must instantiate the outputStream - no optimizations added.
   *
   * @param src Source directory to be archived
   * @param base Base directory used in zip (this is created and the
   * files are unzipped to it)
   * @param comp True if data is to be compressed
   * @param output Output stream to write archive to
   * @param filter Filename filter used to include elements in archive.  If
   * null then no filtering is performed.
   */
  public static void zip(File src, String base, boolean comp, OutputStream output, FilenameFilter filter) throws IOException {
    ZipManifest manifest = new ZipManifest();
  
    if(!src.exists()) throw new BasisIOException("BAC.0010.0057",BUNDLE);
    if(!src.isDirectory()) throw new BasisIOException("BAC.0010.0058",BUNDLE);
  
    ZipOutputStream zo = new ZipOutputStream(output);
    // STORED entries need size and CRC set before putNextEntry, which is why zipAdd computes both.
    if(comp) zo.setMethod(ZipOutputStream.DEFLATED);
    else zo.setMethod(ZipOutputStream.STORED);
  
    String[] list = src.list();
    if(list != null) {
      for(int i=0;i<list.length;i++)
        zipAdd(new File(src.getAbsolutePath()+File.separator+list[i]),base,manifest,filter);
        }
    
    // Entries are held in memory until here and are written after the manifest.
    manifest.writeToZip(zo);
  
    // Closing also finishes the archive and closes output.
    zo.close(); // finishes it for ya.
    }
  
    private static void zipAdd(File file,String base,ZipManifest manifest, FilenameFilter filter) throws IOException {
      ZipManifestEntry me = new ZipManifestEntry();
      CRC32 crc = new CRC32();
    
      // A null base puts entries at the archive root.
      String name = file.getName(),parent = file.getParent(),bname = base!=null?base+File.separator:"";
    
      if(filter != null)
        if(!filter.accept(parent!=null?new File(parent):null,name))
        return;
      
        ZipEntry ze;
      if(file.isDirectory()) { // Directory entries are kept too.
        bname += name;
        String[] list = file.list();
        // The trailing "/" marks a directory entry. Example with "/" separators: base "out" and
        // dir "lib" give "out/lib/", and a file inside gives "out/lib/x.jar".
        ze = new ZipEntry(bname.replace('\\','/') + "/");
        ze.setSize(0); // Setup Default Sizes for Directory Entries..
        ze.setCrc(0);
      
        if(list != null)
          for(int i=0;i<list.length;i++) {
            File nf = new File(file.getAbsolutePath() + File.separator + list[i]);
            zipAdd(nf,bname,manifest,filter);
        }
      }
      else {
        ze = new ZipEntry(bname.replace('\\','/') + name);
        ze.setSize(file.length());
      
        FileInputStream fi = new FileInputStream(file);
        DataInputStream da = new DataInputStream(fi);
        // The whole file is held in memory until the archive is written.
        byte[] data = new byte[(int)file.length()];
        da.readFully(data);
        fi.close();
      
        crc.update(data);
        ze.setCrc(crc.getValue());
        me.setData(data);
        }
      
      me.setEntry(ze);
      manifest.addEntry(me);
    }
}
