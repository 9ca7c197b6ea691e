package com.wm.util.pluggable;

import com.wm.data.IData;

/**
 * A list of documents that a pluggable type holds, read and written by index.
 */
public interface WmIDataList
{
    public Class getPluggableType();

    public Class getBaseType();

    public int getDimension();

    public Class getType();

    /**
     * Each index method throws WmIndexException for an index outside the list.
     */
    public void putItemAt(IData item, int index) throws WmIndexException;

    public IData getItemAt(int index) throws WmIndexException;

    public void deleteItemAt(int index) throws WmIndexException;

    public void putItems(IData[] items);

    public IData[] getItems();

    public int getSize();
}
