/*
 * DataCursorEmulator adapts an IDataSharedCursor to the IDataCursor interface. Most calls are
 * forwarded to the wrapped shared cursor. When one throws DataException, the exception is caught
 * and pushed onto this wrapper's own error stack, and the call returns a neutral value (null,
 * false or nothing). Callers find failures afterwards through hasMoreErrors and getLastError.
 * destroy and toString are forwarded without any error handling.
 */
package com.wm.data;

import java.util.Stack;

public final class DataCursorEmulator implements IDataCursor
{
  // The real shared cursor represented by this wrapper cursor.
  private IDataSharedCursor cursor;

  // The error management mechanism for the cursor.
  private Stack errors;

  // The error mode for the cursor.
  private int errMode;

  public static DataCursorEmulator create(IDataSharedCursor c)
  {
    return new DataCursorEmulator(c);
  }

  private DataCursorEmulator(IDataSharedCursor cursor)
  {
    this.cursor = cursor;
    this.errors = new Stack();
    // Mode 1 starts the wrapper keeping only the most recent error.
    this.errMode = 1;
  }

  public IDataSharedCursor getCursor()
  {
    return cursor;
  }

  /**
   * Swapping the target keeps the stored errors and the error mode of this wrapper.
   */
  public void setCursor(IDataSharedCursor cursor)
  {
    this.cursor = cursor;
  }

  /**
   * In mode 1 the stack is emptied before the push, so it holds at most one error. In any other
   * mode errors pile up, newest on top.
   */
  private void pushError(DataException e)
  {
    // check the error mode.  if we're in the mode not to store all
    // errors, we'll first clear the stack
    if (errMode == 1)
      while (!errors.empty())
        errors.pop();

    // push the error
    errors.push(e);
  }

  /**
   * Errors already stored stay until the next push, which clears them only if the new mode is 1.
   */
  public void setErrorMode(int m)
  {
    // set the mode
    errMode = m;
  }

  /**
   * Popping means each error is returned only once, newest first. In a non-1 mode, errors A then B
   * come back as B, then A, then null.
   */
  public DataException getLastError()
  {
    // return the last error if there is one
    if (!errors.empty())
      return (DataException) errors.pop();
    else
      return null;
  }

  public boolean hasMoreErrors()
  {
    // return whether the error stack has more errors
    return !errors.empty();
  }

  public void home()
  {
    try
    {
      cursor.home();
    }
    catch (DataException e)
    {
      pushError(e);
    }
  }

  public String getKey()
  {
    try
    {
      return cursor.getKey();
    }
    catch (DataException e)
    {
      pushError(e);
      // A null result cannot be told apart from a real null key; only the error stack shows the
      // call failed.
      return null;
    }
  }

  public Object getValue()
  {
    try
    {
      return cursor.getValue();
    }
    catch (DataException e)
    {
      pushError(e);
      return null;
    }
  }

  public void setKey(String key)
  {
    try
    {
      cursor.setKey(key);
    }
    catch (DataException e)
    {
      pushError(e);
    }
  }

  public void setValue(Object value)
  {
    try
    {
      cursor.setValue(value);
    }
    catch (DataException e)
    {
      pushError(e);
    }
  }

  public boolean delete()
  {
    try
    {
      return cursor.delete();
    }
    catch (DataException e)
    {
      pushError(e);
      return false;
    }
  }

  public void insertBefore(String key, Object value)
  {
    try
    {
      cursor.insertBefore(key, value);
    }
    catch (DataException e)
    {
      pushError(e);
    }
  }

  public void insertAfter(String key, Object value)
  {
    try
    {
      cursor.insertAfter(key, value);
    }
    catch (DataException e)
    {
      pushError(e);
    }
  }

  public IData insertDataBefore(String key)
  {
    try
    {
      return cursor.insertDataBefore(key);
    }
    catch (DataException e)
    {
      pushError(e);
      return null;
    }
  }

  public IData insertDataAfter(String key)
  {
    try
    {
      return cursor.insertDataAfter(key);
    }
    catch (DataException e)
    {
      pushError(e);
      return null;
    }
  }

  public boolean next()
  {
    try
    {
      // false here means either no further entry or a caught failure; hasMoreErrors tells which.
      return cursor.next();
    }
    catch (DataException e)
    {
      pushError(e);
      return false;
    }
  }

  public boolean next(String key)
  {
    try
    {
      return cursor.next(key);
    }
    catch (DataException e)
    {
      pushError(e);
      return false;
    }
  }

  public boolean previous()
  {
    try
    {
      return cursor.previous();
    }
    catch (DataException e)
    {
      pushError(e);
      return false;
    }
  }

  public boolean previous(String key)
  {
    try
    {
      return cursor.previous(key);
    }
    catch (DataException e)
    {
      pushError(e);
      return false;
    }
  }

  public boolean first()
  {
    try
    {
      return cursor.first();
    }
    catch (DataException e)
    {
      pushError(e);
      return false;
    }
  }

  public boolean first(String key)
  {
    try
    {
      return cursor.first(key);
    }
    catch (DataException e)
    {
      pushError(e);
      return false;
    }
  }

  public boolean last()
  {
    try
    {
      return cursor.last();
    }
    catch (DataException e)
    {
      pushError(e);
      return false;
    }
  }

  public boolean last(String key)
  {
    try
    {
      return cursor.last(key);
    }
    catch (DataException e)
    {
      pushError(e);
      return false;
    }
  }

  public boolean hasMoreData()
  {
    try
    {
      return cursor.hasMoreData();
    }
    catch (DataException e)
    {
      pushError(e);
      return false;
    }
  }

  public void destroy()
  {
    // No catch here, so a failed destroy never reaches the error stack.
    cursor.destroy();
  }

  public IDataCursor getCursorClone()
  {
    // return a new wrapper cursor wrapping the shared cursor clone.
    try
    {
      // The clone starts with an empty error stack in mode 1; it inherits neither this wrapper's
      // errors nor its mode. A failed clone is recorded on this wrapper.
      return new DataCursorEmulator(cursor.getCursorClone());
    }
    catch (DataException e)
    {
      pushError(e);
      return null;
    }
  }

  public String toString()
  {
    // return the toString() of the wrapped cursor
    return cursor.toString();
  }
}
