/*
 * Walks the doubly linked list of elements owned by a MimePartData, where a null now means the
 * cursor sits outside the list, before the first or after the last element. Moves read the owner's
 * first and last fields and the elements' next and prev links, while inserts and deletes go
 * through element methods that relink the list and keep the owner's size in step. destroy parks
 * the cursor in the owner's oldCursors cache, from which MimePartData.getCursor takes it again and
 * calls init, so a cursor must not be used after destroy. The error-mode methods do nothing.
 */
package com.wm.net.mime;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.List;

class MimePartDataCursor implements IDataCursor {
	MimePartDataElement  now;
	MimePartData     data;

	MimePartDataCursor(MimePartDataElement now , MimePartData data) {
		init(now, data);
	}

	void init(MimePartDataElement now, MimePartData data) {
		this.now = now;
		this.data = data;
	}


	public void setErrorMode(int errMode)
	{
		// Do nothing
	}

	public DataException getLastError()
	{
		return null;
	}

	public boolean hasMoreErrors()
	{
		return false;
	}

	public void home()
	{
		now = 	null;
	}



	public String getKey()        { if (now == null) return null; else return now.key; }
	public Object getValue()      { if (now == null) return null; else return now.value; }
	public void   setKey(String key)  { if (now == null) return; else now.setKey(key); }
	public void   setValue(Object value) { if (now == null) return; else now.value = value; }
	/**
	 * After unlinking, the cursor moves to the following element if there is one, otherwise to the
	 * preceding one, and the result tells which: deleting b from [a,b] leaves now on a and returns
	 * false.
	 */
	public boolean delete()
	{
		if (now == null)
		{
			return false;
		}
		else
		{
			MimePartDataElement hold = now;
			boolean more = (hold.next != null);
			if  (more)
			{
				now = hold.next;
			}
			else
			{
				now = hold.prev;
			}
			hold.delete();
			return more;
		}
	}

	/**
	 * With now null the new element always goes to the front, the same as insertAfter; either way
	 * the cursor ends on the new element.
	 */
	public void   insertBefore(String key, Object value)
	{
	  if (now != null) {
	    now = now.insertBefore(key, value);
	  } else {
	    now = new MimePartDataElement(data, key, value);
	    now.addToFront();
	  }
	}

	public void   insertAfter(String key, Object value)
	{
	  if (now != null) {
	    now = now.insertAfter(key, value);
	  } else {
	    now = new MimePartDataElement(data, key, value);
	    now.addToFront();
	  }
	}

	public IData insertDataBefore(String name)
	{
	    IData nd = MimePartData.create();
	    this.insertBefore(name, nd);
	    return nd;

	}

	public IData insertDataAfter(String name)
	{
	    IData nd = MimePartData.create();
	    this.insertAfter(name, nd);
	    return nd;

	}

	public boolean next()
	{
		MimePartDataElement newnow;
		if (now == null) {
		    newnow = this.data.first;
		} else {
		    newnow = now.next;
		}
		// At the end of the list now keeps pointing at the last element rather than becoming null,
		// so a later previous() steps back from there.
		if (newnow == null) return false;
		now = newnow;
		return now != null;
	}


	public boolean previous()
	{  MimePartDataElement newnow = null;
		if (now == null) {
		    newnow = data.last;
		} else {
		    newnow = now.prev;
		}
		if (newnow == null) return false;
		now = newnow;
		return now != null;
	}

	public boolean next(String key)
	{
		if (now == null){
			return _next(data.first, key);
		} else {
			return _next(now.next, key);
		}
	}

	/**
	 * The search tests walk itself before advancing; on failure now is left where it was. Element
	 * keys are never null, so a null key stops at the first element.
	 */
	private boolean _next(MimePartDataElement walk, String key) {
		while (true) {
			if (walk == null) return false;
			// a null key on only one side stops the search
			if ((key == null || walk.key == null) && key != walk.key) return false;
			if (walk.key == key || walk.key.equals(key)) break;
			walk = walk.next;
		}
		now = walk;
		return true;
	}

	public boolean previous(String key)
	{
		if (now == null) {
			return _previous(data.last, key);
		} else {
			return _previous(now.prev, key);
		}
	}

	private boolean _previous(MimePartDataElement walk, String key) {
		while (true) {
			if (walk == null) return false;
			// a null key on only one side stops the search
			if ((key == null || walk.key == null) && key != walk.key) return false;
			if (walk.key == key || walk.key.equals(key)) break;
			walk = walk.prev;
		}
		now = walk;
		return true;
	}

	public boolean first()
	{
		now = data.first;
		return now != null;
	}

	public boolean first(String key)
	{
		return _next(data.first, key);
	}

	public boolean last()
	{
		now = data.last;
		return now != null;
	}


	public boolean last(String key)
	{
		return _previous(data.last, key);

	}

	/**
	 * oldCursors is transient, so it is null after deserialization and is rebuilt here. The
	 * contains check keeps the same cursor from being cached twice and then handed out to two
	 * callers.
	 */
	public void destroy()
	{
		if ( data.oldCursors == null)
		{
			// the cursor cache is not serialized
			data.oldCursors = new List();
		}
		else if ( data.oldCursors.contains(this))
		{
			// Already released, don't do it again!
			return;
		}
		now = null;
		data.oldCursors.addElement(this);

        }


	public boolean hasMoreData()
	{
	    if (now == null) {
		if (data.first != null) {
		   return true;
		} else {
		   return false;
		}
	    } else {
	       return now.next != null;
	    }
	}

	/**
	 * The clone shares the position and the owner but is a separate object and is not taken from
	 * the cache.
	 */
	public IDataCursor getCursorClone()
	{
             MimePartDataCursor clone = new MimePartDataCursor(now, data);
	     return (IDataCursor)clone;
	}


	public String toString() {
	    if (now == null) return "IDataCursor:null";
	    return "IDataCursor:"+now.key;
	}


}
