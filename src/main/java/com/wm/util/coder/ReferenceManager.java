package com.wm.util.coder;

/**
 * Maps the reference strings of remote references to objects while decoding.
 */
public interface ReferenceManager
{
    public Object get(String key);

    /**
     * Implementations may keep the value, so that a later get with the same key returns it.
     */
    public void put(String key, Object value);
}
