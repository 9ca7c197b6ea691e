/*
 * Starts "iterations" MeteredThreadTest threads that share one group capped at "max concurrent",
 * then blocks in completeAll and reports progress on standard error.
 */
package com.wm.util.pool;

class MeteredTest extends TestMenuEntry
{
  static String name = "Metered Threads";
  static String[] inputs = new String[] { "max concurrent",
                                          "iterations"};

  public MeteredTest()
  {
    super(name, inputs);
  }

  public void main(String[] args)
  {
    // Non-numeric arguments throw NumberFormatException.
    int max = Integer.parseInt(args[0]);
    int count = Integer.parseInt(args[1]);

    MeteredThreadGroup mtg = new MeteredThreadGroup(max);
    for(int i=0; i<count; i++)
      new MeteredThreadTest(mtg).start();
    System.err.println(""+count+" spawned. Waiting for all to complete.");
    mtg.completeAll();
    System.err.println("All "+count+" completed!");
  }
}
