package com.wm.util.pool;

/**
 * Bounds how many MeteredThreads run at once: begin() waits while the maximum are running,
 * end() lets the next one in, and completeAll() waits until none is running.
 */
public class MeteredThreadGroup
{
  int max;
  int running;

  public MeteredThreadGroup(int maxConcurrent)
  {
    this.max = maxConcurrent;
  }

  public synchronized void begin()
  {
    // A max of zero or less blocks every caller until interrupted.
    while (running >= max) {
      try {
        wait();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        // An interrupted caller returns without being counted, so it must not call end().
        return;
      }
    }
    running++;
  }

  public synchronized void end()
  {
    // Call once per counted begin(); notifyAll wakes both begin and completeAll waiters.
    running--;
    notifyAll();
  }

  public synchronized void completeAll()
  {
    while (running > 0) {
      try {
        wait();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }
}
