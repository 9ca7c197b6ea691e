package com.wm.app.log;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Locale;

/**
 * This is the abstract definition of an individual Journal Log entry.
 *
 * <h3>Message Format Strings:</h3>
 *
 * Alternative format strings for message polation may be stored
 * in resource bundles. Message construction is based on 
 * java.text.MessageFormat parms substitution. Parms may be used with 
 * any of a number of format types.
 *
 * <p><p>
 * For an entry with major 0 and minor 1, the key in the resource bundle will
 * be "0.1" and the text of a message in the resource bundle should be in proper
 * {@link java.text.MessageFormat} format. For instance, with the parms
 * {"parm0","parm1"}, "parm0" will be the value put in place of {0}
 * and "parm1" will go in place of {1} in the resulting message:
 * <pre>
 *   0.1 This is an example of parms: {1}, {0}
 * </pre>
 * 
 */

public abstract class JournalLogEntry
	implements Serializable, IDataPortable
{
	/**
	 * Levels are ordered by priority: a lower number is more severe, and consumers pass every
	 * entry whose level is at or below their filter level.
	 */
	public static final int LEVEL_CRITICAL	 = 0;
	
	public static final int LEVEL_ERROR		 = 1;
	
	public static final int LEVEL_WARNING	 = 2;
	
	public static final int LEVEL_INFO		 = 3;
	
	public static final int LEVEL_DEBUG	 	 = 4;
	
	// this is aliased further below
	public static final int LEVEL_VERBOSE	 = 5;
	
	/**
	 * Same value as LEVEL_VERBOSE; the verbose levels 5 to 8 are numbered 1 to 4 in message ids,
	 * so level 7 shows as "V3".
	 */
	public static final int LEVEL_VERBOSE1  = 5;
	
	public static final int LEVEL_VERBOSE2 	= 6;
				
	public static final int LEVEL_VERBOSE3 	= 7;

	public static final int LEVEL_VERBOSE4 	= 8;

    /**
     * Return the system id to be used for this entry.
     */
    public abstract String getSystemId();
	
	/**
	 * Return the resource bundle filename to be used as the root of
	 * the bundle family. For instance, if a bundle file "bobs.properties"
	 * is used, then "bobs" will be the implied bundle name.
	 */
	public abstract String getBundleBase();
	
	/**
	 * Return the product id of the message, which in turn is part of the 
	 * overall "fully qualified minor code". This product id is to be unique 
	 * to the particular product which will host the actual message text.
	 */
	public abstract String getProductId();
	
	/**
	 * Return the "major" part of the two-part minor code, which is also
	 * part of the fully qualified minor code.
	 */
	public abstract int getMajor();
	
	/**
	 * Return the "minor" part of the two-part minor code, which when 
	 * appended to the major is part of the unqualified minor code.
	 */
	public abstract int getMinor();
		 
	/**
	 * Return the level, which establishes the priority. Standard
	 * levels are provided above.
	 */
	public abstract int getLevel();

	/**
	 * Return the text of a default message for the entry.
	 */
	public abstract String getDefaultText();

	/**
	 * Return an array of parm objects. Note the same array
	 * is returned each time.
	 */
	public abstract Object[] getParms();

   /**
	* Return the entry in the form of a client formatted message.
 	*/
	 public String getMessage() {
		// Null locale, class loader and date format each fall back to the implementation's
		// defaults, so all the overloads here end up in the three-argument form.
		return getMessage(null,null,null);
	}

	/**
	 * @see #getMessage( )
	 */
	 public String getMessage(Locale loc) {
		return getMessage(loc,null,null);
	}

	/**
	 * @see #getMessage( )
	 */
	 public String getMessage(ClassLoader ldr) {
		return getMessage(null,ldr,null);
	}

	/**
	 * @see #getMessage( )
	 */
	 public String getMessage(DateFormat df) {
		return getMessage(null,null,df);
	}

	/**
	 * @see #getMessage( )
	 */
	 public String getMessage(Locale loc, ClassLoader ldr) {
		return getMessage(loc,ldr,null);
	}

	/**
	 * @see #getMessage( )
	 */
	 public String getMessage(Locale loc, DateFormat df) {
		return getMessage(loc,null,df);
	}

	/**
	 * @see #getMessage( )
	 */
	 public String getMessage(ClassLoader ldr, DateFormat df) {
		return getMessage(null,ldr,df);
	}
	  

   /**
	* Return the entry in the form of a client formatted message using the
	* given Locale, class loader and date format.
 	*/
	 public abstract String getMessage(Locale loc, ClassLoader ldr, DateFormat df);

	/**
	 * Uses data to set this object
	 */
	public abstract void setFromData(IData data);

	/**
	 * Returns the entry as data (IData) 
	 */
	public abstract IData getAsData();

}
