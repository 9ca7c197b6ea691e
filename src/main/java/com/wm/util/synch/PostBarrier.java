package com.wm.util.synch;

/**
 * A barrier that lets waiters through once it has been posted a number of times; after the
 * given number of waiters have passed, it closes again.
 */
public class PostBarrier
{
    private final int posts;
    private final int waiters;
    private int posted;
    private int passed;

    public PostBarrier(int posts, int waiters)
    {
        this.posts = posts;
        this.waiters = waiters;
    }

    public synchronized void barrierPost()
    {
        posted++;
        notifyAll();
    }

    public synchronized void barrierWait()
    {
        while (posted < posts)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                // An interrupted waiter leaves without counting as passed.
                return;
            }
        }
        if (++passed >= waiters)
        {
            // Subtracting rather than zeroing keeps extra posts for the next round: with posts 2
            // and posted 3, 1 remains.
            posted -= posts;
            passed = 0;
        }
    }
}
