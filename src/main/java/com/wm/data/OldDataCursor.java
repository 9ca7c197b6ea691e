/*
 * Cursor over the doubly linked DataElement chain of a BasicData. It keeps its position in now
 * and, while now is null, records in nullInfo whether it sits before the first element or past the
 * last. Moves walk the prev/next links, and an insert made from a null position attaches at the
 * front or the end according to that flag. Error reporting is stubbed, so no error is ever
 * recorded. destroy parks the cursor in the container's oldHashCursors list and getCursorClone
 * hands parked cursors out again, so a destroyed cursor may later belong to someone else.
 */
package com.wm.data;

import com.wm.data.resources.BasicDataBundle;
import com.wm.util.List;

import java.util.ResourceBundle;

class OldDataCursor implements IDataCursor {
  /**
   * Message bundle shared with BasicData, used for the null-key exception text and for toString.
   */
  ResourceBundle bundle = BasicData.bundle;


  /**
   * Current element, or null when the cursor is off either end of the chain.
   */
  DataElement now;
  /**
   * Owning container; its first and last fields are where moves from a null position enter the
   * chain.
   */
  BasicData data;

  static final int ATBEGINNING = 0;
  static final int ATEND       = 1;
  /**
  * This flag specifies what the cursor is sitting at when now is null
  * this field can only be ATBEGINNING or ATEND;
  */
  int nullInfo = ATBEGINNING;

  OldDataCursor(DataElement e, BasicData data)
  {
    init(e, data);
  }

  void init(DataElement e, BasicData data)
  {
    now = e;
    this.data = data;
    // A non-null start leaves nullInfo as it was, because the flag is only read while now is null.
    if (now == null)
      nullInfo = ATBEGINNING;
  }
  public void home()
  {
    // Before the start, so a following next() lands on data.first.
    now = null;
    nullInfo = ATBEGINNING;
  }
  public String getKey()
  {
    if (now == null)
      return null;
    return now.key;
  }
  /**
   * Error mode, last error and hasMoreErrors are stubs, so no error is ever kept.
   */
  public void setErrorMode(int m)
  {
    //do nothing
  }
  public DataException getLastError()
  {
    return null;
  }
  public boolean hasMoreErrors()
  {
    return false;
  }
  public Object getValue()
  {
    if (now == null)
      return null;
    return now.value;
  }
  public void setKey(String key)
  {
    if (now == null)
      return;
    now.setKey(key);
  }
  public void setValue(Object value)
  {
    if (now == null)
      return;
    now.value = value;
  }
  public boolean delete()
  {
    if (now == null)
      return false;
    // Deletion prefers to move forward: in A,B,C deleting B moves to C and returns true, while
    // deleting C moves to B and returns false.
    DataElement hold = now;
    boolean more = (hold.next != null);
    if (more)
      now = hold.next;
    else
      now = hold.prev;
    hold.delete();
    return more;
  }
  public void insertBefore(String key, Object value)
  {
    // A null key is rejected before the chain is touched.
    if (key == null)
      throw new IllegalArgumentException(bundle.getString(BasicDataBundle.DATA_KEY_IS_NULL));
    if (now != null)
      now = now.insertBefore(key, value);
    else
    {
      now = new DataElement(data, key, value);
      // From a null position the new element goes to the front after home() or running off the
      // start, and to the end after running off the end.
      if (nullInfo == ATBEGINNING)
        now.addToFront();
      else
        now.addToEnd();
    }
  }
  public void insertAfter(String key, Object value)
  {
    if (key == null)
      throw new IllegalArgumentException(bundle.getString(BasicDataBundle.DATA_KEY_IS_NULL));
    if (now != null)
      now = now.insertAfter(key, value);
    else
    {
      now = new DataElement(data, key, value);
      if (nullInfo == ATBEGINNING)
        now.addToFront();
      else
        now.addToEnd();
    }
  }
  public IData insertDataBefore(String key)
  {
    if (key == null)
      throw new IllegalArgumentException(bundle.getString(BasicDataBundle.DATA_KEY_IS_NULL));
    // The child document is created first so that it can be returned for filling; the cursor ends
    // on it.
    IData nd = BasicData.create();
    insertBefore(key, nd);
    return nd;
  }
  public IData insertDataAfter(String key)
  {
    if (key == null)
      throw new IllegalArgumentException(bundle.getString(BasicDataBundle.DATA_KEY_IS_NULL));
    IData nd = BasicData.create();
    insertAfter(key, nd);
    return nd;
  }
  public boolean next()
  {
    // From before the start next() enters at data.first; from past the end it stays off the chain
    // and returns false.
    if (now == null)
    {
      if (nullInfo == ATEND)
        return false; //we ran off the end
      now = data.first;
    }
    else
    {
      now=now.next;
      if (now == null)
        nullInfo = ATEND;
    }
    return (now != null);
  }
  public boolean next(String key)
  {
    DataElement walk;
    // The search begins after the current element, or at data.first when before the start; keys
    // match by identity or by equals.
    if (now == null)
    {
      if (nullInfo == ATBEGINNING)
        walk = data.first;
      else
        walk = null;
    }
    else
      walk = now.next;
    if (walk == null)
      return false;//we ran off the end
    while (walk != null)
    {
      if ((walk.key == key) || (walk.key.equals(key)))
      {
        now = walk;
        return true;
      }
      walk = walk.next;
    }
    // A miss leaves now unchanged; starting from before the start, the cursor is then treated as
    // past the end, so next() returns false.
    nullInfo = ATEND;
    return false;
  }
  public boolean previous()
  {
    // From past the end previous() enters at data.last; from before the start it stays off the
    // chain.
    if (now == null)
    {
      if (nullInfo == ATEND)
        now = data.last;
    }
    else
      now = now.prev;
    if (now == null)
      nullInfo = ATBEGINNING;

    return (now != null);
  }
  public boolean previous(String key)
  {
    DataElement walk;
    if (now == null)
    {
      if (nullInfo == ATEND)
        walk = data.last;
      else
        walk = null;
    }
    else
      walk = now.prev;
    // A miss here leaves both now and nullInfo unchanged.
    while (walk != null)
    {
      if ((walk.key == key) || (walk.key.equals(key)))
      {
        now = walk;
        return true;
      }
      walk = walk.prev;
    }
    return false;
  }
  public boolean first()
  {
    // On an empty chain first() leaves now null and flagged at the beginning, and last() flags it
    // at the end.
    now = data.first;
    if (now == null)
      nullInfo = ATBEGINNING; //we are at the beginning
    return (now != null);
  }
  public boolean last()
  {
    now = data.last;
    if (now == null)
      nullInfo = ATEND;
    return (now != null);
  }
  public void destroy()
  {
    // The contains check keeps repeated destroy calls from pooling the same cursor twice; the lock
    // on data guards the creation of the list.
    synchronized(data)
    {
      if (data.oldHashCursors == null)
        data.oldHashCursors = new List();
      else if (data.oldHashCursors.contains(this))
        return;
      now = null;
      data.oldHashCursors.addElement(this);
    }
  }
  public boolean hasMoreData()
  {
    if (now == null)
    {
      // Before the start this reports whether the chain has any element; past the end it always
      // reports false.
      if ( nullInfo == ATBEGINNING)
      {
        if (data.first != null)
          return true;
      }
      return false; //we are at the end
    }

    return (now.next != null);
  }
  public IDataCursor getCursorClone()
  {
    OldDataCursor ret = null;
    // The most recently parked cursor is reused first, re-pointed at this cursor's element and
    // container.
    if (data.oldHashCursors != null)
    {
      synchronized(data.oldHashCursors) //get the syn lock on the List
      {
        if (data.oldHashCursors.size() > 0)
        {
          ret = (OldDataCursor)data.oldHashCursors.removeLastElement();
        }
      } //end of the syn block
    }
    // Only the position is copied, so a cursor past the end is cloned as one before the start.
    if (ret == null)
      ret = new OldDataCursor(now, data);
    else
      ret.init(now, data);
    return ret;
  }
  public String toString()
  {
    if (now == null)
      return bundle.getString(BasicDataBundle.IDATACURSOR_NULL);
    else
      return bundle.getString(BasicDataBundle.IDATACURSOR) + ":" + now.key;
  }
  public boolean first(String key)
  {
    // Searches forward from data.first with equals and stops on the match; a miss runs next() off
    // the end, leaving the cursor past the end.
    first();
    if (getKey() == null)
      return false;

    do
    {
      if (getKey().equals(key))
          return true;
    } while (next());
    return false;
  }
  public boolean last(String key)
  {
      // Searches backward from data.last; a miss leaves the cursor before the start.
      last();
      if (getKey() == null)
          return false;
      do
      {
          if (getKey().equals(key))
              return true;
      } while (previous());
      return false;
  }
}
