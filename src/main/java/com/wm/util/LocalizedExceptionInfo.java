package com.wm.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
  *  Holds the information needed to localize an exception message.
  */
public class LocalizedExceptionInfo implements Serializable {

	// The value computed before resourceClassLoader became transient, so stored forms still read.
	private static final long serialVersionUID = -5726038856591780569L;

	/**
	 * Example: group "AB", component "C", facility 7, key "42", text "fail" gives "[ABC.0007.0042]
	 * fail".
	 */
	private final String format = "[{0}{1}.{2,number,0000}.{3,number,0000}] {4}";
	private final String msgIdFormat = "{0}{1}.{2,number,0000}.{3,number,0000}";
	private final String msgOnlyFormat = "{4}";

	/**
	 * Selector for format(Locale, int); any value other than the two below yields the entire
	 * message.
	 */
	private static final int ENTIRE_MSG = 1;
	private static final int ONLY_MSGID = 2;
	private static final int ONLY_MSG   = 3;

	private String bundleBaseName, bundleKey;
	private Object[] substitutions;
	private Class bundleClass;

	/**
	 *  ClassLoader used for resolving resource bundles.
	 */
	private transient ClassLoader resourceClassLoader;

	/**
	 *  Creates a LocalizedExceptionInfo object containing the information required to localize and error message.
	 *  An array of objects is required to be used as the subsititution variables to be plugged into the message resource.
	 */
	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, Object[] someSubstitutions, ClassLoader aClassLoader) {
		// The string-name constructors reject a null base name or key at once. The Class-based
		// ones do not check, and fail later, at lookup time.
		assertNotNull(aBundleBaseName, aBundleKey);
		setBundleBaseName(aBundleBaseName);
		setBundleKey(aBundleKey);
		setSubstitutions(someSubstitutions);
		setResourceClassLoader(aClassLoader);
	}

	/**
	 *  Creates a LocalizedExceptionInfo object containing the information required to localize and error message with no substitutions.
	 */
	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, ClassLoader aClassLoader) {
		assertNotNull(aBundleBaseName, aBundleKey);
		setBundleBaseName(aBundleBaseName);
		setBundleKey(aBundleKey);
		setSubstitutions(null);
		setResourceClassLoader(aClassLoader);
	}

	/**
	 *  Creates a LocalizedExceptionInfo object containing the information required to localize and error message with a single String substitution.
	 */
	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, String aSubstitution, ClassLoader aClassLoader) {
		assertNotNull(aBundleBaseName, aBundleKey);
		setBundleBaseName(aBundleBaseName);
		setBundleKey(aBundleKey);
		// A null single substitution becomes an empty string, so MessageFormat is still applied
		// and braces in the text are consumed.
		if(aSubstitution == null)
			aSubstitution = "";

		setSubstitutions(new Object[]{aSubstitution});
		setResourceClassLoader(aClassLoader);
	}

	/**
	 * Generates the full message error code (if available) and the message itself
	 * in the default locale.
	 *
	 * @return base name + level + facility/error code + message
	 */
	public String format() {
	  return(format(Locale.getDefault()));
	}

	/**
	 * Generate text only as a message in the default locale
	 *
	 * @return message text only
	 */
	public String formatMsgOnly() {
		return(formatMsgOnly(Locale.getDefault()));
	}

	/**
	 *  Generate full prefix message error code only in the default locale
	 *
	 * @return message base name + level + facility/error code
	 */
	public String formatMsgId() {
		return(formatMsgId(Locale.getDefault()));
	}

	/**
	 * Generates the full message error code (if available) and the message itself.
	 *
	 * @param aLocale the locale to use for the message output
	 * @return base name + level + facility/error code + message
	 */
	public String format(Locale aLocale) {
		return(format(aLocale, ENTIRE_MSG));
	}

	/**
	 * Generate text only as an message
	 *
	 * @param aLocale the locale to use for the message output
	 * @return message text only
	 */
	public String formatMsgOnly(Locale aLocale) {
		return(format(aLocale, ONLY_MSG));
	}

	/**
	 *  Generate full prefix message error code only
	 *
	 * @param aLocale the locale to use for the message output
	 * @return message base name + level + facility/error code
	 */
	 public String formatMsgId(Locale aLocale) {
		return(format(aLocale, ONLY_MSGID));
	}

	/**
	 * Generates the full message error code (if available) and the message itself.
	 *
	 * @param aLocale the locale to use for the message output
	 * @return base name + level + facility/error code + message
	 */
	public String format(Locale aLocale, int aMessageType) {
		String msg = null;
		// May throw MissingResourceException; that call sits outside the try, so the exception
		// reaches the caller.
		ResourceBundle resourceBundle = getResourceBundle(aLocale);
		// list bundle?
		if (resourceBundle instanceof B2BListResourceBundle) {

			try {
				// do it the list way
				B2BListResourceBundle b2bListRB = (B2BListResourceBundle) resourceBundle;
				// pull the key
				Object o = b2bListRB.getObject(this.getBundleKey());
				// do we have a string?
				if (o instanceof java.lang.String) {
					// yep.
					msg = (String)o;
				} else if (o instanceof Object[]) {
					// nope, its an array whose third entry holds the error string
					Object[] ar = (Object[])o;
					// sometimes the error string isn't there though
					if (ar[2] instanceof String) {
						msg = (String)ar[2];
					}
				}

				if (substitutions!=null) {
					msg = MessageFormat.format(msg, substitutions);
				}
				// The bundle key is parsed as an Integer here, so list-bundle keys must be
				// numeric. A non-numeric key raises NumberFormatException, which is caught below.
				Object[] ar = { b2bListRB.getProdGroup(),
					            b2bListRB.getProdComponent(),
					            new Integer(b2bListRB.getFacility()),
					            new Integer(this.getBundleKey()),
                                msg };
				switch (aMessageType) {
					case ONLY_MSG:
						msg = MessageFormat.format(this.getMsgOnlyFormat(), ar);
						break;
					case ONLY_MSGID:
						msg = MessageFormat.format(this.getmsgIdFormat(), ar);
						break;
					default:
						msg = MessageFormat.format(this.getFormat(), ar);
						break;
				}// switch

			} catch (Exception e) {
				// Any failure in the list path is logged, not rethrown. The method then returns
				// whatever msg held at that point, possibly unprefixed text or null.
				JournalLogger.log(9998, Debug2.FAC_WMUTIL, e);
			}
		} else { // Ok, old string bundle

			// first get the i18n message text from the bundle and format it
			msg = resourceBundle.getString(this.getBundleKey());

			if (substitutions!=null) {
				msg = MessageFormat.format(msg, substitutions);
			}
		}
		return msg;
	}

	/**
	 *  Gets the subsititution variables for the error message.
	 */
	public Object[] getSubstitutions() {
		return substitutions;
	}

	/**
	 *  Gets the base name to be used to lookup the message resources for error messages.
	 */
	private String getBundleBaseName() {

		// Exactly one of the class or base name is expected; the class wins when both are set.
		if (bundleBaseName==null && getBundleClass()==null) {
			throw new IllegalStateException();
		}
		// return classname if one was set
		if (getBundleClass()!=null) {
			return getBundleClass().getName();
		}
		return bundleBaseName;
	}

	/**
	 *   Gets the resource bundle assigned by this exception used to look up the error message.
	 */
	private ResourceBundle getResourceBundle(Locale aLocale) {
		ResourceBundle resourceBundle = null;

		ClassLoader bndlClassLoader = null;
		// A bundle class overrides any explicit loader. Without either, this class's own loader is
		// used.
		if (getBundleClass()!=null) {
			bndlClassLoader = getBundleClass().getClassLoader();
		} else {
			bndlClassLoader = (getResourceClassLoader() != null) ? getResourceClassLoader() : getClass().getClassLoader();
		}
		resourceBundle = ResourceBundle.getBundle(getBundleBaseName(), aLocale, bndlClassLoader);

		return resourceBundle;
	}

	/**
	 *  Verifies that the pass bundle base name and the bundle key that identifies the message to be used are not null.
	 */
	private void assertNotNull(String aBundleBaseName, String aBundleKey) {
		if ( aBundleBaseName == null || aBundleKey == null) {
			throw new IllegalArgumentException();
		}
	}

	private String getFormat() {
		return format;
	}
	private String getmsgIdFormat() {
		return msgIdFormat;
	}
	private String getMsgOnlyFormat() {
		return msgOnlyFormat;
	}
	private String getBundleKey() {
		return bundleKey;
	}
	private Class getBundleClass() {
		return bundleClass;
	}

	/**
	 *  Returns the ClassLoader used to get the ResourceBundle.
	 */
	private ClassLoader getResourceClassLoader() {
		return resourceClassLoader;
	}

	/**
	 *  Set the bundle base name. The name of the class/file containing the message definitions.
	 */
	private void setBundleBaseName(String bundleBaseName) {
		this.bundleBaseName = bundleBaseName;
	}

	/**
	 *  Set the bundle key to identify the locale resource item for the error message.
	 */
	private void setBundleKey(String bundleKey) {
		this.bundleKey = bundleKey;
	}

	/**
	 *  Set the substitution variables to be used to in the error message.
	 */
	private void setSubstitutions(Object[] substitutions) {
		this.substitutions = substitutions;
	}

	/**
	 *  Set the class to be used to find the error message.
	 */
	private void setBundleClass(Class bundleClass) {
		this.bundleClass = bundleClass;
	}

	/**
	 *  Sets the ClassLoader used to find the ResourceBundles for the error messages.
	 */
	private void setResourceClassLoader(ClassLoader resourceClassLoader) {
		this.resourceClassLoader = resourceClassLoader;
	}

	/**
	 *  @see LocalizedException
	 */
	public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
		// parentEventId (sourceID) is not kept. The name comes from the class, and a null class or
		// key fails only when formatting.
		setBundleClass(bundleClass);
		setBundleKey(bundleKey);
		setSubstitutions(substitutions);
	}

	/**
	 *  @see LocalizedException
	 */
	public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID) {
	    setBundleClass(bundleClass);
	    setBundleKey(bundleKey);
	    setSubstitutions(null);
	}

	/**
	 *  @see LocalizedException
	 */
	public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID, String substitution) {
	    setBundleClass(bundleClass);
	    setBundleKey(bundleKey);
	    // Same null-to-empty rule as the string-name single-substitution constructor.
	    if(substitution == null)
	        substitution = "";
	    setSubstitutions(new Object[]{substitution});
	}

}
