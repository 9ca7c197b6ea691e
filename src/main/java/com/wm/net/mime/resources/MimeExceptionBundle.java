package com.wm.net.mime.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * This class contains messages used by the MIME classes. Exception nunbers for
 * these classes range from 9400 to 9499.
 */
 
public class MimeExceptionBundle extends B2BListResourceBundle {
  
    // The following constants are designed for use as keys into the contents
    // array.  Each data element is a single string message suitable for use
    // with java.text.MessageFormat.
  
    /**
     *  content does not match the content type 
     */
    public static final String CONTENT_DOES_NOT_MATCH              = String.valueOf(9401);
  
    /**
     * the input stream is invalid
     */
    public static final String INVALID_INPUT_STREAM                = String.valueOf(9402);
  
    /**
     * could not parse the input stream 
     */
    public static final String COULD_NOT_PARSE_STREAM              = String.valueOf(9403);
  
    /**
     * unknown content
     */
    public static final String UNKNOWN_CONTENT                     = String.valueOf(9404);
  
    /**
     * bad stream 
     */
    public static final String BAD_STREAM                          = String.valueOf(9405);
  
    /**
     * invalid content type header
     */
    public static final String INVALID_CONTENT_TYPE                = String.valueOf(9406);
  
    /**
     * data key was null
     */
    public static final String NULL_DATA_KEY                       = String.valueOf(9407);
  
    /**
     * content type is null or missing
     */
    public static final String CONTENT_TYPE_NULL_MISSING           = String.valueOf(9408);
  
    /**
     * invalid body part
     */
    public static final String INVALID_BODY_PART                   = String.valueOf(9409);
  
    /**
     * invalid object
     */
    public static final String INVALID_OBJECT                      = String.valueOf(9410);
  
    /**
     * inputdata not in recognizable format format
     */
    public static final String INPUT_DATA_BAD                      = String.valueOf(9411);
  
    /**
     * could not get the content
     */
    public static final String COULD_NOT_GET_CONTENT               = String.valueOf(9412);
  
    /**
     * mime object is null
     */
    public static final String NULL_MIME_OBJECT                    = String.valueOf(9413);
  
    /**
     * no data in buffer
     */
    public static final String NO_DATA_BUFFER                      = String.valueOf(9414);
  
    /**
     * Fehlermeldungen 
     */
    static final Object[][] contents = { 
  
        {CONTENT_DOES_NOT_MATCH,             "Content does not match the content type: {0}"},
  
        {INVALID_INPUT_STREAM,               "Invalid input stream"},
  
        {COULD_NOT_PARSE_STREAM,             "Could not parse input stream"},
  
        {UNKNOWN_CONTENT,                    "unknown content {0}"},
  
        {BAD_STREAM,                         "Bad stream"},
  
        {INVALID_CONTENT_TYPE,               "Invalid Content-Type header"},
  
        {NULL_DATA_KEY,                      "Data key is null"},
  
        {CONTENT_TYPE_NULL_MISSING,          "Content Type is invalid or missing"},
  
        {INVALID_BODY_PART,                  "Invalid body part"},
  
        {INVALID_OBJECT,                     "Invalid Object: {0}"},
  
        {INPUT_DATA_BAD,                     "InputData not in recognizable format"},
  
        {COULD_NOT_GET_CONTENT,              "Could not retrieve content from input"},
  
        {NULL_MIME_OBJECT,                   "Null mime object received"},
  
        {NO_DATA_BUFFER,                     "No data in buffer!"}
    } ;
  
    //
    // B2BListResourceBundle interface
    //
    /**
     * get the facility 
     */
    public int getFacility() {return 64;}
  
    /**
     * get contents 
     */
    protected Object[][] getContents() { return contents; }
}
