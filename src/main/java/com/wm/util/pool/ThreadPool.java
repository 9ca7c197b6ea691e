package com.wm.util.pool;

/**
 * thread pool manager.<p>
 *
 * this class permits threads to be allocated, reused & released in a pool<p>
 *
 * <b>SECURITY NOTE:</b>
 * to create the pooled threads through other means (for instance under
 * a different SecurityManager), subclass PooledThread and override its
 * newThread method.
 *
 * @see PooledThread
 * @see ObjectPool
 * @see Thread
 */
public class ThreadPool extends ObjectPool {

    /**
     * Shared by every pool, so thread-name suffixes keep rising across pools; the increment is not
     * synchronized.
     */
    private static int _nthreads=0;

    /**
     * create a thread pool with the default name "Thread Pool".<p>
     * <p>
     * @param minSize the minimum number of objects to pool
     * @param maxSize the maximum number of objects to pool (can be gated)
     */
    public ThreadPool(int minSize, int maxSize)
    {
        this(minSize, maxSize, "Thread Pool");
    }

    /**
     * create a thread pool with the given name.<p>
     * <p>
     * @param minSize the minimum number of objects to pool
     * @param maxSize the maximum number of objects to pool (can be gated)
     * @param tname the pool name, also used to name the pooled threads
     */
    public ThreadPool(int minSize, int maxSize, String tname)
    {
        super(minSize,maxSize,tname);
    }

    public ThreadPool(int minSize, int maxSize, String tname, boolean delayFill)
    {
        super(minSize,maxSize,tname,delayFill);
    }

    /**
     * allocate a pooled thread from this pool.
     *
     * @returns a pooled thread object for running targets
     */
    public PooledThread getThread()
    {
        return (PooledThread) allocate();
    }
    public PooledThread getThread(long time)
    {
        return (PooledThread) allocate(time);
    }

    /**
     * create an object (override this in your subclass to provide your objects
     * or override allocate of your subclass to use a different sub-pool).<p>
     *
     * @return your object instance
     */
    public PooledObject createObject() 
    {
        _nthreads++;
        // With the pool name "Thread Pool" and the third thread created, the name is "Thread
        // Pool3".
        return new PooledThread(this, getPoolName() + Integer.toString(_nthreads));
    }
}
