/*
 * Node of the doubly linked list behind a MimeData: ivalue is the owning list, whose first, last
 * and size fields every link and unlink here updates. The constructor does not link the node; it
 * joins the list through addToFront, addToEnd or insert, and leaves through delete.
 */
package com.wm.net.mime;

import com.wm.net.mime.resources.MimeExceptionBundle;

import java.io.Serializable;

final class DataElement implements Serializable {
   DataElement prev;
   DataElement next;
   MimeData ivalue;
   String key;
   Object value;

   DataElement(MimeData ivalue, String key, Object value) {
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

   /**
    * A null key is refused with an IllegalArgumentException carrying the bundle's NULL_DATA_KEY
    * message, so stored keys are never null.
    */
   public void setKey(String key) {
        if (key == null) {
	    MimeDataException e = new MimeDataException(MimeExceptionBundle.class,
			MimeExceptionBundle.NULL_DATA_KEY,
			"");
	throw new IllegalArgumentException(e.getMessage());
	}
	this.key = key;
   }

   public void setValue(Object value) {
	this.value = value;
   }

   /**
    * Unlinks the node by pointing its neighbours, or the list's first and last, past it, then
    * clears prev and ivalue.
    */
   public void delete() {
	ivalue.size--;
	if (prev == null) {
	    ivalue.first = next;
	}
	else
	    prev.next = next;
	if (next == null)
	    ivalue.last = prev;
	else
	    next.prev = prev;
	prev = null;
	ivalue = null;
   }

   public DataElement insertBefore(String key, Object value) {
	DataElement item = new DataElement(ivalue, key, value);
	// With no previous node, insert receives null and the new node becomes the list's first.
	insert(item, prev);
	return item;
   }

   public DataElement insertAfter(String key, Object value) {
	DataElement item = new DataElement(ivalue, key, value);
	insert(item, this);
	return item;
   }

   public DataElement next(String key) {
	DataElement walk = next;
	while (walk != null) {
	    if (walk.key == key || walk.key.equals(key))
		return walk;
	    walk = walk.next;
	}
	return null;
   }

   // Internal functions
   
   void insert(DataElement data, DataElement afterThis) {
	// Example: inserting C after A in A,B sets C.next to B and C.prev to A, then B.prev to C, and
	// size goes from 2 to 3.
	if (afterThis == null) {
	    data.next = ivalue.first;
	    data.prev = null;
	    ivalue.first = data;
		}
	else {
	    data.next = afterThis.next;
	    data.prev = afterThis;
	    afterThis.next = data;
		}
	if (data.next != null)
	    data.next.prev = data;
	else
	    ivalue.last = data;
	ivalue.size++;
   }

   void addToEnd() {
	if (ivalue.size == 0) {
	    ivalue.first = this;
	    ivalue.last = this;
	    next = null;
	    prev = null;
   	}
	else {
	    prev = ivalue.last;
	    next = null;
	    ivalue.last.next = this;
	    ivalue.last = this;
	}
	ivalue.size++;
   }

   void addToFront() {
	if (ivalue.size == 0) {
	    ivalue.first = this;
	    ivalue.last = this;
	    next = null;
	    prev = null;
	}
	else {
	    prev = null;
	    next = ivalue.first;
	    ivalue.first.prev = this;
	    ivalue.first = this;
	}
	ivalue.size++;
   }
}
