package com.wm.util.pool;

public class MeteredThread extends Thread
{
  MeteredThreadGroup mtg;
  
  /**
   * Constructs a <code>MeteredThread</code>, with
   * the mtg property set to the argument, and with default properties
   * otherwise.
   * 
   * @param mtg for thread
   */
  public MeteredThread(MeteredThreadGroup mtg)
  {
    this.mtg = mtg;
  }
  
  public void run()
  {
    // end() runs in finally, so every begin() is paired with an end() even when meteredRun throws.
    mtg.begin();
    try {
      meteredRun();
    } finally {
      mtg.end();
    }
  }
  
  public void meteredRun() { }

}
