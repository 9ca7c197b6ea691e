/*
 * Holds the message templates for e-mail sending errors, keyed by numeric error codes turned into
 * strings; getContents hands the key/message table to the inherited bundle lookup, and getFacility
 * reports the fixed facility number that goes with these codes.
 */
package com.wm.net.email.resources;

import com.wm.util.B2BListResourceBundle;

public class EmailExceptionBundle extends B2BListResourceBundle {

	/**
	 * Keys are decimal strings such as "9101", so lookups must use these constants or the same
	 * string, not the int.
	 */
	public static final String SMTP_INVALID_HEADER = String.valueOf(9101);
	public static final String SMTP_INVALID_TO_FIELD = String.valueOf(9102);
	public static final String SMTP_INVALID_CC_FIELD = String.valueOf(9103);
	public static final String SMTP_INVALID_BCC_FIELD = String.valueOf(9104);
	public static final String SMTP_INVALID_FILES = String.valueOf(9105);
	public static final String SMTP_NO_FILE_CONTENT = String.valueOf(9106);
	public static final String SMTP_INVALID_MIMESTREAM = String.valueOf(9107);
	public static final String SMTP_INVALID_CHARSET = String.valueOf(9108);
	public static final String SMTP_INVALID_REPLY = String.valueOf(9109);


	public int getFacility() {
	    return 68;
	}

@Override
protected Object[][] getContents() {
	    return contents;
}

/**
 * Each row pairs a key with a template in which {0} and {1} are MessageFormat-style argument
 * slots.
 */
static final Object[][] contents = {
	    {SMTP_INVALID_HEADER,		"Invalid header {0}"},
	    {SMTP_INVALID_TO_FIELD,	"Invalid TO field: {0}"},
	    {SMTP_INVALID_CC_FIELD,	"Invalid CC field: {0}"},
	    {SMTP_INVALID_BCC_FIELD,	"Invalid BCC field: {0}"},
	    {SMTP_INVALID_FILES,		"files must be of type Values[]"},
	    {SMTP_NO_FILE_CONTENT,		"No filename nor content included in the attachment!"},
	    {SMTP_INVALID_MIMESTREAM,	"mimeStream must be an InputStream"},
	    {SMTP_INVALID_CHARSET,		"charset {0} is not valid"},
	    {SMTP_INVALID_REPLY,		"Expected {0} got {1}"}
	    
};

}
