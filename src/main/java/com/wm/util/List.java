package com.wm.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * This is a simple class implementing a list of objects.
 */
public class List implements Serializable {
	Object[] list;

	int curPtr;

	/**
	 * Constructs an empty <tt>List</tt>.
	 */
	public List() {
		this(10);
	}

	/**
	 * Constructs an empty <tt>List</tt>.
	 * 
	 * @param size
	 *            the initial storage for the List.
	 */
	public List(int size) {
		// A size of 0 is given one slot, since the store happens before the growth check.
		list = new Object[size == 0 ? 1 : size];
		curPtr = 0;
	}

	/**
	 * Constructs a List containing the elements of the input array.
	 * 
	 * @param o
	 *            the Object array to convert to a list.
	 */
	public List(Object o[]) {
		this();
		if (o != null) {
			for (int i = 0; i < o.length; i++) {
				addElement(o[i]);
			}
		}
	}

	/**
	 * Constructs a List containing the elements of the input enumeration.
	 * 
	 * @param e
	 *            the Object Enumeration to convert to a list.
	 */
	public List(Enumeration e) {
		this();
		if (e == null)
			return;
		while (e.hasMoreElements()) {
			addElement(e.nextElement());
		}
	}

	/**
	 * Add an element to the end of the list.
	 */
	public void addElement(Object o) {
		// The store comes before the growth check, so one slot is always free after an add.
		list[curPtr++] = o;
		if (curPtr >= list.length) {
			// need to expand storage
			Object[] newlist = new Object[list.length * 2];
			System.arraycopy(list, 0, newlist, 0, list.length);
			list = newlist;
		}
	}

	/**
	 * Tests if the specified object is a component in this list.
	 */
	public boolean contains(Object o) {
		for (int i = 0; i < curPtr; i++) {
			// Matches by identity only, unlike indexOf, which also uses equals.
			if (list[i] == o)
				return true;
		}
		return false;
	}

	/**
	 * Returns the element at the index specified.
	 */
	public Object elementAt(int index) {
		if (index < 0 || index >= curPtr) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return list[index];
	}

	/**
	 * Returns the index of the specified element, or -1 if not found.
	 */
	public int indexOf(Object o) {
		return indexOf(o, 0);
	}

	/**
	 * Returns the index of the specified element (starting from the specified
	 * position), or -1 if not found.
	 */
	public int indexOf(Object o, int start) {
		for (int i = start; i < curPtr; i++) {
			Object c = list[i];
			if (c == o)
				return i;
			else if (c != null && c.equals(o))
				return i;
		}
		return -1;
	}

	/**
	 * Remove an object from the list.
	 */
	public void removeElement(Object o) {
		int index = indexOf(o);
		if (index >= 0) {
			removeElementAt(index);
		}
	}

	/**
	 * Returns the last element in the list.
	 */
	public Object lastElement() {
		if (curPtr > 0)
			return list[curPtr - 1];
		throw new NoSuchElementException();
	}

	/**
	 * Remove and return the last element from the list.
	 */
	public Object removeLastElement() {
		if (curPtr > 0)
			return list[--curPtr];
		throw new NoSuchElementException();
	}

	/**
	 * Set the element at the specified location.
	 */
	public void setElementAt(Object o, int index) {
		if (index < 0 || index >= list.length) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		list[index] = o;
	}

	/**
	 * Remove the element at the specified index.
	 */
	public void removeElementAt(int index) {
		if (curPtr <= 0 || index < 0 || index >= curPtr) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		if (index >= 0) {
			for (int i = index; i < curPtr; i++) {
				// Safe within bounds only because an add always leaves a spare slot past curPtr.
				list[i] = list[i + 1];
			}
		}
		curPtr--;
	}

	/**
	 * Copy this List into the Object array specified.
	 */
	public void copyInto(Object o[]) {
		System.arraycopy(list, 0, o, 0, curPtr);
	}

	/**
	 * Returns the current capacity.
	 */
	public int capacity() {
		return list.length;
	}

	/**
	 * Returns the number of the slots containing valid elements.
	 */
	public int size() {
		return curPtr;
	}

	/**
	 * The list is empty if it has no elements.
	 */
	public final boolean isEmpty() {
		return (curPtr == 0);
	}

	/**
	 * Reset the list to be empty.
	 */
	public final void reset() {
		curPtr = 0;
	}

	/**
	 * Truncates the list to the length specified.
	 */
	public final void truncate(int newSize) {
		// Only shrinks; a value at or above size, or negative, is ignored.
		if (newSize >= 0 && newSize < curPtr)
			curPtr = newSize;
	}

	/**
	 * Return an enumeration over the Object objects stored in the List.
	 */
	public Enumeration elements() {
		return new ListEnumerator(this);
	}

	/**
	 * Get the current List as a String array. The elements must be Strings.
	 * 
	 * @return String array of the current List.
	 */
	public String[] getStrings() {
		// A non-String element makes copyInto throw ArrayStoreException.
		String[] s = new String[curPtr];
		copyInto(s);
		return s;
	}

	/**
	 * Return a string description of this class.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		for (int i = 0; i < curPtr; i++) {
			if (i < curPtr - 1)
				sb.append(list[i] + ", ");
			else
				sb.append((list[i] == null) ? "null" : list[i].toString());
		}
		sb.append("}");
		return sb.toString();
	}
}
