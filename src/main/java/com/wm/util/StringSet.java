package com.wm.util;

import com.wm.util.coder.Codable;

import java.util.Enumeration;
import java.util.Vector;

//----------------------------------------------------------------
// StringSet maintains a simple set of strings, kept in a hash
// table of Name entries:
//   contains(s) method to do a fast test for existance
//   remove (without bumping a dictionary payload) and
//   insert (without necessity of dictionary payload)
//----------------------------------------------------------------

public class StringSet implements Codable {

  /**
   * Chained buckets; an index is always (hashCode & 0x7FFFFFFF) % capacity, with the sign bit
   * cleared so the remainder is never negative.
   */
  private StringSetEntry table[];    // actually, its a hashtable of points to entries
  private int count;
  private int threshold;
  private float loadFactor = (float)0.75;

  /**
   * Starts at 101 buckets with threshold 75; each rehash makes it 2n+1, e.g. 203 with threshold
   * 152.
   */
  private int capacity = 101;

  public StringSet() {
    this.table = new StringSetEntry[capacity];
    this.threshold = (int)(capacity * loadFactor);
  }

  /**
   * The enumerator walks the table array current at this call; a later rehash replaces that array.
   */
  public Enumeration elements() {
    return new StringSetEnumerator(table);
  }

//---------------------------------------------------------------------
// insert is able to take either a String or a Name
//---------------------------------------------------------------------

  public void insert(String name) {
    insert(Name.create(name));
  }

  public void insert(Name name) {

    // Does the element exist already?
    synchronized (this) {

      // Duplicates are ignored, so count is the number of distinct entries.
      if (contains(name))
        return;

      // Creates the new entry.
      if (count >= threshold)     // Rehash if the capacity is exceeded
        rehash();
      // Computed after any rehash so the index uses the new capacity.
      int hash = name.hashCode();
      int index = ((hash & 0x7FFFFFFF) % capacity);

      StringSetEntry e = new StringSetEntry();
      e.name = name;

      e.next = table[index];
      table[index] = e;
      count++;
    }
  }

  public int size() {
    return count;
  }


//---------------------------------------------------------------------
// remove is able to take either a String or a Name
//---------------------------------------------------------------------

  public String remove(String name) {
    Name removed = remove(Name.create(name));
    return (removed == null) ? null : removed.toString();
  }

  public Name remove(Name name) {
    // Find and unlink the entry
    synchronized (this) {

      int hash = name.hashCode();
      int index = ((hash & 0x7FFFFFFF) % capacity);
      StringSetEntry e = table[index];
      // prev tracks the preceding node so a middle entry can be unlinked; a head entry is unlinked
      // through table[index].
      for (StringSetEntry prev=null ; e != null ; e = e.next) {
        // found it; delete it
        if (e.name == name) {
          if (prev != null)
            prev.next = e.next;
          else
            table[index] = e.next;
          count--;
          return name;
        }
        prev = e;
      }
    }
    return null;
  }

//---------------------------------------------------------------------
// contains is able to take either a String or a Name
//---------------------------------------------------------------------

  public boolean contains(String name) {
    return contains(Name.create(name));
  }

  /**
   * Entries are compared by identity, so a string is found only when Name.create gives back the
   * same Name instance that was stored.
   */
  public synchronized boolean contains(Name name) {

    int hash = name.hashCode();
    int index = ((hash & 0x7FFFFFFF) % capacity);
    for (StringSetEntry e = table[index] ; e != null ; e = e.next)
      if (e.name == name)
        return true;

    return false;
  }

  private void rehash() {
    int oldcap = capacity;
    capacity = capacity * 2 + 1;
    StringSetEntry e, old, newTable[] = new StringSetEntry[capacity];

    this.threshold = (int)(capacity * loadFactor);

    // Entries are relinked into the new array, not copied; their order within a bucket is not
    // kept.
    for (int i=oldcap; i-- > 0;) {
      for (old = table[i] ; old != null ;) {
        e = old;
        old = old.next;

        Name name = e.name;
        int hash = name.hashCode();
        int index = ((hash & 0x7FFFFFFF) % capacity);
        e.next = newTable[index];
        newTable[index] = e;
      }
    }
    table = newTable;
  }

//--------------------------------------------------------------------
// methods to support behaving as a serializable coder. "elements" will
// be the vector that will be serialized.
//--------------------------------------------------------------------

  public Object getValue(String key) {
    if (!key.equals("elements"))
      return null;

    Vector elements = new Vector();
    for (int i=capacity; i-- > 0;)
      for (StringSetEntry e = table[i]; e != null; e = e.next)
        elements.addElement(e.name.toString());
    return elements;
  }

  /**
   * Adds to whatever the set already holds; any other key or a non-Vector value is ignored. Each
   * element must be a String.
   */
  public void setValue(String key, Object value) {
    if (!key.equals("elements"))
      return;
    if (!(value instanceof Vector))
      return;

    Vector v = (Vector) value;
    for (int i=0,l=v.size(); i<l; ++i)
      insert((String)v.elementAt(i));
  }

  public String[] getValueKeys() {
    String s[] = { "elements" };
    return s;
  }

//---------------------------------------------------------------------
// driver
//---------------------------------------------------------------------

  public static void main(String args[]) {
    StringSet ss = new StringSet();
    for (int i=0; i<args.length; i++)
      ss.insert(args[i]);

    // args[0] must be present.
    if (ss.contains(args[0]))
      System.out.println("true");
    ss.remove(args[0]);

    if (ss.contains(args[0]))
      System.out.println("false");

    Enumeration e = ss.elements();
    while (e.hasMoreElements())
      System.out.println((String)e.nextElement());

  }

}
