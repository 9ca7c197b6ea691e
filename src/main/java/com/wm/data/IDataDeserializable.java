package com.wm.data;

/**
 * An IData that a decoder fills at once from alternating keys and values (ends at a null key).
 */
public interface IDataDeserializable
{
    /**
     * Even indexes hold keys and odd indexes their values. A null key ends the list.
     */
    public void deserialize(Object[] keyValuePairs);
}
