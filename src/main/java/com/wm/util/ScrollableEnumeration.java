/*
 * Wraps a one-pass Enumeration so it can be stepped backward and indexed, copying each element
 * into alreadyRead as it is pulled. current indexes the element last returned and starts at -1.
 * nextElement and elementAt read from the source only as far as needed, while size and lastElement
 * drain it. Past the end, the accessors return null instead of throwing.
 */
package com.wm.util;

import java.util.Enumeration;

public class ScrollableEnumeration implements Enumeration {

  List     alreadyRead;
  Enumeration  remaining;
  int      current;
  
  public ScrollableEnumeration(Enumeration e) {
    alreadyRead = new List();
    remaining = e;
    current = -1;
  }

  public Object firstElement() {
    current = -1;
    return nextElement();
  }

  public Object lastElement() {
    // Reading the sequence to the end
    current = Math.max(size() - 2, -1);

    return nextElement();
  }

  public Object elementAt(int idx) {
    fillTo(idx);
    if (alreadyRead.size() <= idx)
      return null;
    else {
      current = idx;
      return alreadyRead.elementAt(idx);
    }
  }

  public Object nextElement() 
  {
    Object 		result = null;
    // fillTo returns one past the last index it reached, so i > next_current means the element
    // exists. From a fresh state, next_current is 0, one element is read, i is 1, and element 0 is
    // returned.
    int 	next_current = current + 1;
    int i = fillTo(next_current);
    if (i > next_current) {
      current = next_current;
      result = alreadyRead.elementAt(next_current);
    }
    return result;
  }

  public Object previousElement() {
    // Returns the element at current and only then moves back. So right after nextElement returned
    // element 5, this returns element 5 again.
    return (current < 0)?null:alreadyRead.elementAt(current--);
  }

  public boolean hasMoreElements() {
    return (current < (alreadyRead.size() - 1))?
		true:
		remaining.hasMoreElements();
  }

  public int size() {
    while (remaining.hasMoreElements()) {
      alreadyRead.addElement(remaining.nextElement());
    }
    return alreadyRead.size();
  }

  private int fillTo(int idx) {
    int i;
    for(i=alreadyRead.size();i<=idx && remaining.hasMoreElements();i++) {
      Object element = remaining.nextElement();
      alreadyRead.addElement(element);
    }
    return i;
  }

  public String toString() {
    StringBuffer s = new StringBuffer();

    s.append("current: ").append(current).append("\n");
    s.append("alreadyRead: ").append(alreadyRead).append("\n");
    s.append("Remaining: ").append(remaining).append("\n");
    return s.toString();
  }

  public static void main(String m[]) {
    List l = new List();

    for (int i = 0; i < 100; i++)
      l.addElement(Integer.toString(i));

    ScrollableEnumeration s = new ScrollableEnumeration(l.elements());
    System.err.println("first = " + s.firstElement());
    for (int i = 0; i < 10; i++) {
      System.err.println("next = " + s.nextElement());
    }
    System.err.println();
    System.err.println("last = " + s.lastElement());
    for (int i = 0; i < 10; i++) {
      System.err.println("previous = " + s.previousElement());
    }
  }
}
