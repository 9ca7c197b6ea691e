/*
 * NoSuchElementException whose message can be looked up from a resource bundle. The
 * resource-backed constructors keep a LocalizedExceptionInfo in info and give the superclass no
 * message, while the plain constructors leave info null. Every getter tests info and either
 * formats through it or returns what NoSuchElementException itself holds.
 */
package com.wm.util;

import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Localized NoSuchElementException.
 */
public class LocalizedNoSuchElementException extends NoSuchElementException implements SpecifiedLocale
{
    /**
     * Assigned only in constructors; null marks an exception created with a plain string or with
     * no message.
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
        // The requested locale plays no part when info is null; the inherited localized message is
        // returned as is.
        if (info == null)
            return super.getLocalizedMessage();

        return info.format(locale);
    }

    // overriden from Throwable
    public String getMessage()
    {
        if (info == null)
            return super.getMessage();

        // Formats with SpecifiedLocale.NULL_LOCALE, whereas getLocalizedMessage uses the
        // no-argument format().
        return info.format(SpecifiedLocale.NULL_LOCALE);
    }

    public LocalizedNoSuchElementException(String s) { super(s); }
    public LocalizedNoSuchElementException() { super(); }

    /**
     * No message reaches the superclass; info produces the text each time a getter runs.
     */
    public LocalizedNoSuchElementException(String bundleBaseName, String bundleKey, Object[] substitutions, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader); }

    public LocalizedNoSuchElementException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader); }

    public LocalizedNoSuchElementException(String bundleBaseName, String bundleKey, String substitution, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader); }

    public LocalizedNoSuchElementException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions); }

    public LocalizedNoSuchElementException(Class bundleClass, String bundleKey, String sourceID)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID); }

    public LocalizedNoSuchElementException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution); }
}
