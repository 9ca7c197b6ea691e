package com.wm.util;

import com.wm.data.IData;

import java.util.Locale;

/**
 *  This is an Exception class that addes methods for localization to the default Java exception class.
 */

public class LocalizedException extends Exception implements SpecifiedLocale {

	/**
	 *  Holds state information about localization and substitution variables
	 */
	LocalizedExceptionInfo info;
	/**
	 * Set only by the wrapping constructors; null otherwise.
	 */
	Throwable wrapped;
	IData details;

	/**
	 * Get the detailed error object associated with the localized exception.
	 * 
	 * @return error details object
	 * @see LocalizedException#setErrorDetails
	 */
	 public IData getErrorDetails() {
		 return details;
	 }
	 
	/** Set the detailed error object associated with this localized exception.
	 * 
	 * @param details error details object
	 * @see LocalizedException#getErrorDetails
	 */
	public void setErrorDetails(IData details) {
		this.details = details;
	}
	 
	/**
	 *  Gets a String representation of this Exception
	 *  @return localized String
	 */
	public String getLocalizedMessage() {
		// Unlike the sibling Localized* classes, this override never returns null: a missing
		// message becomes an empty string.
		String ret;
		if (info == null) {
			ret = super.getLocalizedMessage();
		} else {
			ret = info.format();
		}
		if(ret == null) {
		    ret = new String("");
		}
		return ret;
	}
	/**
	 * Gets to the wrapped exception if it exists
	 * @return nested exception
	 */
	public Throwable getWrappedException(){
		return wrapped;
	}

	/**
	 *  Gets a String rep of this Exception in a given Locale
	 *  @return localized message
	 */
	public String getLocalizedMessage(Locale locale) {
		String ret;
		if (info == null) {
			ret = super.getLocalizedMessage();
		} else {
			// A null locale falls back to the default locale instead of being passed to the bundle
			// lookup.
			ret = ((locale != null)) ? info.format(locale) : info.format();
		}
		if(ret == null) {
		    ret = new String("");
		}
		return ret;
	}

	/**
	 * Get the local part of the error.
	 *
	 * @return error message formatted with NULL_LOCALE
	 */
	public String getMessage() {
		if (info == null) {
			return super.getMessage();
		} else {
			return info.format(NULL_LOCALE);
		}
	}

	/**
	 *  Generate full message prefix error code
	 *
	 *  @return full message prefix for this error
	 */
	public String getMsgId() {
		// Null when the exception carries no info, for example after the plain-message
		// constructor.
		if (info == null) {
			return null;
		} else {
			return info.formatMsgId(NULL_LOCALE);
		}
	}

	/**
	 *  Generate text only part for error message
	 *  @return String error text only
	 */
	public String getMsgOnly() {
	    return (getMsgOnly(NULL_LOCALE));
	}

	/**
	 *  Generate text only part for error message in a given Locale
	 *
	 *  @return String error text only
	 */
	public String getMsgOnly(Locale locale) {
		if (info == null) {
			return null;
		}
		// A null locale is replaced by the JVM default locale before formatting.
		if (locale == null) {
		    locale = Locale.getDefault();
		}
		return info.formatMsgOnly(locale);
	}

	/**
	 * Get the information for this exception
	 *
	 * @return info for this exception
	 */
	public LocalizedExceptionInfo getInfo() {
		return info;
	}

	public LocalizedException() {
		super();
	}

	/**
	 * The given info object is stored as is, not copied, so it may be shared with other
	 * exceptions.
	 */
	public LocalizedException(LocalizedExceptionInfo info) {
		super();
		this.info = info;
	}

	/**
	 * Note: The use of this constructor is not recommended since the
	 * message is not localizable.
	 */
	public LocalizedException(String msg) {
		super(msg);
	}

	/**
	 * For wrapping other exceptions
	 */
	public LocalizedException(Throwable t) {
		// t must not be null, since toString() is called on it. The message stays t's text even
		// when info is taken over.
		super(t.toString());
		if (t instanceof LocalizedException)
			this.info= ((LocalizedException) t).getInfo();
		this.wrapped=t;
	}

	/**
	 * Use when no substitution variables are required for the message.
	 */
	public LocalizedException(String bundleClassname,
	    String messageKey,
	    ClassLoader theBundleClassLoader) {
		super();
		info = new LocalizedExceptionInfo(bundleClassname, messageKey, theBundleClassLoader);
	}

	/**
	 * Use when only one substitution variable is required for the message.
	 */
	public LocalizedException(String bundleClassname,
	    String messageKey,
	    String substitutionVariable,
		ClassLoader theBundleClassLoader) {
		super();
		info = new LocalizedExceptionInfo(bundleClassname, messageKey, substitutionVariable, theBundleClassLoader);
	}

	/**
	 * Use when multiple substitution variables are required for the message.
	 */
	public LocalizedException(String bundleClassname,
	    String messageKey,
	    Object[] subsitutionVariables,
		ClassLoader theBundleClassLoader) {
		super();
		info = new LocalizedExceptionInfo(bundleClassname, messageKey, subsitutionVariables, theBundleClassLoader);
	}

	/**
	 * Use when another exception is wrapped into a LocalizedException.
	 */
	public LocalizedException(String bundleClassname,
	    String messageKey,
	    Throwable t,
	    Object[] subsitutionVariables,
		ClassLoader theBundleClassLoader) {
		// The superclass message is t's text, but getMessage returns the localized text because
		// info is set.
		super(t.toString());
		info = new LocalizedExceptionInfo(bundleClassname, messageKey, subsitutionVariables, theBundleClassLoader);
		wrapped = t;
	}

	/**
	 * Use when no substitution variables are required for the message.
	 * Braces in such a message are left as they are.
	 */
	public LocalizedException(Class bundleClass, String messageKey, String parentEventId) {
		// With no substitutions MessageFormat is never applied, which is why braces stay literal.
		super();
		info = new LocalizedExceptionInfo(bundleClass, messageKey, parentEventId);
	}

	/**
	 * Use when only one substitution variable is required for the message.
	 */
	public LocalizedException(Class bundleClass, String messageKey, String parentEventId, String substitutionVariable) {
		super();
		info = new LocalizedExceptionInfo(bundleClass, messageKey, parentEventId, substitutionVariable);
	}

	/** Use when multiple substitution variables are required for the message at the class from where this exception is throwing.  */
	public LocalizedException(Class bundleClass, String messageKey, String parentEventId, Object[] substitutionVariables) {
		super();
		info = new LocalizedExceptionInfo(bundleClass, messageKey, parentEventId, substitutionVariables);
	}

	/**
	 * Use when multiple substitution variables are required for the
	 * message and you are wrapping another exception.
	 * @param t The exception wrapped
	 * @param bundleClass The Class containing the message
	 * @param messageKey The message key in the message properties file
	 * @param parentEventId The parent event id
	 * @param substitutionVariables The substution variables in an
	 * array of Objects
	 */
	public LocalizedException(Class bundleClass, String messageKey, String parentEventId, Throwable t, Object[] substitutionVariables) {
		// t must not be null, since toString() is called on it.
		super(t.toString());
		info = new LocalizedExceptionInfo(bundleClass, messageKey, parentEventId, substitutionVariables);
		wrapped = t;
	}


}
