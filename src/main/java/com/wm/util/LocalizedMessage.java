/*
 * Holds a resource-bundle message outside any exception and formats it on demand through a
 * LocalizedExceptionInfo built by whichever constructor is used. Every constructor sets info, so
 * unlike the localized exception classes there is no plain-string fallback, and each getter
 * delegates straight to info.
 */
package com.wm.util;

import java.util.Locale;

/**
 * LocalizedMessage.
 */
public class LocalizedMessage implements SpecifiedLocale
{
    /*
     * The <code>LocalizedExceptionInfo</code> instance for the LocalizedMessage.
     */   
    private LocalizedExceptionInfo info;

    public String getLocalizedMessage()
    {
        return info.format();
    }

    public String getLocalizedMessage(Locale locale)
    {
        // A null locale falls back to the no-argument format() instead of passing null on to info.
        if (locale != null)
        {
            return info.format(locale);
        }

        return getLocalizedMessage();
    }

    public String getMessage()
    {
        // Uses SpecifiedLocale.NULL_LOCALE rather than the no-argument format() behind
        // getLocalizedMessage.
        return info.format(SpecifiedLocale.NULL_LOCALE);
    }

    public LocalizedMessage(String bundleBaseName, String bundleKey, Object[] substitutions, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader); }

    public LocalizedMessage(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader); }

    public LocalizedMessage(String bundleBaseName, String bundleKey, String substitution, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader); }

    public LocalizedMessage(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions); }

    public LocalizedMessage(Class bundleClass, String bundleKey, String sourceID)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID); }

    public LocalizedMessage(Class bundleClass, String bundleKey, String sourceID, String substitution)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution); }
}
