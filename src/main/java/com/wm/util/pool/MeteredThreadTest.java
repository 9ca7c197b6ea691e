/*
 * A test thread that, inside its metered section, takes a unique id, prints a start line, sleeps
 * between 2 and 6 seconds at random, then prints an end line.
 */
package com.wm.util.pool;

import java.util.Random;

class MeteredThreadTest extends MeteredThread
{
  static Random r = new Random();
  static Object idSync = new Object();
  static int nextID = 0;
  int id;
  
  public MeteredThreadTest(MeteredThreadGroup mtg)
  {
    super(mtg);
  }

  int nextId()
  {
    synchronized(idSync)
    {
      // The post-increment happens under idSync, so the ids run 0, 1, 2 and so on with no
      // duplicates across threads.
      return nextID++;
    }
  }
  
  public void meteredRun()
  {
    this.id = nextId();
    System.err.println("starting: "+this.id);
    
    try {Thread.sleep(2000+(long)(r.nextFloat()*4000)); }
    catch (Exception e) {e.printStackTrace();}

    System.err.println("ending:   "+this.id);
  }

}
