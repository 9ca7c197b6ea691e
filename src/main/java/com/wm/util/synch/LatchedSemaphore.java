package com.wm.util.synch;

/**
 * A latch that stays open once posted, until it is reset. Waiters block while it is closed.
 */
public class LatchedSemaphore
{
    private boolean signaled;

    public LatchedSemaphore(boolean signaled)
    {
        this.signaled = signaled;
    }

    public synchronized void semPost()
    {
        signaled = true;
        notifyAll();
    }

    public synchronized void semReset()
    {
        signaled = false;
    }

    public synchronized boolean isSignaled()
    {
        return signaled;
    }

    public synchronized void semWait() throws InterruptedException
    {
        // Looping guards against wakeups that come before a post.
        while (!signaled)
            wait();
    }

    /** Waits until posted or until ms milliseconds have passed. */
    public synchronized void semWait(int ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        long left = ms;
        // A ms of zero or less returns at once without waiting.
        while (!signaled && left > 0)
        {
            wait(left);
            // Recomputed after each wake so that early wakeups don't stretch the total wait.
            left = end - System.currentTimeMillis();
        }
    }

    /** Waits until posted, then closes the latch again, so that one waiter passes. */
    public synchronized void semWaitReset() throws InterruptedException
    {
        while (!signaled)
            wait();
        // All waiters wake on a post, but the first to take the lock closes the latch and the rest
        // wait again.
        signaled = false;
    }
}
