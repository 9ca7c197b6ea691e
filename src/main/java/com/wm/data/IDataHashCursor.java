package com.wm.data;

/**
 * A cursor for keyed access to an IData.
 */
public interface IDataHashCursor extends IDataCursor
{
}
