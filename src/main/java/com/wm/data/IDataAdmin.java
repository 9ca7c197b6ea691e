package com.wm.data;

/**
 * Administrative view of an IData.
 */
public interface IDataAdmin
{
    /**
     * The number of key/value pairs. Errors are thrown here, not kept.
     */
    public int size() throws DataException;
}
