package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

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
 * This class is a collections of handy methods for dealing with files 
 * and directories.
 */
public class Files {

    /**
     * Returns true if the child is under the same directory tree as the root.
     * For example,
     *    isChildOf( new File("/foo"), new File("/foo/bar") ) == true;
     */
    public static boolean isChildOf(File root, File child)
    {
        try
        {
            // Canonical paths resolve ".." and symbolic links, so a path that only appears to be
            // under root is judged by where it really lies. Any exception, such as an IOException
            // from resolving a path, yields false.
            String rootPath = root.getCanonicalPath();
            String childPath = child.getCanonicalPath();
            // Match whole path components so "/foo" does not contain "/foobar"
            return childPath.equals(rootPath)
                || childPath.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator);
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Read the entire contents of a file.
     */
    public static byte[] readFully(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        byte[] img = null;
        try {
            img = Streams.readFully(fis);
        }
        finally {
            // Errors from close are swallowed so that an exception from the read still propagates.
            try { fis.close(); } catch (Throwable t) { }
        }
        return img;
    }

    /**
     * Write the given data to the given file.
     * The given data array is allowed to be null.
     * In this case, it will not write anything to the file.
     */
    public static void write(File file, byte[] data) throws IOException{
        // With null data the file is neither created nor truncated. An empty array produces an
        // empty file.
        if (data != null) {
            OutputStream w = new FileOutputStream(file);
            w.write(data);
            w.flush();
            w.close();
        }        
    }
    
    /**
     * Append the given data to the given file.
     * The given data array is allowed to be null.
     * In this case, it will not write anything to the file.
     */
    public static void append(File file, byte[] data) throws IOException{
        if (data != null) {
            // Opening in append mode creates the file if it is missing.
            OutputStream w = new FileOutputStream(file.getAbsolutePath(), true);
            w.write(data);
            w.flush();
            w.close();
        }        
    }

    /**
     * Create a ".bak" file of the src file if it exists
     */
    public static void backup(File trg)
        throws IOException
    {
        if (trg == null) return;
        if (!trg.exists()) return;
        
        String parent = trg.getParent();
        String oldname = trg.getName();

        // The backup name is "foo" plus ".bak", placed in the same directory.
        String newname = oldname + ".bak";
        File bak = new File(parent, newname);
        
        // Keep backing things up until there is no backup
        backup(bak);
        
        // do the copy
        copy(trg, bak);
    }

    /**
     * Copy src to dst.
     * Currently only handles normal files and directories.
     */
    public static boolean copy(File src, File dst)
	throws IOException
    {
        boolean dirs = src.isDirectory();
        
        if (dst.exists()) {
            // A file cannot be copied over a directory, nor the reverse; in that case nothing is
            // copied and false is returned.
            if (dirs != dst.isDirectory()) return false;
        }
        
        if (dirs) {
            // Copying into an existing directory merges the two trees, and results from the
            // recursive copies are ignored.
            if (!dst.exists()) dst.mkdirs();
            
            String[] files = src.list();
            for (int i = 0; i < files.length; i++) {
        	File src1 = new File(src, files[i]);
        	File dst1 = new File(dst, files[i]);
        	copy(src1, dst1);
            }
            return true;
        }
        else {
        	InputStream in = new FileInputStream(src);
        	// An existing destination file is overwritten.
        	OutputStream out = new FileOutputStream(dst);
        	
        	Streams.pipe(in, out, 8192, -1, false);
        	
        	in.close();
        	out.close();
        	
        	return true;
        }
    }

    /**
     * Delete the named directories and any files in them.
     */
    public static boolean rmrf(File root)
    {
        if (!root.exists()) return false;
        
        if (root.isDirectory()) {
            String[] f = root.list();
            if (f != null && f.length > 0) {
                for (int i=0; i < f.length; i++) {
                    // Deletion stops at the first failure, so entries already removed stay
                    // deleted.
                    if (!rmrf(new File(root, f[i]))) return false;
                }
            }
        }
        return root.delete();
    }

    public static void unzip(InputStream zipStream, File destDir)
        throws IOException
    {
    	destDir.mkdirs();
    	
    	ZipInputStream zi = new ZipInputStream(zipStream);
    	ZipEntry nextEntry;
    	while ((nextEntry = zi.getNextEntry()) != null) {
    		// Entry names always use '/', which is converted to the platform separator before the
    		// path is built.
    		File f = new File(destDir, nextEntry.getName().replace('/', File.separatorChar));
    		// This check comes before any write, so an entry such as "../x" or an absolute path
    		// that resolves outside destDir stops the unzip. Entries already extracted remain on
    		// disk.
    		if (!isChildOf(destDir, f)) {
    			zi.close();
    			throw new IOException("Zip entry is outside of the target directory: " + nextEntry.getName());
    		}
    		if (nextEntry.isDirectory()) {
    			f.mkdir();
    		}
    		else {
    			String p = f.getParent();
    			// Parent directories are created because an archive may hold file entries without
    			// separate directory entries.
    			if (p != null) {
    				File pf = new File(p);
    				if (!pf.exists()) {
    					pf.mkdirs();
    				}
    			}
                ByteOutputBuffer bob = new ByteOutputBuffer();
                byte[] b = new byte[1024];
                int read = 0;
                while( (read = zi.read(b, 0, b.length)) > 0 ) {
                    bob.write(b, 0, read);
                }
                // The entry is buffered whole in memory. An empty entry yields a non-null empty
                // array, so an empty file is still written.
                Files.write(f, bob.toByteArray());
    		}
    	}
        zi.close();
    }

    public static void zip( File src, String base, boolean compress, OutputStream output, FilenameFilter filter )
        throws IOException
    {
        ZipManifest manifest = new ZipManifest();

        if (! src.exists()) {
            throw new LocalizedIOException(UtilExceptionBundle.class, UtilExceptionBundle.FILE_IO_DIR, "");
        }
        if (! src.isDirectory()) {
            throw new LocalizedIOException(UtilExceptionBundle.class, UtilExceptionBundle.FILE_IO_FILE, "");
        }
        ZipOutputStream zo = new ZipOutputStream(output);
        if( compress )
        {
          zo.setMethod( ZipOutputStream.DEFLATED );
        }
        else
        {
          // STORED entries must have their size and CRC set before they are written, which is why
          // zipAdd computes both for every entry.
          zo.setMethod( ZipOutputStream.STORED );
        }
        String[] list = src.list();
        if (list != null) {
            // The name of src itself is not used in entry names; each child is added under base.
            for (int i=0; i < list.length; i++)
                zipAdd(new File(src.getAbsolutePath() + File.separator + list[i]), base, manifest, filter);
        }
        // Entries are collected in the manifest and written out only after the whole tree has been
        // visited.
        manifest.writeToZip( zo );
        zo.close();
    }

    private static void zipAdd(File file, String base, ZipManifest manifest, FilenameFilter filter)
        throws IOException
    {
        ZipManifestEntry me = new ZipManifestEntry();
        ZipEntry ze;
        byte[] data;
        FileInputStream fi;
        CRC32 crc = new CRC32();
        DataInputStream da;
        
        String name = file.getName();
        String parent = file.getParent();
        String bname = base != null ? (base + File.separator) : "";

        // The filter also applies to directories, so rejecting a directory skips its whole
        // subtree.
        if(filter != null && !filter.accept(parent != null ? new File(parent) : null, name))
            return;
        
        if (file.isDirectory()) {
            bname = bname + name;
            
            String[] list = file.list();
            
            // Backslashes become '/' so entry names stay portable. Directory entries carry no
            // data, hence size 0 and CRC 0.
            ze = new ZipEntry((bname.replace('\\', '/')) + "/");
            ze.setSize( 0 );
            ze.setCrc( 0 );
            
            if (list != null) {
                for (int i=0; i < list.length; i++) {
                    File nf = new File(file.getAbsolutePath() + File.separator + list[i]);
                    zipAdd(nf, bname, manifest, filter);
                }
            }
        }
        else {
            ze = new ZipEntry((bname.replace('\\', '/')) + name);
            ze.setSize( file.length() );
            fi = new FileInputStream( file );
            da = new DataInputStream( fi );
            // The whole file is read into memory to compute the CRC before the entry is written.
            data = new byte[(int)file.length()];
            da.readFully( data );
            fi.close();
            crc.update(data);
            ze.setCrc( crc.getValue() );
            me.setData(data);
        }
        me.setEntry(ze);
        manifest.addEntry(me);
    }
}
