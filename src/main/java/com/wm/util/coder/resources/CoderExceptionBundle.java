/*
 * Maps numeric message keys to English templates for codec errors under one facility number, using
 * the list resource bundle base class for lookup. Each key constant is a decimal string, and each
 * template may hold numbered placeholders such as {0}.
 */
package com.wm.util.coder.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Bundle of error messages for com.wm.util.coder package.
 * Exceptions for codecs
 *
 *
 */
public class CoderExceptionBundle extends B2BListResourceBundle {

    /**
     * Each key is the decimal string of its code, from 9001 to 9011; for example,
     * IDATAXMLCODER_ENCODING is "9003".
     */
    public static final String
        IDATABINCODER_DECODE_IO = String.valueOf(9001),
        IDATAXMLCODER_DATATYPE = String.valueOf(9002),
        IDATAXMLCODER_ENCODING = String.valueOf(9003),
        IDATAXMLCODER_DECODING = String.valueOf(9004),
        IDATAXMLCODER_DECODING_1 = String.valueOf(9005),
        IDATAXMLCODER_DECODING_2 = String.valueOf(9006),
        IDATAXMLCODER_RECORDDECODE = String.valueOf(9007),
        RPCBINCODER_UNSUPPORT = String.valueOf(9008),
        XMLCODER_ROOTFULL = String.valueOf(9009),
        XMLCODER_ROOTTAG = String.valueOf(9010),
        XMLCODERWRAPPER_FILE = String.valueOf(9011);

    /**
     * Returns the fixed facility number 76, shared by every message in this bundle.
     */
    public int getFacility() {
        return 76;
    }

    /**
     * Returns the shared static array itself, so any change to it affects every instance.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row pairs a key constant with its template. Keys 9001 and 9008 have identical text, and
     * 9010 takes three arguments.
     */
    static final Object[][] contents = {
        {
            IDATABINCODER_DECODE_IO,
            "Unsupported RPC type: {0}"
        },
        {
            IDATAXMLCODER_DATATYPE,
            "incorrect IDataXMLCoder file format: no element 'IDataXMLCoder' found"
        },
        {
            IDATAXMLCODER_ENCODING,
            "encoding {0}"
        },
        {
            IDATAXMLCODER_DECODING,
            "decoding: {0} ex:{1}"
        },
        {
            IDATAXMLCODER_DECODING_1,
            "decoding: boolean ex:{0}"
        },
        {
            IDATAXMLCODER_DECODING_2,
            "decoding: {0}"
        },
        {
            IDATAXMLCODER_RECORDDECODE,
            "decoding: No null-arg create method in class: {0}"
        },
        {
            RPCBINCODER_UNSUPPORT,
            "Unsupported RPC type: {0}"
        },
        {
            XMLCODER_ROOTFULL,
            "Root element is null"
        },
        {
            XMLCODER_ROOTTAG,
            "Sibling root element is null rootTag:{0} localName:{1} root:{2}"
        },
        {
            XMLCODERWRAPPER_FILE,
            "illegal file format"
        }
    };
}
