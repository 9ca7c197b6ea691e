package com.wm.data;

/**
 * A hash cursor over a plain cursor: keyed access goes through the cursor's key searches.
 */
public class HashCursor extends DataCursorWrapper implements IDataHashCursor
{
    private HashCursor(IDataCursor cursor)
    {
        super(cursor);
    }

    /**
     * The clone is wrapped again so that it stays an IDataHashCursor.
     */
    public IDataCursor getCursorClone()
    {
        return new HashCursor(super.getCursorClone());
    }

    public static IDataHashCursor create(IDataCursor cursor)
    {
        return new HashCursor(cursor);
    }
}
