/*
 * Unchecked exception whose message can come from a resource bundle through a
 * LocalizedExceptionInfo. The resource-backed constructors set info and give the superclass no
 * message, the plain constructors leave info null, and a protected constructor takes over the info
 * of a LocalizedException. Each getter delegates to info when present and otherwise to
 * RuntimeException.
 */
package com.wm.util;

import java.util.Locale;

/**
 * LocalizedRuntimeException.
 */
public class LocalizedRuntimeException extends RuntimeException implements SpecifiedLocale
{
    /**
     * Set only by constructors; null means the plain-message path is in use.
     */
    LocalizedExceptionInfo info;

    // overriden from Throwable
    public String getLocalizedMessage()
    {
        if (info == null)
            return super.getLocalizedMessage();

        return info.format();
    }

    public String getLocalizedMessage(Locale locale)
    {
        // When info is null the locale argument is not used and the inherited localized message is
        // returned.
        if (info == null)
            return super.getLocalizedMessage();

        return info.format(locale);
    }

    // overriden from Throwable
    public String getMessage()
    {
        if (info == null)
            return super.getMessage();

        // Uses SpecifiedLocale.NULL_LOCALE, not the no-argument format() of getLocalizedMessage.
        return info.format(SpecifiedLocale.NULL_LOCALE);
    }

    public LocalizedRuntimeException(String s) { super(s); }
    public LocalizedRuntimeException() { super(); }

    /**
     * Shares the very info object held by ex, so both exceptions format from the same data; if
     * ex.info is null, the getters fall back to a superclass that was given no message.
     */
    protected LocalizedRuntimeException(LocalizedException ex)
    { info = ex.info; }

    public LocalizedRuntimeException(String bundleBaseName, String bundleKey, Object[] substitutions, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader); }

    public LocalizedRuntimeException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader); }

    public LocalizedRuntimeException(String bundleBaseName, String bundleKey, String substitution, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader); }

    public LocalizedRuntimeException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions); }

    public LocalizedRuntimeException(Class bundleClass, String bundleKey, String sourceID)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID); }

    public LocalizedRuntimeException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution); }
}
