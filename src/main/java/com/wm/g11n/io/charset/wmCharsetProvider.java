/*
 * Finds charset mapping files ending in .wmb under the "data/mappings" resource on the class path
 * and registers a wmCharset for each in a shared table. The static initializer runs the scan once
 * at class load. Directory resources are walked recursively, including .jar and .zip files found
 * inside them, while jar resources are scanned for entries under the mapping directory. Each
 * charset is registered as "WM_" plus the uppercased file base name, and the first file found
 * under a name keeps it. Lookups uppercase the requested name, so they ignore case.
 */
package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.RWLock;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class wmCharsetProvider extends CharsetProvider {
    
    public static final String MAPPINGDIR = "data/mappings";
    
    /**
     * For example "ibm037" becomes "WM_IBM037".
     */
    private static String formatName(String charsetName) {
        charsetName = ("wm_" + charsetName);
        charsetName = charsetName.toUpperCase();
        return charsetName;
    }
    
    private static RWLock m_IndexLock = new RWLock();
    /**
     * Maps uppercased names to wmCharset objects; a scan replaces it with a fresh table.
     */
    private static Hashtable m_Charsets = new Hashtable();
    
    static {
        scanForCharsets();
    }
    
    public final static void scanForCharsets() {
        try {
            
            // A new table means a rescan drops every charset registered before.
            m_Charsets = new Hashtable();
            Class cl = Class.forName("com.wm.g11n.io.charset.wmCharsetProvider");
            ClassLoader cload = cl.getClassLoader();
            // One URL for each class path location that holds the mapping directory.
            Enumeration e = cload.getResources(MAPPINGDIR);
            while ( e.hasMoreElements() ) {
                URL u =  (URL)e.nextElement();
                if ( u.getProtocol().equals("file") ) {
                    indexDirectory(u.toURI().getPath());
                }
                else if ( u.getProtocol().equals("jar") ) {
                    JarURLConnection conn = (JarURLConnection)u.openConnection();
                    JarFile jarfile = conn.getJarFile();
                    // Keeps everything up to and including '!', for example "jar:file:/a/b.jar!",
                    // and indexJar appends "/" plus the entry name.
                    String myUrl = u.toString().substring(0,u.toString().lastIndexOf("!")+1);
                    indexJar(jarfile, myUrl, true);
                }
            }
            
            
        } catch (Exception ex) {
            // An exception stops the scan; entries added before it stay, and the trace is printed
            // only in debug mode.
            if ( DEBUG.VALUE() )
                ex.printStackTrace();
        }
    }
    
    public Charset charsetForName(String charsetName) {
        return (Charset)(m_Charsets.get(charsetName.toUpperCase()));
    }
    
    public Iterator charsets() {
        return m_Charsets.values().iterator();
    }
    
    protected final static void indexJar(ZipFile jarfile, String url, boolean mappingdircheck) {
        Enumeration e = jarfile.entries();
        while ( e.hasMoreElements() ) {
            ZipEntry entry = (ZipEntry)e.nextElement();
            String entryName = entry.getName();
            // Needs a case-insensitive ".wmb" suffix, and the mapping-directory prefix only when
            // mappingdircheck is set; archives found inside directories pass false, so every .wmb
            // entry in them counts.
            if ( entryName.regionMatches( true, entryName.length() - 4, ".wmb", 0, 4 ) && ( !mappingdircheck || entryName.startsWith(MAPPINGDIR)) ) {
                int index = entryName.lastIndexOf("/");
                String MyCharsetName = entryName.substring(0, entryName.length() - 4);
                // For example "data/mappings/x/foo.wmb" yields "foo".
                index = (index > 0 ? index + 1 : 0);
                MyCharsetName = MyCharsetName.substring(index);
                MyCharsetName = formatName(MyCharsetName);
                wmCharset mycharset = new wmCharset( MyCharsetName, url + "/" + entryName );
                // The first registration wins, so scan order decides between duplicates.
                if ( ! m_Charsets.containsKey( MyCharsetName ) )
                    m_Charsets.put(MyCharsetName, mycharset);
            }
        }
    }
    
    
    protected final static void indexDirectory(String p_sDirectory) {
        indexDirectoryImpl(p_sDirectory, true);
    }
    
    /**
     * Only the top-level call takes the write lock; recursive calls pass false because it is
     * already held.
     */
    protected final static void indexDirectoryImpl(String p_sDirectory, boolean p_bAcquireLock) {
        try {
            TreeSet myZipFiles    = new TreeSet();
            TreeSet mySubDirs   = new TreeSet();
            if ( p_sDirectory == null || p_sDirectory.length() == 0 )
                return;
            if ( p_bAcquireLock )
                m_IndexLock.writeRequest();
            File myDir = new File( p_sDirectory );
            String[] saContent = myDir.list();
            // Entries are sorted first: .wmb files in this directory register before any archive
            // or subdirectory, and the TreeSets process archives and subdirectories in name order.
            for ( int i=0; i<saContent.length; i++ ) {
                File myFile = new File( p_sDirectory + "/" + saContent[i] );
                String MyFileName = myFile.getName();
                if ( myFile.isDirectory() ) {
                    mySubDirs.add( MyFileName );
                } else if ( MyFileName.regionMatches( true, MyFileName.length() - 4, ".jar", 0, 4 ) || MyFileName.regionMatches( true, MyFileName.length() - 4, ".zip", 0, 4 ) ) {
                    myZipFiles.add( MyFileName );
                } else if ( MyFileName.regionMatches( true, MyFileName.length() - 4, ".wmb", 0, 4 ) ) {
                    String MyCharsetName = MyFileName.substring(0,MyFileName.length()-4) ;
                    String MyPackagedName = p_sDirectory + "/" + MyFileName;
                    MyCharsetName = formatName(MyCharsetName);
                    wmCharset mycharset = new wmCharset( MyCharsetName, "file:" + MyPackagedName );
                    if ( ! m_Charsets.containsKey( MyCharsetName ) )
                        m_Charsets.put(MyCharsetName, mycharset);
                }
            }
            Iterator myIterator = myZipFiles.iterator();
            while ( myIterator.hasNext() ) {
                String ZipFileName = (String)myIterator.next();
                ZipFile myJar = new ZipFile( p_sDirectory + "/" + ZipFileName );
                // Gives URLs of the form "jar:file:<dir>/<archive>!" for entries in the archive.
                indexJar( myJar, "jar:file:" + p_sDirectory + "/" + ZipFileName + "!", false );
            }
            
            myIterator = mySubDirs.iterator();
            while ( myIterator.hasNext() ) {
                String DirName = (String)myIterator.next();
                indexDirectoryImpl( p_sDirectory + "/" + DirName, false );
            }
        } catch ( Exception ex ) {
            // Indexing errors are ignored
        } finally {
            if ( p_bAcquireLock )
                m_IndexLock.writeDone();
        }
    }
    
}
