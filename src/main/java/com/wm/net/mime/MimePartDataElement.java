/*
 * One node of the doubly linked list that a MimePartData keeps through its first, last and size
 * fields, reached here through ivalue. Keys can never be null: setKey throws
 * IllegalArgumentException. Each linking method updates first, last and size together with the
 * node links, and cursors rely on that to walk the list.
 */
package com.wm.net.mime;

import java.io.Serializable;

final class MimePartDataElement implements Serializable {
    static final long serialVersionUID = 8558134258174382699L;

    static final int version = 1;

    MimePartDataElement next;
    MimePartDataElement prev;
    MimePartData ivalue;
    String key;
    Object value;

    MimePartDataElement(MimePartData ivalue, String key, Object value) {
	this.ivalue = ivalue;
	setKey(key);
	setValue(value);
    }

    public String getKey() { 
      return key; 
    }

    public Object getValue() { 
      return value; 
    }

    public void setKey(String key) { 
	if (key == null) { 
	    MimeDataException e = new MimeDataException(com.wm.net.mime.resources.MimeExceptionBundle.class, com.wm.net.mime.resources.MimeExceptionBundle.NULL_DATA_KEY,"");
	    throw new IllegalArgumentException(e.getMessage());
	} 
	this.key = key; 
    }

    public void setValue(Object value) { 
      this.value = value; 
    }

    /**
     * Unlinks the node and decrements size; a null prev or next means the node was the head or
     * tail, so first or last moves instead. next is left set, but ivalue is cleared.
     */
    public void delete() {
	ivalue.size--;

	if(prev == null) {
	    ivalue.first = next;
	} else {
	    prev.next = next;
	}

	if(next == null) {
	    ivalue.last = prev;
	} else {
	    next.prev = prev;
	}

	prev = null;
	ivalue = null;
    }

    /**
     * A null prev makes insert place the new node at the head of the list.
     */
    public MimePartDataElement insertBefore(String key, Object value) {
	MimePartDataElement item = new MimePartDataElement(this.ivalue, key, value);
	insert(item, this.prev);
	return item;
    }

    public MimePartDataElement insertAfter(String key, Object value) {
	MimePartDataElement item = new MimePartDataElement(this.ivalue, key, value);
	insert(item, this);
	return item;
    }

    public MimePartDataElement next(String key) {
	MimePartDataElement walk = this.next;
	while (walk != null) {
		if (walk.key == key || walk.key.equals(key)) {
		    return walk;
		}
	    walk = walk.next;
	}
	return null;
    }

    /**
     * afterThis null puts data at the head. For example, inserting x after a in [a,b] gives
     * [a,x,b] with b.prev equal to x; if a was the tail, last becomes x instead.
     */
    void insert(MimePartDataElement data, MimePartDataElement afterThis) {
	if(afterThis == null) {
	    data.next = ivalue.first;
	    data.prev = null;
	    ivalue.first = data;
	} else {
	    data.next = afterThis.next;
	    data.prev = afterThis;
	    afterThis.next = data;
	}
	if(data.next != null) {
	    data.next.prev = data;
	} else{
	    ivalue.last = data;
	}
	ivalue.size++;
    }

    /**
     * An empty list is detected through size rather than through first or last, so size must match
     * the real node count. MimePartData.copy appends with this method, which keeps the original
     * order.
     */
    void addToEnd() {
	if(ivalue.size == 0) {
	    ivalue.first = this;
	    ivalue.last = this;
	    this.next = null;
	    this.prev = null;
	} else {
	    this.prev = ivalue.last;
	    this.next = null;
	    ivalue.last.next = this;
	    ivalue.last = this;
	}
	ivalue.size++;
    }

    void addToFront() {
	if(ivalue.size == 0) {
	    ivalue.first = this;
	    ivalue.last = this;
	    this.next = null;
	    this.prev = null;
	} else {
	    this.prev = null;
	    this.next = ivalue.first;
	    ivalue.first.prev = this;
	    ivalue.first = this;
	}
	ivalue.size++;
    }
}
