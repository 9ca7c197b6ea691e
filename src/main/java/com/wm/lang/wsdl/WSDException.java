package com.wm.lang.wsdl;

import com.wm.util.LocalizedException;

/**
 * WSDException is broadly categorized into following fields.
 * <BR>- resId Resource Bundle Id
 * <BR>- Object that is causing this exception
 * This object can be used for logging of localized Exceptions.
 *
 * @see com.wm.lang.wsdl.WSDLKeys
 */
public class WSDException extends LocalizedException {
    
	/**
	 * Holds the wrapped exception only when built through WSDException(Exception); the other
	 * constructors leave it null.
	 */
	Exception ex;	
  
    /**
	 * This method construct an <code>LocalizedException</code>
	 * object and does not allow further localization.
	 * @param msg a message
	 */
    public WSDException(String msg) {
        
    	super(msg);
        
    }
	
    /**
	 * This method will reads a bundle self-sufficiently from the
	 * package of the provides class.
	 * 
	 * @param bundleClass
	 * 		a class used to pull a bundle
	 * @param bundleKey
	 * 		a key to get localized message.
	 * @param sourceId
	 * 		an identifier to source of exception. Generally it refers to object which causing this exception.
	 * @param sub
	 * 		tells about the sub part ( as string ) which caused this exception
	 */
    public WSDException(Class bundleClass, String bundleKey, String sourceId, String sub) {
        
    	// The message comes from the bundle located through bundleClass, with sub giving the part
    	// that failed.
    	super(bundleClass, bundleKey, sourceId, sub);
        
    }
	
    /**
	 * This method will reads a bundle self-sufficiently from the
	 * package of the provides class.
	 * 
	 * @param bundleClass
	 * 		a class used to pull a bundle
	 * @param bundleKey
	 * 		a key to get localized message.
	 * @param sourceId
	 * 		an identifier to source of exception. Generally it refers to object which causing this exception.
	 */
    public WSDException(Class bundleClass, String bundleKey, String sourceId) {
        
        	// This form adds no sub part to the message.
        	super(bundleClass, bundleKey, sourceId);
        
    }
	
    /**
     * Wraps the given exception, using its string form as the message.
     * @param ex the wrapped exception
     */
    public WSDException(Exception ex) {
    	
    	// The message is the wrapped exception's toString, so the class name comes first; a null
    	// ex throws NullPointerException here.
    	super(ex.toString());
    	this.ex = ex;
    }
}
