package com.wm.util.pool;

import com.wm.util.BasisRuntimeException;

/**
 * Generic basic Object pool class. Extend this class to create a specific
 * object pool. This class provides basic pooling support (object allocation,
 * release, draw statistics, etc.)
 *
 */
public abstract class ObjectPool
{
    public long miss = 0;               // times object pool was depleted
    public long draw = 0;               // number of objects drawn from pool
    public long create = 0;             // number of objects created for pool
    public long drop = 0;               // number of objects destroy from pool

    private int minPool = 10;           // min pool size
    private int maxPool = 100;          // max pool size
    private int inUse = 0;              // number of pool objects used by app
    private String pname;               // name of pool
    private PooledObject pool[];        // pool list of objects
    /**
     * pool[0, poolIdx) holds the idle objects as a stack. pop and push work at poolIdx.
     */
    private int poolIdx;                // index in to pool [0->poolIdx)
    protected Object poolSync;          // sync object, pool is empty
    private Object idleSync;            // sync object, pool is idle

    public String toString()
    {
        return "{pool min=" +minPool+ " max=" +maxPool+
             " size=" +count()+ " inUse=" +used()+
             " miss=" +miss+ " draw=" +draw+ " drop=" +drop+ " create=" +create+ "}";
    }

    /**
     * Construct an object pool.
     */
    public ObjectPool(int minPool, int maxPool)
    {
        this(minPool, maxPool, "Object Pool", false);
    }

    /**
     * Construct an object pool.
     */
    public ObjectPool(int minPool, int maxPool, String pname)
    {
        this(minPool, maxPool, pname, false);
    }

    /**
     * Construct an object pool.
     */
    public ObjectPool(int minPool, int maxPool, String pname, boolean delayFill)
    {
        setBounds(minPool, maxPool);
        this.pname = pname;
        // The array starts at minPool slots and grows in push. With minPool 0 it starts empty.
        pool = new PooledObject[minPool];
        poolSync = new Object();
        idleSync = new Object();
        if (!delayFill) {
            initPool();
        }
    }

    public void setBounds(int minPool, int maxPool) {
        // maxPool 0 means unbounded, and only then may min exceed max. For example, (5, 0) is
        // accepted and (5, 3) throws.
        if (minPool < 0 ||
            maxPool < 0 ||
            (minPool > maxPool && maxPool > 0)) {
            throw new BasisRuntimeException(
              "BAC.0009.0031", new String[] {"min-max:" + minPool + ":" + maxPool});
        }

        this.minPool = minPool;
        this.maxPool = maxPool;
    }

    public int getMaxSize() {
        return maxPool;
    }

    public int getMinSize() {
        return minPool;
    }

    public void initPool() {
        for (int i = 0; i < minPool; i++) {
            addObject();
        }
    }
    /**
     * release all objects associated with this pool
     */
    public void releaseAll() {
        waitIdle();
        synchronized (poolSync) {
            while (!empty()) {
                PooledObject o = pop();
                o.poolFree();
            }
        }
    }

    /**
    this method returns number of times draw was called on this pool.
    */
    public long getDraws() {
        return draw;
    }


    /**
     * miss this returns the numbers of times pool missed when users try to
     * draw from it.
     */
    public long getMisses() {
        return miss;
    }


    /**
     * Returns number of pool objects in use
     */
    public final int used() {
        return inUse;
    }

    /**
     * Returns number of objects included by pool
     */
    public final int count() {
        // This is the array capacity, not the idle count, so available() can count empty slots.
        return pool.length;
    }

    /**
     * Returns number of objects available in pool
     */
    public final int available() {
        return count() - used();
    }

    /**
     * Returns maximum number of allocations available from pool
     */
    public final int allocatable() {
        int ret = getMaxSize() - used();
        return ret < 0 ? 0 : ret;
    }

    /**
     * Objects are added when none is idle and the pool is under its maximum (or unbounded), or
     * when the total is below the minimum. They are added minPool at a time (1 if minPool is 0),
     * capped by the room left. For example, with min 10, max 25, 20 in use and none idle, 5 are
     * added.
     */
    private boolean fillPool() {
        int avail = poolIdx;
        int size = avail + used();
        if (!(avail != 0 || (size >= maxPool && maxPool != 0)) ||
                size < minPool) {
            int inc = minPool == 0 ? 1 : minPool;
            int add = maxPool == 0 ? inc : Math.min(maxPool - size, inc);
            if (add == 0) {
                return false;
            }
            for (int nAdd = 0; nAdd < add; nAdd++) {
                addObject();
            }
            return true;
        } else{
            return false;
        }
    }

    public String getPoolName() {
        return pname;
    }

    /**
     * Constructing the pooled object create implementation.
     */
    public abstract PooledObject createObject();

    /**
     * Allocate pooled object, blocking if necessary.
     */
    public PooledObject allocate() {
        return allocate(true, 0);
    }

    /**
     * Allocate pooled object, blocking if necessary.
     * In negative time then return is always with null or 
     * with actual pooled object regardless of remaining time 
     * and pool max size when object can't be allocated.
     * In positive time case it may block up to specified time limit.
     * If 0 then it will always block indefinitely until pooled object
     * is returned to the pool.
     */
    public PooledObject allocate(long time) { 
	return allocate(true, time);
    }

    /**
     * Allocate pooled object. Blocking determines whether or not wait for
     * pooled object if they are in use.
     */
    public PooledObject allocate(boolean blocking){
        return allocate(blocking, 0);
    }

    /**
     * Allocate pooled object. Blocking determines whether or not wait for
     * pooled object if they are in use.
     * In negative time then return is always with null or 
     * with actual pooled object regardless of remaining time 
     * and pool max size when object can't be allocated.
     * In positive time case it may block up to specified time limit.
     * If 0 then it will always block indefinitely until pooled object
     * is returned to the pool.
     */
    public PooledObject allocate(boolean blocking, long time) {
        PooledObject o;
	long waitTime = time;
	long start = System.currentTimeMillis();
        synchronized (poolSync) {
            draw++;
            // Loop because another thread may take the object a notify freed, and a wait can also
            // end spuriously.
            while (empty()) {
                if (fillPool()) {
                    continue;
                } else if (!blocking) {
                    return null;
                } else {
                    miss++;

		    // null regardless of available 
		    if (time < 0){
			// A negative time gives up after one fill attempt, counting a miss.
			return null;
		    } else if (time > 0){
			try {
			    poolSync.wait(waitTime);
			} catch (InterruptedException ignore) {
			}
			// The remaining time is measured from the call start. For example, with 500 ms
			// requested and 300 ms elapsed, 200 ms remain.
			waitTime = time - (System.currentTimeMillis() - start);
			if (waitTime <=0){
			    return null;
			}
		    } else {
			try {
			    poolSync.wait();
			} catch (InterruptedException ignore) {
			}
		    }
                }
            }
            inUse++;
            o = pop();
        }
        // poolInit runs outside the lock, so a slow init does not block other allocations.
        o.poolInit();
        o.oUsed = true;
        return o;
    }

    /**
     * Wait for all outstanding objects to be returned to the pool.
     * Caller must have already guaranteed that no thread will call
     * allocate() on this pool until this method completes.
     */
    public void waitIdle() {

        // we can assume that no thread will call allocate() (i.e., setting
        // inUse to something non-zero) since we call this during cleanup,
        // so we can do this straight-forward wait() loop safely.
        synchronized (idleSync) {
            // release notifies idleSync when the in-use count reaches 0.
            while (used() > 0) {
                try {
                    idleSync.wait();
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    /**
     * Release method for when release is determined to not be needed.
     * Assumes that caller knows what it is doing. Should typically be
     * called only from the PooledObject class.
     */
    protected void release() {
        synchronized (poolSync) {
            drop++;
            // The released object is not re-added. Instead, the pool is refilled if idle objects
            // fall below the minimum.
            if (poolIdx < minPool) {
                fillPool();
            }
            inUse--;
            synchronized (idleSync) {
                if (used() == 0) {
                    idleSync.notify();
                }
            }
            poolSync.notify();
        }
    }

    /**
     * Normal release method. Re-add object to pool.
     */
    protected void release(PooledObject o) {
        // A second return of the same object throws. The flag is cleared before taking the lock.
        if (!o.oUsed) {
            throw new BasisRuntimeException("BAC.0001.0048");
        }
        o.oUsed = false;

        synchronized (poolSync) {
            push(o);
            inUse--;
            synchronized (idleSync) {
                if (used() == 0) {
                    idleSync.notify();
                }
            }
            poolSync.notify();
        }
    }

    protected void finalize() {
        releaseAll();
    }

    private final void push(PooledObject o) {
        if (poolIdx >= pool.length) {
            // Grow by minPool slots (1 if minPool is 0), capped at maxPool unless the pool is
            // unbounded.
            int inc = minPool == 0 ? 1 : minPool;
            int newlen = maxPool == 0 ? pool.length + inc :
                                         Math.min(pool.length + inc, maxPool);
            if (newlen != pool.length) {
                PooledObject newpool[] = new PooledObject[newlen];
                System.arraycopy(pool, 0, newpool, 0, pool.length);
                pool = newpool;
            }
        }
        // At the maximum with no free slot, the object is handed to poolRelease instead of being
        // stored.
        if (poolIdx >= pool.length) {
            poolIdx = pool.length;
            o.poolRelease();
            o = null;
        } else {
            pool[poolIdx++] = o;
        }
    }

    protected PooledObject pop() {
        // The caller must hold poolSync and know the stack is not empty.
        return pool[--poolIdx];
    }

    private final void addObject() {
        push(createObject());
        create++;
    }

    protected boolean empty() {
        return poolIdx == 0;
    }
}
