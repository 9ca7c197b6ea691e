/*
 * Carries a tokenizing error, either as a plain message or as a key into a resource bundle class.
 * The key form also takes a parent event id and no arguments, one argument, or an array of
 * arguments, all handed to LocalizedException.
 */
package com.wm.lang.xml.token;

import com.wm.util.LocalizedException;

/**
 * An error found while tokenizing a document.
 */
public class TokenException extends LocalizedException
{
    public TokenException(String message)
    {
        super(message);
    }

    public TokenException(Class bundleClass, String key, String parentEventId)
    {
        super(bundleClass, key, parentEventId);
    }

    public TokenException(Class bundleClass, String key, String parentEventId, String arg)
    {
        super(bundleClass, key, parentEventId, arg);
    }

    public TokenException(Class bundleClass, String key, String parentEventId, Object[] args)
    {
        super(bundleClass, key, parentEventId, args);
    }
}
