package com.wm.data;

/**
 * An ordered document of key/value pairs, read and edited through its cursors.
 */
public interface IData
{
    public IDataCursor getCursor();

    /**
     * This cursor throws its errors instead of keeping them.
     */
    public IDataSharedCursor getSharedCursor();

    public IDataIndexCursor getIndexCursor();

    public IDataTreeCursor getTreeCursor();

    public IDataHashCursor getHashCursor();
}
