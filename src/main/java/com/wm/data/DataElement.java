/*
 * Nodes of a doubly linked list whose head, tail and count live in the owning BasicData; every
 * linking method patches both neighbours and those three fields together so they stay consistent.
 */
package com.wm.data;

import com.wm.data.resources.BasicDataBundle;
import com.wm.util.LocalizedIllegalArgumentException;

import java.io.Serializable;

/**
 * Node of the doubly linked list in BasicData; ivalue is the owning list whose first, last and
 * size each operation updates.
 */
final class DataElement implements Serializable {
   DataElement prev;
   DataElement next;
   /**
    * Set to null by delete, so an insert on a deleted node then throws NullPointerException.
    */
   BasicData ivalue;
   String key;
   Object value;

   DataElement(BasicData ivalue, String key, Object value) {
	this.ivalue = ivalue;
	setKey(key);
	this.value = value;
   }

   /**
    * Keys may never be null, so a null key is rejected with the bundle's DATA_KEY_IS_NULL message.
    */
   public void setKey(String key) {
	if (key == null)
	    throw new LocalizedIllegalArgumentException(BasicDataBundle.class, BasicDataBundle.DATA_KEY_IS_NULL, "");
	this.key = key;
   }

   public void delete() {
	// next is left set, so code holding a removed node can still reach its old successor.
	ivalue.size--;
	if (prev == null)
	    ivalue.first = next;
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
	// When this node is the head, prev is null and insert puts the new node at the front.
	insert(item, prev);
	return item;
   }

   public DataElement insertAfter(String key, Object value) {
	DataElement item = new DataElement(ivalue, key, value);
	insert(item, this);
	return item;
   }

   /**
    * A null afterThis means insert at the head; otherwise the node is spliced after afterThis, and
    * the tail moves only when nothing follows it.
    */
   void insert(DataElement data, DataElement afterThis) {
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

   /**
    * Expects an unlinked node whose ivalue is set; it becomes the new tail, and also the head of
    * an empty list.
    */
   void addToEnd() {
	prev = ivalue.last;
	next = null;
	if (ivalue.last == null)
	    ivalue.first = this;
	else
	    ivalue.last.next = this;
	ivalue.last = this;
	ivalue.size++;
   }

   void addToFront() {
	prev = null;
	next = ivalue.first;
	if (ivalue.first == null)
	    ivalue.last = this;
	else
	    ivalue.first.prev = this;
	ivalue.first = this;
	ivalue.size++;
   }
}
