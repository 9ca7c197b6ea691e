package com.wm.util.coder;

import com.entrust.toolkit.security.provider.Entrust;
import com.wm.data.IData;

import iaik.security.provider.IAIK;
import iaik.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Hashtable;

/**
 * The IDataCoder is a base class that is used to create an
 * interface to serialize and de-serialize <code>IData</code>
 * objects to a stream.  The IDataCoder may perform binary encoding,
 * textual encoding, or even compression.  A coder may also
 * include encryption of the stream that hides the <code>IData</code>
 * within.
 * <p>
 * Because a IDataCoder needs to read or write a stream, the
 * byte ordering will need to be obeyed.  Any binary encoding
 * should use a deterministic byte order, such as big-endian.
 * <p>
 * To create a new IDataCoder, simply subclass <code>IDataCoder</code>
 * and implement the interface, with <code>getContentType</code>
 * returning the content type of the encoding.
 */
public abstract class IDataCoder {

    // maps legacy class names to their current equivalents
    static Hashtable equiv = new Hashtable(10); 

    /**
     * Maps the legacy CValues class to BasicData, then adds the Entrust and IAIK providers only if
     * absent and sets the IAIK utility encoding to ISO8859_1.
     */
    static
    {
        equiv.put("com.wm.app.b2b.services.CValues", "com.wm.data.BasicData");
        // install the providers if they are missing
        if (Security.getProvider(new Entrust().getName()) == null)
            Security.addProvider(new Entrust());
        if (Security.getProvider(new IAIK().getName()) == null)
            Security.addProvider(new IAIK());
        // set encoding to iso
        Util.setEncoding("ISO8859_1");
    }

    /**
     * Unknown names are returned unchanged.
     */
    static String getEquiv(String cname)
    {
        String other = (String)equiv.get(cname);
        return other == null ? cname : other;
    }
	
	
    public abstract String getContentType();
			
    /**
     * writes a <code>IData</code> object to a stream, encoded.  throws
     * an IOException if an error occurs
     */
    public abstract void encode(OutputStream o, IData v) throws IOException, InvalidDatatypeException;
	
    /**
     * returns a <code>IData</code> object read in from the input stream
     * decoded.  throws an IOException if an error occurs
     */
    public abstract IData decode(InputStream i) throws IOException, InvalidDatatypeException;
	
    /**
     * writes a <code>IData</code> to a byte array, encoded
     */
    public byte[] encodeToBytes(IData v) throws IOException
    {
        // Encodes into memory and returns the bytes.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        encode(os, v);
        return os.toByteArray();
    }
	
    /**
     * returns a <code>IData</code> from a byte array, decoded
     */
    public IData decodeFromBytes(byte[] b) throws IOException
    {
        return decode(new ByteArrayInputStream(b));
    }	    
	
    /**
     * writes a <code>IData</code> object to disk, encoded
     */
    public void writeToFile(File f, IData v) throws IOException 
    {
        // FileOutputStream replaces any existing content of f.
        OutputStream w = new BufferedOutputStream(new FileOutputStream(f));
        encode(w, v);
        w.flush();
        w.close();
    }

    /**
     * returns a <code>IData</code> object read from disk, decoded
     */
    public IData readFromFile(File f) throws IOException
    {
        // A missing file makes FileInputStream throw FileNotFoundException. The null fis then
        // fails in close, that failure is ignored, and the FileNotFoundException propagates.
        IData retval = null;
        InputStream fis = null;
        try {
            fis = new BufferedInputStream(new FileInputStream(f));
            retval = decode(fis);
        }
        finally {
            try {
                fis.close();
            }
            catch (Exception e)
            {}
        }
        return retval;
    }
}
