package com.wm.util;

import java.util.Locale;

/**
  * @see LocalizedException
*/
public class LocalizedIllegalMonitorStateException
	extends IllegalMonitorStateException
	implements SpecifiedLocale {

	/**
	 * Holds state information about localization and substitution variables
	 */
	LocalizedExceptionInfo info;

	/**
	 * Get a String representation of this Exception
	 * @return localized message
	 */
	public String getLocalizedMessage() {
		// This class extends IllegalMonitorStateException, so a catch of IllegalMonitorStateException
		// catches it.
		if (info == null)
			return super.getLocalizedMessage();
		else
			return info.format();
	}

	/**
	 * Get a String representation of this Exception in a given Locale
	 * @return localized message
	 */
	public String getLocalizedMessage(Locale locale) {
		// Without info the locale argument is ignored and the plain superclass message is
		// returned.
		if (info == null)
			return super.getLocalizedMessage();
		else
			return info.format(locale);
	}

	/**
	 * Get the local part of the error.
	 * <p>
	 * Warning: the actual error is determined by looking up an
	 * error code in a resource bundle.
	 * <p>
	 * Recommendation: do not use getMessage(), use
	 * getLocalizedMessage(Locale locale) so that the
	 * local is set explicitly.
	 */
	public String getMessage() {
		// getMessage formats with NULL_LOCALE, so callers needing a specific language should use
		// getLocalizedMessage(Locale).
		if (info == null)
			return super.getMessage();
		else
			return info.format(NULL_LOCALE);
	}

	/**
	 * Plain-text message; info stays null, so all three getters fall back to this string.
	 */
	public LocalizedIllegalMonitorStateException(String s) {
		super(s);
	}

	public LocalizedIllegalMonitorStateException() {
		super();
	}


	/**
	 * Use when multiple substitution variables are required for the message.
	 */
	public LocalizedIllegalMonitorStateException(
		String bundleClassname,
		String messageKey,
		Object[] subsitutionVariables,
		ClassLoader theBundleClassLoader) {
		// The superclass message stays null; the text is produced on demand from info.
		super();
		info =
			new LocalizedExceptionInfo(
				bundleClassname,
				messageKey,
				subsitutionVariables,
				theBundleClassLoader);
	}

	/**
	 * Use when no substitution variables are required for the message.
	 */
	public LocalizedIllegalMonitorStateException(
		String bundleClassname,
		String messageKey,
		ClassLoader theBundleClassLoader) {
		super();
		info =
			new LocalizedExceptionInfo(
				bundleClassname,
				messageKey,
				theBundleClassLoader);
	}

	/**
	 * Use when only one substitution variable is required for the message.
	 */
	public LocalizedIllegalMonitorStateException(
		String bundleClassname,
		String messageKey,
		String substitutionVariable,
		ClassLoader theBundleClassLoader) {
		super();
		info =
			new LocalizedExceptionInfo(
				bundleClassname,
				messageKey,
				substitutionVariable,
				theBundleClassLoader);
	}

	/**
	 * Bundle lookup uses the class's own loader and name. parentEventId is accepted but not stored
	 * by the info object.
	 */
	public LocalizedIllegalMonitorStateException(
		Class bundleClass,
		String messageKey,
		String parentEventId,
		Object[] substitutionVariables) {
		super();
		info =
			new LocalizedExceptionInfo(
				bundleClass,
				messageKey,
				parentEventId,
				substitutionVariables);
	}

	public LocalizedIllegalMonitorStateException(
		Class bundleClass,
		String messageKey,
		String parentEventId) {
		super();
		info =
			new LocalizedExceptionInfo(
				bundleClass,
				messageKey,
				parentEventId);
	}

	public LocalizedIllegalMonitorStateException(
		Class bundleClass,
		String messageKey,
		String parentEventId,
		String substitutionVariable) {
		super();
		info =
			new LocalizedExceptionInfo(
				bundleClass,
				messageKey,
				parentEventId,
				substitutionVariable);
	}
}
