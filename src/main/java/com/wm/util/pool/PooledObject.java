package com.wm.util.pool;

public abstract class PooledObject {
    /**
     * Volatile, because these fields are read and written outside the pool's locks by different
     * threads.
     */
    volatile ObjectPool oPool;
    volatile boolean oUsed;

    public PooledObject(ObjectPool pool) {
        oPool = pool;
        oUsed = false;
    }

    /**
     * called prior to allocation to initialize current state.
     */
    public abstract void poolInit();

    /**
     * called prior to de-allocation to save state etc.
     */
    public abstract void poolFree();

    /**
     * Return object back to pool. If this object has been allocated,
     * then it can be re-used. If it wasn't, nothing happens.
     */
    public void poolReturn() {
        // Only an allocated object is re-added. release(o) clears oUsed, so a second call does
        // nothing.
        if(this.oUsed)
            oPool.release(this);
    }

    /**
     * Return the object back to its pool, or release it entirely.
     *
     * @param reAdd whether to re-add to pool
     */
    public void poolReturn(boolean reAdd) {
        if(reAdd)
            poolReturn();
        else
            poolRelease();
    }

    /**
     * Fully release the object. This will destroy the objects associated
     * with the pool element.
     */
    public void poolRelease() {
        // This acts only on an allocated object. Clearing oPool and oUsed makes later returns do
        // nothing, and release() counts a drop.
        if(this.oUsed) {
            poolFree();
            oPool.release();
            this.oPool = null;
            this.oUsed = false;
        }
    }

    protected void finalize() throws Throwable {
        // An allocated object that was never returned is released when it is collected.
        this.poolRelease();
        super.finalize();
    }
}
