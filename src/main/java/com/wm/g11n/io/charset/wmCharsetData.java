/*
 * Holds the tables of one charset mapping file, read from a file: or jar: URL as a fixed sequence
 * of big-endian fields. load parses a location and keeps a single-entry cache, so consecutive
 * loads of the same location share one instance. wmCharset hands the tables to its decoder and
 * encoder.
 */
package com.wm.g11n.io.charset;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class wmCharsetData {

    protected int       m_Version;
    protected int       m_MinBytePerChar;
    protected byte      m_MaxBytePerChar;
    protected String    m_EncodingFamily;
    protected String    m_ConverterClass;
    protected byte[]    m_SubstitutionSequence;

    protected int[]     m_StateTable;
    protected char[]    m_Values;

    protected char[]    m_Stage1;
    protected int[]     m_Stage2;
    protected byte[]    m_Stage3;

    /**
     * Element 0 is the location string and element 1 the parsed data; the whole array is replaced
     * at once, so readers see a matching pair.
     */
    private static volatile Object[] cache = null;

    private static wmCharsetData cache( String fileName, wmCharsetData csd) {
        cache = new Object[] { fileName, csd };
        return csd;
    }

    protected static byte[] readByteArray(DataInputStream p_dis)
        throws IOException
    {
        // Each array is stored as a 4-byte big-endian count followed by its elements; a negative
        // count throws NegativeArraySizeException.
        int size = p_dis.readInt();
        byte[] myArray = new byte[size];
        p_dis.read( myArray);

        return myArray;
    }

    protected final static int[] readIntArray(DataInputStream p_dis)
        throws IOException
    {
        int size = p_dis.readInt();
        int[] myArray = new int[size];

        for( int i = 0; i < size; i++)
        {
            myArray[i] = p_dis.readInt();
        }
        return myArray;
    }

    protected final static char[] readCharArray(DataInputStream p_dis)
        throws IOException
    {
        int size = p_dis.readInt();
        char[] myArray = new char[size];

        for( int i = 0; i < size; i++)
        {
            myArray[i] = p_dis.readChar();
        }
        return myArray;
    }

    protected final static String readASCIIString(DataInputStream p_dis)
        throws IOException
    {
        // The length is one signed byte, so lengths above 127 cannot be represented.
        int size = p_dis.readByte();

        byte[] encoding = new byte[size];

        p_dis.read( encoding);

        return new String( encoding, "ASCII");

    }

    public static wmCharsetData load( String p_url) throws IOException
    {
        // A malformed location fails here with MalformedURLException before any cache lookup.
        URL url = new URL(p_url);

        Object[] ca;
        // Reading the volatile field once into a local keeps the name check and the returned data
        // from the same snapshot; a hit skips all I/O.
        if (((ca = cache) != null) && ca[0].equals(p_url))
            return (wmCharsetData) ca[1];

        InputStream is = null;

        // file: URLs are opened by path; jar: URLs are read from the entry the URL names inside
        // its archive.
        if( url.getProtocol().equals( "file")) {

            is = new FileInputStream( url.getPath());
        }
        else if (url.getProtocol().equals( "jar" )) {

            JarURLConnection conn = (JarURLConnection) url.openConnection();
            JarFile jarfile = conn.getJarFile();

            JarEntry jarEntry = conn.getJarEntry();
            is = jarfile.getInputStream( jarEntry);
        }

        BufferedInputStream bis = new BufferedInputStream( is);
        DataInputStream dis = new DataInputStream( bis);

        wmCharsetData ccd = new wmCharsetData();
        try {

        // The file layout is version, min and max bytes per char as single bytes, substitution
        // bytes, two ASCII strings, the decoding state and value tables, then the three encoding
        // stage tables.
        ccd.m_Version            = dis.readByte();
        ccd.m_MinBytePerChar    = dis.readByte();
        ccd.m_MaxBytePerChar    = dis.readByte();
        ccd.m_SubstitutionSequence = readByteArray( dis);
        ccd.m_ConverterClass    = readASCIIString( dis);
        ccd.m_EncodingFamily    = readASCIIString( dis);
        ccd.m_StateTable        = readIntArray( dis);
        ccd.m_Values            = readCharArray( dis);
        ccd.m_Stage1            = readCharArray( dis);
        ccd.m_Stage2            = readIntArray( dis);
        ccd.m_Stage3            = readByteArray( dis);
        } finally {
            // Closing the data stream also closes the underlying input, even when parsing fails
            // part way.
            dis.close();
        }
        // Replaces the previous cache entry.
        return cache(p_url, ccd);
    }

    public char[] getValuesTable()
    {
        return m_Values;
    }
    public int[] getStateTable()
    {
        return m_StateTable;
    }

    public char[] getStage1Table(){
        return m_Stage1;
    }
    public int[] getStage2Table()
    {
        return m_Stage2;
    }
    public byte[] getStage3Table()
    {
        return m_Stage3;
    }


    public int     getVersion()
    {
        return m_Version;
    }
    public int     getMinBytesPerChar()
    {
        return m_MinBytePerChar;
    }
    public int     getMaxBytesPerChar()
    {
        return m_MaxBytePerChar;
    }
    public String  getConverterClass()
    {
        return m_ConverterClass;
    }
    public String  getEncodingFamily()
    {
        return m_EncodingFamily;
    }
    public byte[]  getSubstitutionSeq()
    {
        return m_SubstitutionSequence;
    }

    public boolean  isStateful()
    {
        // Only the converter class name EBCDIC_STATEFUL, in any letter case, marks the charset as
        // stateful.
        if( m_ConverterClass.equalsIgnoreCase( "EBCDIC_STATEFUL"))
            return true;

        return false;
    }

}
