package com.wm.util.pool;

import java.util.Random;

/**
 * This is a <i>stress</i> test for the <tt>ThreadPool</tt> of
 * <tt>PooledThread</tt> instances.  Each task sleeps for a random
 * time.  It exercises the ThreadPool's allocation and deallocation
 * sequences by <i>interrupting</i> 2 PooledThreads before they
 * return to the pool.
 */
class ptt implements Runnable {

    /**
     * Static counter: ids are unique across instances, but nextInt locks only on the instance, not
     * the class.
     */
    static int next=0;

    synchronized int nextInt()
    {
        return next++;
    }

    static Random r = new Random();

    long sleep=500+(long)(r.nextFloat()*2000);
    int id=nextInt();

    public void run() 
    {
        System.err.println("running: " + toString());
        // Task 2 interrupts itself, so its sleep throws at once.
        if(id==2)
            Thread.currentThread().interrupt();
        try
        {
            Thread.currentThread().sleep(sleep);
        }
        catch (InterruptedException x)
        {
            x.printStackTrace();
        }
        // Task 4 leaves its thread interrupted, so the pooled thread is marked done and released.
        if(id==4)
            Thread.currentThread().interrupt();
        System.err.println("done:    " + toString());
    }

    public String toString()
    {
        return "id="+id+" thr="+Thread.currentThread();
    }
}
