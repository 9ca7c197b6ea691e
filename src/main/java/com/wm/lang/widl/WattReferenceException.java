package com.wm.lang.widl;

/**
 * An object reference that does not parse or cannot be resolved.
 */
public class WattReferenceException extends WattException
{
    public WattReferenceException(String msg)
    {
        // Only a message is kept; there is no cause to chain.
        super(msg);
    }
}
