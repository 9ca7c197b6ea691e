package com.wm.util.queue;

import java.util.Enumeration;

//---------------------------------------------------------------------------
//Interface:    DirValuesHash
/**
 * A DirValuesHash is an <b>interface</b> for a directory of
 * 'ValuesHash' objects, each stored under a String 'key'.
 */
public interface DirValuesHash {

    /**
     * return the contained ValuesHash if it exists, null if not.<p>
     *
     * @param key the key of the ValuesHash to return.
     * @returns the ValuesHash associated with the key, null if not found.
     */
    public ValuesHash get(String key) throws ValuesHashException;

    /**
     * create a new ValuesHash associated with the given key.<p>
     *
     * @param key the key of the ValuesHash to be created.
     * @returns the created ValuesHash.
     * @throws ValuesHashException if the key is not unique.
     */
    public ValuesHash createValuesHash(String key) throws ValuesHashException;

    /**
     * delete the ValuesHash associated with the given key.<p>
     *
     * @param key the key of the ValuesHash to delete.
     * @throws ValuesHashException if the key cannot be found.
     */
    public void delete(String key) throws ValuesHashException;

    /**
     * return the keys to all the ValuesHash objects in the containing folder.<p>
     *
     * @returns a enumeration of String keys for contents (ie. ValuesHash
     * keys of derived objects in the folder).
     */
    public Enumeration keys();
}
