package com.wm.util.coder;

import com.wm.data.IData;

/**
 * An object that the coders write and read as an IData.
 */
public interface IDataCodable
{
    public IData getIData();

    /**
     * Restores the object's state from a document like the one getIData returns.
     */
    public void setIData(IData data);
}
