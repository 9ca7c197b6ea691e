/*
 * Implements an IDataCursor over a MimeData's doubly linked list of DataElement nodes. The
 * position is the node in now; null means the home position before the first node, so next() from
 * home lands on data.first and previous() on data.last. Inserts and deletes go through
 * DataElement, which keeps the list's first, last and size current, and destroy parks the cursor
 * in data.oldCursors. The error-mode methods do nothing and report no errors.
 */
package com.wm.net.mime;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.List;

class DataCursor implements IDataCursor {

    DataElement now;
    MimeData    data; // must be here in case we insert stuff while the
                      // current element is null.

    DataCursor(DataElement now, MimeData data) {
	init(now, data);
    }

    void init(DataElement now, MimeData data) {
	this.now = now;
	this.data = data;
    }

    public void setErrorMode(int errMode) {
    }

    public DataException getLastError() {
	return null;
    }

    public boolean hasMoreErrors() {
	return false;
    }

    public void home() {
	now = null;
    }

    public String getKey() {
	if (now == null)
	    return null;
	return now.getKey();
    }

    public Object getValue() {
	if (now == null)
	    return null;
	return now.getValue();
    }

    public void setKey(String key) {
	if (now == null)
	    return;
	now.setKey(key);
    }

    public void setValue(Object value) {
	if (now == null)
	    return;
	now.setValue(value);
    }

    /**
     * After deleting, the cursor moves to the following node, or back to the preceding one when
     * the deleted node was last, and the result tells which. For A,B with the cursor on B, B is
     * removed, the cursor lands on A and false is returned.
     */
    public boolean delete() {
	if (now == null)
	    return false;
	DataElement hold = now;
	boolean more = hold.next != null ? true : false;
	if (more)
	    now = hold.next;
	else
	    now = hold.prev;
	hold.delete();
	return more;
    }

    /**
     * From home the new entry becomes the first node; otherwise it goes just before the current
     * one, and the cursor moves onto it.
     */
    public void insertBefore(String key, Object value) {
	if (now != null)
	    now = now.insertBefore(key, value);
	else {
	    now = new DataElement(data, key, value);
	    now.addToFront();
	}
    }

    public void insertAfter(String key, Object value) {
	// inserting a 'headers' key replaces the value of an existing
	// 'headers' entry instead of adding a second one.
	if (key.equals("headers")) {
	    // The search uses a separate cursor so this cursor's position is unchanged; when no
	    // headers key exists, insertion proceeds normally below.
	    IDataCursor idcS = data.getCursor();
	    String keytmp;
	    while (idcS.hasMoreData()) {
		idcS.next();
		keytmp = idcS.getKey();
		if (keytmp.equals("headers")) {
		    idcS.setValue(value);
		    return;
		}
	    }
	    idcS.destroy();
	}
	
	if (now != null)
	    now = now.insertAfter(key, value);
	else {
	    now = new DataElement(data, key, value);
	    now.addToEnd();
	}
    }

    public IData insertDataBefore(String key) {
	IData nd = MimeData.create();
	insertBefore(key, nd);
	return nd;
    }

    public IData insertDataAfter(String key) {
	IData nd = MimeData.create();
	insertAfter(key, nd);
	return nd;
    }

    /**
     * At the end of the list the cursor stays on the last node and false is returned, rather than
     * moving back to home.
     */
    public boolean next() {
	DataElement newnow;
	if (now == null)
	    newnow = data.first;
	else
	    newnow = now.next;
	if (newnow == null)
	    return false;
	now = newnow;
	return now != null ? true : false;
    }

    public boolean previous() {
	DataElement newnow = null;
	if (now == null)
	    newnow = data.last;
	else
	    newnow = now.prev;
	if (newnow == null)
	    return false;
	now = newnow;
	return now != null ? true : false;
    }
    
    /**
     * Searches forward from the node after the current one, or from the first node when at home;
     * if nothing matches, the position is unchanged.
     */
    public boolean next(String key) {
	if (now == null)
	    return _next(data.first, key);
	else
	    return _next(now.next, key);
    }
    // Private
    private boolean _next(DataElement walk, String key) {
	while (walk != null) {
	    // Stored keys are never null because DataElement.setKey rejects null, so a null search key
	    // stops here with false.
	    if ((key == null || walk.key == null) && key != walk.key)
		return false;
	    if (walk.key == key || walk.key.equals(key)) {
		now = walk;
		return true;
	    }
	    walk = walk.next;
	}
	return false;
    }

    public boolean previous(String key) {
	if (now == null)
	    return _previous(data.last, key);
	else 
	    return _previous(now.prev, key);
    }
    // Private
    private boolean _previous(DataElement walk, String key) {
	while (walk != null) {
	    if ((key == null || walk.key == null) && key != walk.key)
		return false;
	    if (walk.key == key || walk.key.equals(key)) {
		now = walk;
		return true;
	    }
	    walk = walk.prev;
	}
	return false;
    }

    public boolean first() {
	now = data.first;
	return now != null ? true : false;
    }

    public boolean first(String key) {
	return _next(data.first, key);
    }
    
    public boolean last() {
	now = data.last;
	return now != null ? true : false;
    }

    public boolean last(String key) {
	return _previous(data.last, key);
    }

    /**
     * A cursor is added to oldCursors at most once; a repeated destroy returns before touching the
     * position.
     */
    public void destroy() {
	if (data.oldCursors == null)
	    data.oldCursors = new List();
	else if (data.oldCursors.contains(this))
	    return;
	now = null;
        data.oldCursors.addElement(this);
    }

    public boolean hasMoreData() {
	if (now == null) {
	    if (data.first != null)
		return true;
	    else
		return false;
	}
	return now.next != null ? true : false;
    }

    /**
     * The clone starts at the same node and list but moves independently afterwards.
     */
    public IDataCursor getCursorClone() {
	return new DataCursor(now, data);
    }

    public String toString() {
	if (now == null)
	    return "IDataCursor:null";
	else
	    return "IDataCursor:"+now.key;
    }

}
