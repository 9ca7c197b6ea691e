package com.wm.util.coder;

import com.entrust.toolkit.security.provider.Entrust;
import com.wm.util.Streams;
import com.wm.util.Values;

import iaik.security.provider.IAIK;
import iaik.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;

/**
 * The Coder is a base class that is used to create an
 * interface to serialize and unserialize <code>Values</code>
 * objects to a stream.  The Coder may perform binary encoding,
 * textual encoding, or even compression.  A Coder may also
 * include encryption of the stream that hides the <code>Values</code>
 * within.
 * <p>
 * Because a Coder needs to read or write a stream, the
 * byte ordering will need to be obeyed.  Any binary encoding
 * should use a deterministic byte order, such as big-endian.
 * <p>
 * To create a new coder, simply subclass <code>Coder</code>
 * and implement the interface, with <code>getContentType</code>
 * returning the content type of the encoding.
 */
public abstract class Coder 
{

    // maps legacy class names to their current equivalents
    static Values equiv = new Values(new Object[][]{{"watt.util.Values", "com.wm.util.Values"},
                                                    {"watt.util.Table", "com.wm.util.Table"},
                                                    {"com.wm.app.b2b.util.CValues", "com.wm.util.Values"},
                                                    }); 

    /**
     * Runs on first use of any Coder. It adds the Entrust and IAIK providers only if they are
     * absent, and sets the IAIK utility encoding to ISO8859_1.
     */
    static
    {
        // install the providers if they are missing
        if (Security.getProvider(new Entrust().getName()) == null)
            Security.addProvider(new Entrust());
        if (Security.getProvider(new IAIK().getName()) == null)
            Security.addProvider(new IAIK());
        // set encoding to iso
        Util.setEncoding("ISO8859_1");
    }

    /**
     * Unknown names are returned unchanged; for example, "watt.util.Values" maps to
     * "com.wm.util.Values".
     */
    static String getEquiv(String cname)
    {
        String other = (String)equiv.get(cname);
        return other == null ? cname : other;
    }
	
    /**
     * writes a Values object to a stream, encoded.  throws
     * an IOException if an error occurs
     */
    public abstract void encode(OutputStream o, Values v) throws IOException, InvalidDatatypeException;
	
    /**
     * returns a Values object read in from the input stream
     * decoded.  throws an IOException if an error occurs
     */
    public abstract Values decode(InputStream i) throws IOException, InvalidDatatypeException;
	
    /**
     * The content type naming this coder's encoding.
     */
    public abstract String getContentType();
	
    /**
     * writes a <code>Values</code> to a byte array, encoded
     */
    public byte[] encodeToBytes(Values v) throws IOException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        encode(os, v);
        return os.toByteArray();
    }
	
    /**
     * returns a <code>Values</code> from a byte array, decoded
     */
    public Values decodeFromBytes(byte[] b) throws IOException
    {
        return decode(new ByteArrayInputStream(b));
    }	    
	
    /**
     * writes a Values object to disk, encoded
     */
    public void writeToFile(File f, Values v) throws IOException 
    {
        // FileOutputStream replaces any existing content of f.
        OutputStream w = new BufferedOutputStream(new FileOutputStream(f));
        encode(w, v);
        w.flush();
        w.close();
    }

    /**
     * returns a Values object read from disk, decoded
     */
    public Values readFromFile(File f) throws IOException
    {
        Values retval = null;
        InputStream fis = null;
        // Checked up front so the error names the file's canonical path.
        if (!f.exists())
            throw new FileNotFoundException(f.getCanonicalPath());
        try {
            fis = new BufferedInputStream(new FileInputStream(f));
            retval = decode(fis);
        }
        finally {
            // Close failures are ignored, so they cannot hide the decoded result or an exception
            // thrown by decode.
            try {
                if (fis != null)
                    fis.close();
            }
            catch (Exception e)
            {}
        }
        return retval;
    }
	
    /**
     * fully reads in a <code>InputStream</code>
     */
    public static byte[] readFully(InputStream is) throws IOException
    {
        return Streams.readFully(is);
    }	
}
