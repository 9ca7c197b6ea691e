/*
 * Synchronized circular queue of objects that doubles its array when it fills. start is the next
 * slot to pop, end the next slot to push, and items the count; both indexes wrap to 0 at the array
 * end.
 */
package com.wm.util;

public class FIFO
{

  Object[] fifo;
  int start;
  int end;
  int items;

  public FIFO()
  {
    this(100);
  }

  public FIFO(int size)
  {
      // A size of 0 is given one slot, since the store happens before the growth check.
      fifo = new Object[size == 0 ? 1 : size];
      start = 0;
      end = 0;
      items = 0;
  }

  /**
   * Growth happens once items reaches the array length. If the data wraps, end then equals start,
   * and the part from start to the array end is copied first, then the part before end, so order
   * is kept. E.g. capacity 3 filled from index 0 copies straight, and end stays 3.
   */
  public synchronized void push(Object o)
  {
      fifo[end++] = o;
      items++;
      if (items >= fifo.length)
      {
          Object[] nfifo = new Object[fifo.length * 2];
          // full and wrapped around: unroll into the new array
          if (end <= start)
          {
              int stoe = (fifo.length - start);
              System.arraycopy(fifo, start, nfifo, 0, stoe);
              System.arraycopy(fifo, 0, nfifo, stoe, end);
              start = 0;
              end = items;
          }
          else
          {
              System.arraycopy(fifo, 0, nfifo, 0, fifo.length);
          }
          fifo = nfifo;
      }

      if (end >= fifo.length)
          end = 0;
  }

  /**
   * Returns null when empty, so a stored null cannot be told apart from an empty queue.
   */
  public synchronized Object pop()
  {
      if (items == 0)
          return null;
      Object ret = fifo[start++];
      if (start >= fifo.length)
          start = 0;
      items--;
      return ret;
  }

  public synchronized Object peek()
  {
      if (items == 0)
          return null;
      return fifo[start];
  }

  public boolean empty()
  {
      return (items == 0);
  }

  public int size()
  {
      return items;
  }

  public static void main(String[] args)
  {
      FIFO fifo = new FIFO(3);

      Object[] o = {
          new Integer(0),
          new Integer(1),
          new Integer(2),
          new Integer(3),
          new Integer(4),
          new Integer(5),
          new Integer(6)
      };

      for (int x = 0; x < 3; x++)
      {
       System.out.println("size: " + fifo.size());
       for (int i = 0; i < o.length; i++)
       {
           fifo.push(o[i]);
       }
       System.out.println("size: " + fifo.size());

       int num = 0;
       while (!fifo.empty())
       {
           System.out.println(Integer.toString(num++) + " - " + fifo.pop());
       }
       System.out.println("size: " + fifo.size());
       System.out.println("-----------------------");
      }
  }
}
