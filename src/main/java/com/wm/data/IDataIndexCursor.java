package com.wm.data;

/**
 * A cursor that moves by position (0-based).
 */
public interface IDataIndexCursor extends IDataCursor
{
    public boolean seek(int index);

    /**
     * The number of pairs. seek takes indexes 0 to count() - 1.
     */
    public int count();
}
