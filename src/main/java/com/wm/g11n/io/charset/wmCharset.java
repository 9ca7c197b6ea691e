/*
 * A named charset whose encoder and decoder are built from table data read through wmCharsetData
 * at the location held in the instance. Each call to newDecoder, newEncoder or isStateful loads
 * that data, and wmCharsetData caches only the most recently loaded location. Failures become null
 * or false rather than exceptions.
 */
package com.wm.g11n.io.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class wmCharset extends java.nio.charset.Charset {

// ======================================================================
// Member Variables
// ======================================================================

    public static final String PREFIX = "wm_";

    /**
     * Location string handed to wmCharsetData.load, so it must parse as a URL, such as a file: or
     * jar: URL.
     */
    protected String m_MappingFile;

// ======================================================================
// Constructor
// ======================================================================

    public wmCharset( String p_Name, String p_MappingFile)
    {
        // Registered with no aliases.
        super( p_Name, null);

        m_MappingFile = p_MappingFile;

    }

// ======================================================================
// Implementation
// ======================================================================

    public CharsetDecoder newDecoder() {
        try {
            wmCharsetData data = wmCharsetData.load( m_MappingFile);

            int min = data.getMinBytesPerChar();
            int max = data.getMaxBytesPerChar();

            float     maxcharperbyte = 1.0f;
            float     averagecharperbyte = 1.0f;

            // The bytes-per-char range becomes chars-per-byte ratios clamped to at least 1.0: min
            // 1 and max 2 give 0.5 for both, raised to 1.0; zero values skip the divisions.
            if (max != 0) {
                maxcharperbyte = 1.0f / max;
            }
            if (maxcharperbyte < 1.0f) {
                maxcharperbyte = 1.0f;
            }
            if ((max + min) != 0) {
                averagecharperbyte = (2.0f) / (max + min);
            }
            if (averagecharperbyte < 1.0f) {
                averagecharperbyte = 1.0f;
            }

            return new wmCharsetDecoder( this,  averagecharperbyte,
                                    maxcharperbyte, data.getStateTable(),
                                    data.getValuesTable());
        }
        catch( Exception e) {
            // Any load or construction failure yields null instead of a decoder.
            return null;
        }
    }

    public CharsetEncoder newEncoder() {
        try {

            wmCharsetData data = wmCharsetData.load( m_MappingFile);

            int min = data.getMinBytesPerChar();
            int max = data.getMaxBytesPerChar();

            // Integer division truncates before the float conversion: min 1 and max 2 give 1.0,
            // not 1.5.
            float     averagecharperbyte = (min + max) / (2);
            return new wmCharsetEncoder( this, min, averagecharperbyte,
                                        max, data.getStage1Table(),
                                        data.getStage2Table(),
                                        data.getStage3Table(),
                                        data.isStateful(),
                                        data.getSubstitutionSeq());

        }
        catch( Exception e)
        {
        }
        return null;
    }


    /**
     * Reports no charset as contained, not even itself.
     */
    public boolean contains( Charset cs)
    {
        return false;
    }

    public boolean isStateful()
    {
        try {
            wmCharsetData data = wmCharsetData.load( m_MappingFile);
            return data.isStateful();
        }
        catch( Exception e)
        {
        }
        return false;
    }

}
