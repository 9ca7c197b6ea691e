/*
 * Declares the non-throwing cursor contract: moves and edits report failure through a boolean or
 * null result plus a kept error, never an exception.
 */
package com.wm.data;

/**
 * A cursor over the key/value pairs of an IData. Errors are kept, not thrown:
 * read them with getLastError/hasMoreErrors.
 */
public interface IDataCursor
{
    public void setErrorMode(int mode);

    /**
     * Each call hands back one kept error, and hasMoreErrors tells whether another is waiting;
     * DataTreeCursor clears each error as it returns it.
     */
    public DataException getLastError();

    public boolean hasMoreErrors();

    public void home();

    public String getKey();

    public void setKey(String key);

    public Object getValue();

    public void setValue(Object value);

    public boolean delete();

    public void insertBefore(String key, Object value);

    public void insertAfter(String key, Object value);

    public IData insertDataBefore(String key);

    public IData insertDataAfter(String key);

    public boolean next();

    public boolean next(String key);

    public boolean previous();

    public boolean previous(String key);

    public boolean first();

    public boolean first(String key);

    public boolean last();

    public boolean last(String key);

    public boolean hasMoreData();

    public void destroy();

    public IDataCursor getCursorClone();
}
