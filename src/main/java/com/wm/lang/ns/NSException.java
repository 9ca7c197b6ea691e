/*
 * Each constructor passes its arguments straight to LocalizedException. It takes either nothing, a
 * message, a cause, a prepared LocalizedExceptionInfo, or a bundle class and key with a source id
 * and substitution values. NSException adds no state of its own.
 */
package com.wm.lang.ns;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedExceptionInfo;

/**
 * A failure of a namespace operation.
 */
public class NSException extends LocalizedException
{
    public NSException()
    {
        super();
    }

    public NSException(String msg)
    {
        super(msg);
    }

    public NSException(Throwable t)
    {
        super(t);
    }

    public NSException(LocalizedExceptionInfo info)
    {
        super(info);
    }

    public NSException(Class bundleClass, String key, String sourceId)
    {
        super(bundleClass, key, sourceId);
    }

    public NSException(Class bundleClass, String key, String sourceId, String sub)
    {
        super(bundleClass, key, sourceId, sub);
    }

    public NSException(Class bundleClass, String key, String sourceId, Object[] subs)
    {
        super(bundleClass, key, sourceId, subs);
    }
}
