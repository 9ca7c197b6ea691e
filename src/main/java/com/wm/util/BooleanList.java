package com.wm.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A dynamically expandable array of boolean.
 */
public class BooleanList 
   implements Serializable
{
   
   /** Constructs an empty list with an initial capacity of ten */
   public BooleanList()
   {
      this(10);
   }


   /** Constructs an empty list with the specified initial capacity */
   public BooleanList(int size)
   {
      list = new boolean[size];
   }


   /** Constructs a list containing the elements of the specified array */
   public BooleanList(boolean[] o)
   {
      this();
      // A null array yields an empty list.
      if (o != null)
      for (int i=0; i<o.length; i++)
         addBoolean(o[i]);
   }


   /** Constructs a list containing the elements of the enumeration */
   public BooleanList(Enumeration e)
   {
      this();
      if (e == null)
         return;
      
      // Every element must be a Boolean. Any other type throws ClassCastException, and a null
      // element throws NullPointerException.
      while (e.hasMoreElements())
         addBoolean(((Boolean)e.nextElement()).booleanValue());
   }


   /**
    * Adds the specified object to the end of this list. The new element is accessible using the method 
    * <code>booleanAt</code>.
    */
   public void addBoolean(boolean o)
   {
      // The array grows right after a store, so once an add returns curPtr stays below
      // list.length; removeBooleanAt relies on that when it reads list[i+1]. Example: at capacity
      // 10, the tenth add makes curPtr 10 and doubles the array to 20.
      if (list.length == 0)
         list = new boolean[1];
      list[curPtr++] = o;
      if (curPtr >= list.length)
      {
         boolean[] newlist = new boolean[list.length * 2];
         System.arraycopy(list, 0, newlist, 0, list.length);
         list = newlist;
      }
   }


   /**
    * Retrieves the element at the specified position on this List.
    */
   public boolean booleanAt(int index)
   {
      if (index >= 0 && index < list.length)
         return list[index];
      throw new ArrayIndexOutOfBoundsException(index);
   }


   /**
    * Retrieves the last element stored in the list. If the list is empty, NoSuchElementException is thrown.
    */
   public boolean lastBoolean()
   {
      if (curPtr > 0)
         return list[curPtr-1];
      throw new NoSuchElementException();
   }


   /**
    * Stores the specified object at the specified position on the list, writing over (effectively replacing) any object
    * that may have already been at that position. The first position is 0.
    */
   public void setBooleanAt(boolean o, int index)
   {
      if (index >= 0 && index < list.length)
         list[index] = o;
      else
         throw new ArrayIndexOutOfBoundsException(index);
   }


   /** 
    * Removes the object at the specified list position. Throws ArrayIndexOutOfBoundsException if the list is empty.
    * Effectively sets the list size to one less (as accessed by the <code>size</code> method).
    */
   public void removeBooleanAt(int index)
   {
      if (curPtr <= 0 || index < 0 || index >= curPtr)
         throw new ArrayIndexOutOfBoundsException(index);
      if (index >= 0)
         for (int i=index; i<curPtr; i++)
            list[i] = list[i+1];
      curPtr--;
   }


   /** Places the contents of the list into the specified array of booleans. */
   public void copyInto(boolean[] o)
   {
      // The target array must hold at least size() elements, otherwise System.arraycopy throws.
      System.arraycopy(list, 0, o, 0, curPtr);
   }


   /** 
    * Returns the number of objects currently held in the list.
    * 
    * @return the number of objects in the list. Will be zero if empty.
    */
   public int size()
   {
      return curPtr;
   }


   /**
    * Determines if the list is empty.
    * 
    * @return <code>true</code> if empty, <code>false</code> otherwise.
    */
   public final boolean isEmpty()
   {
      return (curPtr == 0);
   }


   /** Removes all of the elements from this list. */
   public final void reset()
   {
      // Only the count is cleared; the array keeps its capacity and its old values.
      curPtr = 0;
   }


   /**
    * @return an enumeration of the values in this list. 
    */
   public Enumeration elements()
   {
      return new BooleanListEnumerator(this);
   }


   /* Formats the list as {a, b, c} */
   public String toString()
   {
      // Example: elements true, false give "{true, false}"; an empty list gives "{}".
      StringBuffer sb = new StringBuffer("{");
      for (int i=0; i<curPtr; i++)
      {
         if (i < curPtr - 1)
            sb.append(list[i] + ", ");
         else
            sb.append("" + list[i]);
      }
      sb.append("}");
      return sb.toString();
   }

   boolean[] list;
   int curPtr = 0;
}
