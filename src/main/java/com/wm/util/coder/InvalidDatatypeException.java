/*
 * An I/O exception whose constructors pass their arguments unchanged to LocalizedIOException:
 * either a plain message, or a bundle class, message key and parent event id with no, one or
 * several substitutions.
 */
package com.wm.util.coder;

import com.wm.util.LocalizedIOException;

/**
 * A value that a coder can't write or read.
 */
public class InvalidDatatypeException extends LocalizedIOException
{
    public InvalidDatatypeException(String msg)
    {
        super(msg);
    }

    public InvalidDatatypeException(Class bundleClass, String messageKey, String parentEventId)
    {
        super(bundleClass, messageKey, parentEventId);
    }

    public InvalidDatatypeException(Class bundleClass, String messageKey, String parentEventId, String substitution)
    {
        super(bundleClass, messageKey, parentEventId, substitution);
    }

    public InvalidDatatypeException(Class bundleClass, String messageKey, String parentEventId, Object[] substitutions)
    {
        super(bundleClass, messageKey, parentEventId, substitutions);
    }
}
