package com.wm.util.classloader;

import com.wm.util.ClasspathUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * AdvisoryClassLoader is an extension of URLClassLoader that loads classes
 * using an advisory classpath, then a normal system classpath.  The advisory
 * classpath is a list of URLs.  The normal system classpath is also a list
 * of URLs.
 *
 * For a particular class load, the system's standard implementation for locating
 * a byte stream for the class is not used for the advisory classpath.  Instead,
 * AdvisoryClassloader locates the bytes using the fully qualified class name.
 * The system standard is only used for the system classpath.  Items can be added
 * to the system classpath at run-time.
 */
public class AdvisoryClassLoader extends URLClassLoader {
    //initial capacity of the class cache
    private int INITIAL_CAPACITY = 10;
    //the list of URLs used by the advisory classpath
    private Vector _advisoryPathElements = new Vector();
    //the actual class cache
    private Hashtable _nameToClassMap = new Hashtable(INITIAL_CAPACITY);
    public static final String CLASS_SUFFIX = ".class";
    public static final String JAR_SUFFIX =".jar";
    public static final String ZIP_SUFFIX = ".zip";

    /**
     * Creates an AdvisoryClassLoader with an empty system classpath,
     * no advisory classpath, and no explicit parent.
     */
    public AdvisoryClassLoader() {
        // The casts pick out the four-argument URL constructor, since a bare null would match the
        // String overload as well.
        this(new URL[0], (URL[])null, (ClassLoader)null, (URLStreamHandlerFactory)null);
    }

    /**
     * Creates an AdvisoryClassLoader with an empty system classpath,
     * no advisory classpath, and an explicit parent.
     */
    public AdvisoryClassLoader(ClassLoader aClassLoader) {
        this(new URL[0], (URL[])null, aClassLoader, (URLStreamHandlerFactory)null);
    }

    /**
     * Creates an AdvisoryClassLoader with specific advisory and system
     * searchpaths.
     * @param aSystemClasspath A list from which URLs are derived using getURLsFromClasspath
     * @param anAdvisorsClasspath A list from which URLs are derived using getURLsFromClasspath
     * @param aClassLoader The parent class loader.
     */
    public AdvisoryClassLoader(String aSystemClasspath, String anAdvisorsClasspath, ClassLoader aClassLoader, URLStreamHandlerFactory aURLStreamHandlerFactory ) {
        this(ClasspathUtils.getURLsFromClasspath(aSystemClasspath),
                ClasspathUtils.getURLsFromClasspath(anAdvisorsClasspath),
                aClassLoader, aURLStreamHandlerFactory);
    }

    /**
     * Creates an AdvisoryClassLoader with specific advisory and system
     * searchpaths.
     * @param someSystemClasspathURLs Is a list of URLs that can quickly added to the system classpath.
     * @param someAdvisorClasspathURLs Is the advisory classpath represented as URLs.
     * @param aClassLoader The parent class loader.  Null is acceptable.
     */
    public AdvisoryClassLoader(URL[] someSystemClasspathURLs, URL[] someAdvisorClasspathURLs, ClassLoader aClassLoader, URLStreamHandlerFactory aURLStreamHandlerFactory) {
        //the system classpath goes to the base class; the advisory classpath is kept separately
        super(someSystemClasspathURLs, aClassLoader, aURLStreamHandlerFactory);
        // Advisory URLs are stored in insertion order with duplicates skipped, and they are
        // searched before the system classpath.
        addAdvisorClasspathItems(someAdvisorClasspathURLs);
    }

    /**
     * Loads a class by name using the advisory classpath, then the
     * system classpath.
     */
    public Class findClass(String aClassName) throws ClassNotFoundException {
        Class clas = null;
        byte[] classBytes;

        if (aClassName == null)
            throw new ClassNotFoundException(aClassName);

        //do we already have this class in the cache?
        Class localClass = (Class)_nameToClassMap.get(aClassName);
        // Cached classes are returned at once, so a later change to either classpath does not
        // affect names already loaded.
        if (localClass != null) {
            return localClass;
        }

        classBytes = advise(aClassName);
        // Falls back to the system classpath only when no advisory element supplied the bytes; the
        // base class throws ClassNotFoundException when that fails too.
        if (classBytes == null)  {
            clas = super.findClass(aClassName);
        } else {
            try {
                // A ClassFormatError is logged and then rethrown, so the name is never cached for
                // bytes that failed to define.
                clas = defineClass(aClassName, classBytes, 0, classBytes.length);
            } catch (ClassFormatError cfe) {
                System.out.println("ClassFormatError trying define the class bytes for \"" + aClassName + "\"");
                cfe.printStackTrace();
                throw cfe;
            }
        }
        // Both advisory and system results are cached under the requested name.
        _nameToClassMap.put(aClassName, clas);
        return clas;
    }

    /**
     * Transforms an entire stream into a byte array.
     */
    public static byte[] getBytesFromStream(InputStream anInputStream) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(anInputStream);
        //dynamically resize as necessary
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int capacity = 4096;
        byte[] byteBuffer = new byte[capacity];
        int read = 0;
        //read until there is nothing left to store
        while (read != -1) {
            try {
                read = bis.read(byteBuffer);
            } catch (EOFException eofe) {
                read = -1; //signal end of read loop
            }
            if (read > 0)
                baos.write(byteBuffer, 0, read);
        }

        byte[] classBytes = baos.toByteArray();
        //cleanup
        bis.close();
        baos.close();
        byteBuffer = null;
        return classBytes;
    }

    /**
     * Returns the contents of an entry in a zip archive.
     * @param aFileName Path of the entry inside the archive; backslashes are
     * treated as forward slashes.
     * @param aZipArchive The archive to read from.
     * @return Bytes of the entry, or null if it could not be found or read.
     */
    public static byte[] getBytesFromZip(String aFileName, ZipFile aZipArchive) {
        //zip files always have separator character of forward slash, so replace Windows' separator
        //with it
        ZipEntry ze = aZipArchive.getEntry(aFileName.replace('\\', '/'));
        if (ze == null)
            return null;

        byte[] classBytes= null;
        InputStream is = null;
        try {
            is = aZipArchive.getInputStream(ze);
            return getBytesFromStream(is);
        } catch (IOException ioe) {
            return null;
        }
    }

    /**
     * Returns the contents of a classfile for a particular fully qualified class name,
     * looked up in the advisor's classpath: it iterates over the items in the classpath
     * looking for either JAR/ZIP files or directories.
     * @param aFullyQualifiedClassName Name of a Class, including package names, with "."
     * as separator; the ".class" suffix is added if missing.
     * @return Bytes of the class file, or null if it could not be found.
     */
    protected byte[] advise(String aFullyQualifiedClassName) {
        if (aFullyQualifiedClassName == null)
            return null;

        byte[] bytes = null;
        // For example, "a.b.C" becomes "a/b/C.class" on Unix and "a\b\C.class" on Windows.
        String className = aFullyQualifiedClassName.replace('.', File.separatorChar);
        if (!className.endsWith(CLASS_SUFFIX))
            className = className.concat(CLASS_SUFFIX);

        for  (int i = 0; i < _advisoryPathElements.size(); i++) {
            try {
                URL anAdvisorPathElement = (URL) _advisoryPathElements.elementAt(i);
                //make system-dependent
                String name = anAdvisorPathElement.getFile().replace('/', File.separatorChar);
                File fileFromName = new File(name);
                // Only the file name suffix decides archive handling; an archive that cannot be
                // opened raises an IOException, which is logged and the next element is tried.
                if ((name.endsWith(JAR_SUFFIX)) || (name.endsWith(ZIP_SUFFIX))) {
                    ZipFile zipArchive = new ZipFile(fileFromName);
                    try {
                        bytes = getBytesFromZip(className, zipArchive);
                    } finally {
                        // The archive is closed even when reading the entry fails.
                        zipArchive.close();
                    }
                    if (bytes != null)
                        return bytes;
                } else if (fileFromName.isDirectory()) {
                    //the class file is looked up by its relative path inside the directory
                    File classFile = new File(fileFromName, className);
                    if (classFile.isFile())
                        return getBytesFromStream(new FileInputStream(classFile));
                } //end if
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } //end try
        } //end for
        return null;
    } //end advise()

    /**
     * Appends a URL to the advisory classpath source.
     */
    public void addAdvisorClasspathItem(URL aURL) {
        if (aURL == null)
            return;
        //skip items that are already listed
        URL[] list = (URL[])_advisoryPathElements.toArray(new URL[0]);
        // The check compares paths only, so URLs that differ just in query or fragment count as
        // duplicates.
        if (!isListed(list, aURL))
            _advisoryPathElements.add(aURL);
    }

    /**
     * Appends N URLs to the advisory classpath source.
     */
    public void addAdvisorClasspathItems(URL[] someURLs) {
        if (someURLs == null)
            return;
        for (int i = 0; i < someURLs.length; i++) {
            //skip items that are already listed
            URL[] existingList = (URL[])_advisoryPathElements.toArray(new URL[0]);
            URL urlToAdd = someURLs[i];
            if (!isListed(existingList, urlToAdd))
                _advisoryPathElements.add(urlToAdd);
        }
    }

    /**
     * Append a singular URL to the system classpath.
     */
    public void addClasspathItem(URL aURL) {
        if (aURL == null)
            return;
        //skip items that are already listed
        URL[] existingList = super.getURLs();
        // Duplicates are checked the same way against the base class's current URL list.
        if (!isListed(existingList, aURL))
            super.addURL(aURL);
    }
    /**
     * Appends N URLs to the system classpath.
     */
    public void addClasspathItems(URL[] someURLs) {
        if (someURLs == null)
            return;
        for (int i = 0; i < someURLs.length; i++) {
            //skip items that are already listed
            URL[] existingList = super.getURLs();
            URL urlToAdd = someURLs[i];
            if (!isListed(existingList, urlToAdd))
                super.addURL(urlToAdd);
        }
    }

    /**
     * Removes the existing advisory classpath and replaces it
     * with a new one.  The system classpath is NOT modified.
     */
    public void setNewAdvisorPath(URL[] someAdvisorPathElements) {
        // A null array leaves the current advisory path unchanged instead of clearing it.
        if (someAdvisorPathElements == null)
            return;
        //clear the existing advisor path
        if (_advisoryPathElements != null)
            _advisoryPathElements.clear();
        //add the new advisor path
        addAdvisorClasspathItems(someAdvisorPathElements);
    }

    /**
     * Returns a copy of all items in the advisory classpath as an array.
     */
    public URL[] getAdvisoryClasspathItems() {
        // The result is a new array, so changing it does not alter the advisory path.
        URL[] urls = new URL[_advisoryPathElements.size()];
        _advisoryPathElements.copyInto(urls);
        return urls;
    }

    /**
     * Return whether or not the URL is listed by a list of URLs.  isListed()
     * considers a path equal if the File path only matches (any query part is
     * removed ('?' to end of path) and any application specific data is also
     * removed (e.g. '#' to end of path).
     * @return Whether a URL is listed by a list of URLs.
     * URL query data ('?' to end of path) is not considered in the comparison.
     */
    private static boolean isListed(URL[] someURLs, URL aURL) {
        if ((someURLs == null) || (aURL == null))
            return false;
        //only compare the path component, ignore any query string that may be attached
        String checkedPath = getPath(aURL.getFile());
        for (int i = 0; i < someURLs.length; i++) {
            URL cursor = someURLs[i];
            if (cursor != null) {
                String cursorPath = getPath(cursor.getFile());
                // A URL with a null file would give a null path here and a NullPointerException on
                // equals.
                if (cursorPath.equals(checkedPath))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the essence of a URL's path, remove any query part (started with '?' char).
     * Also removes any application specific data (started with '#' char).
     */
    private static String getPath(String aUrlFilePath) {
        if (aUrlFilePath == null)
            return null;
        //remove application-specific data if present
        int poundCharInd = aUrlFilePath.indexOf('#');
        // The fragment is cut first, then the last '?'; for example "/lib/a.jar?x=1#y" becomes
        // "/lib/a.jar".
        aUrlFilePath = (poundCharInd < 0)? aUrlFilePath : aUrlFilePath.substring(0, poundCharInd);
        //look for URL query string
        int qCharInd = aUrlFilePath.lastIndexOf('?');
        if (qCharInd != -1) {
            return aUrlFilePath.substring(0, qCharInd);
        } else {
            return aUrlFilePath;
        }
    }
}
