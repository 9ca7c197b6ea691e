package com.wm.util.queue;

import com.wm.util.Values;

import java.io.IOException;
import java.util.Enumeration;

/**
 * ValuesHash is a store of Values objects keyed by String.
 */
public interface ValuesHash
{
    /**
     * Gets a Values object from the store, using key as primary key
     * @param key key to table entry
     * @return Values object corresponding to key passed in
     * @throws ValuesHashException
     * @see com.wm.util.Values
     */
    public Values get(String key) throws ValuesHashException;

    /**
     * Puts (or replaces) a Values object in the store
     * @param key String key to table entry
     * @param value Values object to be put in the store
     * @throws ValuesHashException
     * @see com.wm.util.Values
     */
    public void put(String key, Values value) throws ValuesHashException;

    /**
     * Put a Values object in the store
     * @see com.wm.util.Values
     * @param key String key to table entries
     * @param value Values object to be put in the store
     * @return true if successful
     * @throws ValuesHashException
     */
    public boolean add(String key, Values value) throws ValuesHashException;

    /**
     * Removes a Values object from the store
     * @param key the key that is to be removed from the store
     * @return true if the object is removed from the store, false otherwise
     * @throws ValuesHashException
     */
    public boolean remove(String key) throws ValuesHashException;

    /**
     * Returns an enumeration of keys
     * @return Enumeration of keys
     */
    public Enumeration keys();

    /**
     * Returns an enumeration of the stored Values
     * @return Enumeration of Values
     */
    public Enumeration elements();

    /**
     * Closes this ValuesHash.
     */
    public void close() throws IOException;
}
