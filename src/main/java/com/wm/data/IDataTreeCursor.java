package com.wm.data;

/**
 * A cursor that steps down into child documents and back up.
 */
public interface IDataTreeCursor extends IDataCursor
{
    /**
     * False when the move fails. The reason can be read with getLastError.
     */
    public boolean up();

    public boolean down();
}
