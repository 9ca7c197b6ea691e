/*
 * Resource bundle that maps message keys to text templates for errors raised while converting a
 * schema into document types. Each template has one {0} placeholder for the caller's argument.
 * getContents returns the static table, and getFacility returns a fixed number.
 */
package com.wm.lang.schema.conv.resources;

import com.wm.util.B2BListResourceBundle;

/**
 *
 * Message Bundle for Schema conversion or document type generation from a 
 * schema file.
 *
 */
public class ConverterMessageBundle extends B2BListResourceBundle
{
	public int getFacility()
	{
		return 82;
	}
	
    public Object[][] getContents()
    {
        return contents;
    }

	
	/**
	 * Keys are the decimal strings of these numbers, so String.valueOf(9101) gives "9101", and
	 * each key is paired with its template in contents.
	 */
	public static final String MESSAGE_BUILDER_NOT_FOUND = String.valueOf(9101);											
    public static final String MESSAGE_DUPLICATE_RECORD = String.valueOf(9102);											
    public static final String MESSAGE_ANGRY_SERVER = String.valueOf(9103);											
    public static final String MESSAGE_MISSING_ROOT_ELEMENT = String.valueOf(9104);						
    public static final String DIMENSION_OVER_FLOW 		    = String.valueOf(9105); 
    public static final String CONTENT_TYPE_RECURSION       = String.valueOf(9106);
    
    
    /**
     * Each row is {key, template}, and the keys must match the constants above for lookups to
     * succeed.
     */
    static final Object[][] contents = new Object[][]	
	 {
        {MESSAGE_BUILDER_NOT_FOUND, "Document Type generation error: {0}"},  
        {MESSAGE_DUPLICATE_RECORD, "{0} - Document Type exists with the same name"},        
        {MESSAGE_ANGRY_SERVER, "Integration Server says - {0}"},
        {MESSAGE_MISSING_ROOT_ELEMENT, "{0} - unable to locate the root element"},
        {DIMENSION_OVER_FLOW,"Cannot process multi-dimensional array {0}.  The maximum supported dimensionality for arrays is 2."},
        {CONTENT_TYPE_RECURSION, "Complex type {0} is recursive. webMethods Integration Server does not support creating a document type from an XSD with a recursive complex type."}
    };

}
