package com.wm.util.coder;

/**
 * Rebuilds each reference as a plain RemoteReference holding its string.
 */
public class DefaultReferenceManager implements ReferenceManager
{
    public DefaultReferenceManager()
    {
    }

    public Object get(String key)
    {
        return new RemoteReference(key);
    }

    /**
     * Nothing is kept, so get never returns what put was given.
     */
    public void put(String key, Object value)
    {
    }
}
