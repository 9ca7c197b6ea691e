package com.wm.data;

/**
 * An object that can be turned into an IData and set back from one.
 */
public interface IDataPortable
{
    public IData getAsData();

    /**
     * Sets the object's state from a document of the form getAsData returns.
     */
    public void setFromData(IData data);
}
