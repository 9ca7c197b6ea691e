/*
 * Extends LocalizedException with an int code that getCode returns. Only the constructor taking a
 * code sets it; the others leave it at 0.
 */
package com.wm.app.b2b.util;

import com.wm.util.LocalizedException;

/**
 * A failure of a client-side helper, with an optional error code.
 */
public class ClientException extends LocalizedException
{
    int code;

    public ClientException(Class bundleClass, String key, String sourceId)
    {
        super(bundleClass, key, sourceId);
    }

    public ClientException(Class bundleClass, String key, String sourceId, String sub)
    {
        super(bundleClass, key, sourceId, sub);
    }

    public ClientException(Class bundleClass, String key, String sourceId, Object[] subs)
    {
        super(bundleClass, key, sourceId, subs);
    }

    public ClientException(Class bundleClass, String key, String sourceId, int code)
    {
        super(bundleClass, key, sourceId);
        // The code is stored after the localized message is built from the bundle key, and it is
        // not passed to the superclass.
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
