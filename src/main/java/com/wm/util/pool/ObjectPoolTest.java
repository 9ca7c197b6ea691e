/*
 * Builds a ThreadPool from the entered min and max, draws "num threads" PooledThreads from it, and
 * runs a new ptt on each one. It then prints the pool's state twice, three seconds apart, and
 * finally calls releaseAll.
 */
package com.wm.util.pool;

class ObjectPoolTest extends TestMenuEntry {
  static String name = "Object Pools";
  static String[] inputs = new String[] { "pool min",
                                          "pool max",
                                          "num threads" };

  public ObjectPoolTest() {
    super(name, inputs);
  }

  public void main(String[] args) {
    System.err.println("running object pool test");
    try {
      int tMIN = Integer.parseInt(args[0]);
      int tMAX = Integer.parseInt(args[1]);
      int tCNT = Integer.parseInt(args[2]);
      ThreadPool tp = new ThreadPool(tMIN, tMAX);
      System.err.println("+++++++++");
      for(int i=0; i<tCNT; i++) {
        // The value returned by allocate is cast to PooledThread before runTarget is called on it.
        PooledThread pt = (PooledThread)tp.allocate();
        pt.runTarget(new ptt());
      }
      System.err.println(">>>>>>>>>");
      System.err.println("all threads run I: "+tp);
      System.err.println("---------");
      Thread.sleep(3000);
      System.err.println("all threads run II: "+tp);
      System.err.println("---------");
      Thread.sleep(3000);
      System.err.println("cleaning up the object pool");
      tp.releaseAll();
      System.err.println("---------");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
