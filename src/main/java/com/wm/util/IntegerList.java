package com.wm.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * This is a simple class implementing a list of integers.
 */
public class IntegerList implements Serializable {
	int[] list;

	int curPtr;

	/**
	 * Constructs an empty <tt>IntegerList</tt>.
	 */
	public IntegerList() {
		this(10);
	}

	/**
	 * Constructs an empty <tt>IntegerList</tt>.
	 * 
	 * @param size
	 *            the initial storage for the List.
	 */
	public IntegerList(int size) {
		// A size of 0 is given one slot, since the store happens before the growth check.
		list = new int[size == 0 ? 1 : size];
		curPtr = 0;
	}

	/**
	 * Constructs a List containing the elements of the input array.
	 * 
	 * @param o
	 *            the int array to convert to a list.
	 */
	public IntegerList(int o[]) {
		this();
		if (o != null) {
			for (int i = 0; i < o.length; i++) {
				addInteger(o[i]);
			}
		}
	}

	/**
	 * Constructs a List containing the elements of the input enumeration.
	 * 
	 * @param e
	 *            the Integer Enumeration to convert to a list.
	 */
	public IntegerList(Enumeration e) {
		this();
		if (e == null)
			return;
		while (e.hasMoreElements()) {
			addInteger(((Integer) e.nextElement()).intValue());
		}
	}

	/**
	 * Add an element to the end of the list.
	 */
	public void addInteger(int o) {
		// The store comes before the growth check, so the array always has at least one free slot
		// after an add. With the default capacity 10, the tenth add grows it to 20.
		list[curPtr++] = o;
		if (curPtr >= list.length) {
			// need to expand storage
			int[] newlist = new int[list.length * 2];
			System.arraycopy(list, 0, newlist, 0, list.length);
			list = newlist;
		}
	}

	/**
	 * Returns the element at the index specified.
	 */
	public int integerAt(int index) {
		if (index < 0 || index >= curPtr) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return list[index];
	}

	/**
	 * Returns the index of the specified element, or -1 if not found.
	 */
	public int indexOf(int o) {
		return indexOf(o, 0);
	}

	/**
	 * Returns the index of the specified element (starting from the specified
	 * position), or -1 if not found.
	 */
	public int indexOf(int o, int start) {
		for (int i = start; i < curPtr; i++) {
			if (list[i] == o)
				return i;
		}
		return -1;
	}

	/**
	 * Remove an element from the list.
	 */
	public void removeInteger(int o) {
		int index = indexOf(o);
		if (index >= 0) {
			removeIntegerAt(index);
		}
	}

	/**
	 * Returns the last element in the list.
	 */
	public int lastInteger() {
		if (curPtr > 0)
			return list[curPtr - 1];
		throw new NoSuchElementException();
	}

	/**
	 * Set the element at the specified location.
	 */
	public void setIntegerAt(int o, int index) {
		if (index < 0 || index >= list.length) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		list[index] = o;
	}

	/**
	 * Remove the element at the specified index.
	 */
	public void removeIntegerAt(int index) {
		if (curPtr <= 0 || index < 0 || index >= curPtr) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		if (index >= 0) {
			for (int i = index; i < curPtr; i++) {
				// Reads list[i + 1] up to curPtr, which is within bounds only because an add
				// always leaves a spare slot.
				list[i] = list[i + 1];
			}
		}
		curPtr--;
	}

	/**
	 * Copy this List into the int array specified.
	 */
	public void copyInto(int o[]) {
		// The target array must hold at least size() elements.
		System.arraycopy(list, 0, o, 0, curPtr);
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
		// Old values stay in the array and can still be read through integerAt.
		curPtr = 0;
	}

	/**
	 * Return an enumeration over the elements stored in the List.
	 */
	public Enumeration elements() {
		return new IntegerListEnumerator(this);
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
				sb.append("" + list[i]);
		}
		sb.append("}");
		return sb.toString();
	}
}
