/*
 * Maps general utility error codes 9001 to 9014 to message templates and reports facility 77. The
 * codes cover closed streams, missing directories, exhausted enumerators, file encodings, join
 * types and XML names. Unlike the queue bundles, it overrides no product component method, so that
 * value comes from whatever the base class supplies. Each constant is both the code callers raise
 * and the key of one row in the contents table.
 */
package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

public class UtilExceptionBundle extends B2BListResourceBundle {

    // RB_IDENTIFIER_START id=UTIL
    public final static String BYTEOUTPUTBUFFER_IO=String.valueOf(9001);
    public final static String FASHHASH_NOSUCHELEMENT=String.valueOf(9002);
    public final static String FILE_IO_DIR=String.valueOf(9003);
    public final static String FILE_IO_FILE=String.valueOf(9004);
    public final static String STRINGSET_NOSUCHELMENT=String.valueOf(9005);
    public final static String UNKNOWN_ENCODING=String.valueOf(9006);
    /**
     * INVALID_ENCODING's text takes the encoding as {0} and the file as {1}, while
     * UNKNOWN_ENCODING takes only the file.
     */
    public final static String INVALID_ENCODING=String.valueOf(9007);
    public final static String INVALID_JOIN_TYPE=String.valueOf(9008);
    public final static String INVALID_LOCALNAME0=String.valueOf(9009);
    public final static String INVALID_LOCALNAME1=String.valueOf(9010);
    public final static String EMPTY_NAMESPACE_NAME=String.valueOf(9011);
    /**
     * INVALID_LOCALNAME2 is 9012 and follows EMPTY_NAMESPACE_NAME at 9011, so the three local-name
     * codes are not consecutive.
     */
    public final static String INVALID_LOCALNAME2=String.valueOf(9012);
    public final static String PREFIX_WO_NAMESPACE=String.valueOf(9013);
    /**
     * PREFIX_WO_NAMESPACE and INVALID_NC_NAME both report a field that cannot be written as XML
     * Schema, with the field name filling {0}.
     */
    public final static String INVALID_NC_NAME=String.valueOf(9014);
    // RB_IDENTIFIER_END

    public Object[][] getContents() {
        return contents;
    }

    public int getFacility(){
        return 77;
    }

    /**
     * Contents of Exception Bundle.
    **/
    static final Object[][] contents = {
        {BYTEOUTPUTBUFFER_IO, "Stream is already closed"},
        {FASHHASH_NOSUCHELEMENT, "FastHashEnumerator"},
        {FILE_IO_DIR, "Source directory does not exist"},        
        {FILE_IO_FILE, "Source File not a directory"},        
        {STRINGSET_NOSUCHELMENT, "StringSetEnumerator"},
        {UNKNOWN_ENCODING, "Could not determine encoding of file {0}"},
        {INVALID_ENCODING, "Invalid encoding, {0}, specified for file {1}"},
        {INVALID_JOIN_TYPE, "Invalid Join type"},
        {INVALID_LOCALNAME0, "Local name cannot be null"},
        {INVALID_LOCALNAME1, "Local name cannot be an empty string."},
        {EMPTY_NAMESPACE_NAME, "Namespace name cannot be an empty string."},
        {INVALID_LOCALNAME2, "Invalid value {0} specified for local name."},
        {PREFIX_WO_NAMESPACE, "Document to XSD error: Field {0} cannot be represented in XML Schema. The field name contains a prefix but an XML Namespace property is not assigned to the field"},
        {INVALID_NC_NAME, "Document to XSD error: Field {0} cannot be represented in XML Schema. The field name does not conform to the XML NCName definition"}
    };
}
