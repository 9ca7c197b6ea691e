package com.wm.g11n.util;

import java.io.FileInputStream;

/**
 * A ClassLoader that loads classes from a local file system.
 */
public class FileClassLoader
    extends ClassLoader
{
//////////////////////////////////////////////////////////////////////
// Public Methods
//////////////////////////////////////////////////////////////////////

    /**
     * Create and load a class.
     *
     * @param p_sClassName is the name of the class.
     * @param p_sFilePath is the file to load the class for.
     *
     * @return the <tt>Class</tt> that was loaded.
     */
    public synchronized Class
    loadClass(String p_sClassName,
              String p_sFilePath)
        throws ClassNotFoundException
    {
        // Try to load the class from the file path.
        byte[] rgbytes = loadClassBytes(p_sFilePath);
        // loadClassBytes returns null on any read failure, which is reported as a missing class.
        if (rgbytes == null)
        {
            throw new ClassNotFoundException();
        }

        // Define the class from the loaded class bytes.
        Class result = defineClass(p_sClassName, rgbytes, 0, rgbytes.length);
        if (result == null)
        {
            throw new ClassFormatError();
        }

        return result;
    }

//////////////////////////////////////////////////////////////////////
// Protected Methods
//////////////////////////////////////////////////////////////////////

    /**
     * Read the binary data that comprises a class from a file
     *
     * @param p_sFilePath is the file to load the class for.
     *
     * @return the byte array that was read in, or null on failure.
     */
    protected byte[]
    loadClassBytes(String p_sFilePath)
    {
        try
        {
            FileInputStream inStream = new FileInputStream(p_sFilePath);
            // available() is used as the file size and one read() call fills the array; the byte
            // count is not checked.
            byte[] result = new byte[inStream.available()];
            inStream.read(result);
            inStream.close();
            return result;
        }
        catch (Exception e)
        {
            // Every failure, including a missing file, is collapsed into null for the caller.
            return null;
        }
    }

}
