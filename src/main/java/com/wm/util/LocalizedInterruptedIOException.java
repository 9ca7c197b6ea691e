/*
 * Exception for an interrupted I/O operation whose text can come from a resource bundle instead of
 * a fixed string. The resource-backed constructors store a LocalizedExceptionInfo in info and pass
 * no message to the superclass, while the plain constructors leave info null. Each getter checks
 * info first and either delegates to one of its format methods or falls back to the inherited
 * InterruptedIOException behaviour.
 */
package com.wm.util;

import java.io.InterruptedIOException;
import java.util.Locale;

/**
 * Localized InterruptedIOException.
 */
public class LocalizedInterruptedIOException extends InterruptedIOException implements SpecifiedLocale
{
    /**
     * Package-visible and set only by constructors; null means the exception was built from a
     * plain string or from none.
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
        // On this fallback path the locale argument is ignored and only the inherited localized
        // message is returned.
        if (info == null)
            return super.getLocalizedMessage();

        return info.format(locale);
    }

    // overriden from Throwable
    public String getMessage()
    {
        if (info == null)
            return super.getMessage();

        // Passes SpecifiedLocale.NULL_LOCALE rather than calling the no-argument format() used by
        // getLocalizedMessage.
        return info.format(SpecifiedLocale.NULL_LOCALE);
    }

    public LocalizedInterruptedIOException(String s) { super(s); }
    public LocalizedInterruptedIOException() { super(); }

    /**
     * Text is not fixed here; every later getter call asks info to format it.
     */
    public LocalizedInterruptedIOException(String bundleBaseName, String bundleKey, Object[] substitutions, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader); }

    public LocalizedInterruptedIOException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader); }

    public LocalizedInterruptedIOException(String bundleBaseName, String bundleKey, String substitution, ClassLoader theBundleClassLoader)
    { info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader); }

    public LocalizedInterruptedIOException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions); }

    public LocalizedInterruptedIOException(Class bundleClass, String bundleKey, String sourceID)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID); }

    public LocalizedInterruptedIOException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    { info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution); }
}
