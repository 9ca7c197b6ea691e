/*
 * Forwards every IDataCursor call unchanged to one wrapped cursor, so a subclass overrides only
 * the calls it alters and inherits the rest. The wrapped cursor can be replaced at any time
 * through setCursor, after which every later call goes to the new one.
 */
package com.wm.data;

/**
 * An IDataCursor that hands every call to the cursor it wraps; subclasses change what they need.
 */
public abstract class DataCursorWrapper implements IDataCursor
{
    /**
     * Held without copying; while it is null, each forwarding call throws NullPointerException.
     */
    private IDataCursor cursor;

    protected DataCursorWrapper(IDataCursor cursor)
    {
        this.cursor = cursor;
    }

    public IDataCursor getCursor()
    {
        return cursor;
    }

    /**
     * Replacing the cursor neither destroys nor repositions the old one, so the caller stays
     * responsible for it.
     */
    public void setCursor(IDataCursor cursor)
    {
        this.cursor = cursor;
    }

    public void setErrorMode(int mode)
    {
        cursor.setErrorMode(mode);
    }

    public DataException getLastError()
    {
        return cursor.getLastError();
    }

    public boolean hasMoreErrors()
    {
        return cursor.hasMoreErrors();
    }

    public void home()
    {
        cursor.home();
    }

    public String getKey()
    {
        return cursor.getKey();
    }

    public void setKey(String key)
    {
        cursor.setKey(key);
    }

    public Object getValue()
    {
        return cursor.getValue();
    }

    public void setValue(Object value)
    {
        cursor.setValue(value);
    }

    public boolean delete()
    {
        return cursor.delete();
    }

    public void insertBefore(String key, Object value)
    {
        cursor.insertBefore(key, value);
    }

    public void insertAfter(String key, Object value)
    {
        cursor.insertAfter(key, value);
    }

    public IData insertDataBefore(String key)
    {
        return cursor.insertDataBefore(key);
    }

    public IData insertDataAfter(String key)
    {
        return cursor.insertDataAfter(key);
    }

    public boolean next()
    {
        return cursor.next();
    }

    public boolean next(String key)
    {
        return cursor.next(key);
    }

    public boolean previous()
    {
        return cursor.previous();
    }

    public boolean previous(String key)
    {
        return cursor.previous(key);
    }

    public boolean first()
    {
        return cursor.first();
    }

    public boolean first(String key)
    {
        return cursor.first(key);
    }

    public boolean last()
    {
        return cursor.last();
    }

    public boolean last(String key)
    {
        return cursor.last(key);
    }

    public boolean hasMoreData()
    {
        return cursor.hasMoreData();
    }

    /**
     * The call is passed on but the reference is kept, so getCursor still returns the destroyed
     * cursor afterwards.
     */
    public void destroy()
    {
        cursor.destroy();
    }

    /**
     * The clone comes straight from the wrapped cursor and is not wrapped again, so any behaviour
     * a subclass adds is absent from it.
     */
    public IDataCursor getCursorClone()
    {
        return cursor.getCursorClone();
    }
}
