package com.wm.util.queue;

import com.wm.util.pool.ObjectPool;
import com.wm.util.pool.PooledObject;

/**
 * RDBVHPool implements an object pool for the RDBValuesHash class that can
 * be used to keep existing connections for RDBValuesHash.
 * 
 * @see com.wm.util.pool.ObjectPool
 */
class RDBVHPool extends ObjectPool {
    
    String gTableName;
    
    public RDBVHPool(int minSize, int maxSize, String tname, String tableName) {
        // The final true is passed on unchanged to ObjectPool. Every pooled object targets the one
        // table name given here.
        super(minSize, maxSize, tname, true);
        gTableName = tableName;        
    }
    
    public PooledObject createObject() {
        // Each new pooled object opens its own RDBValuesHash on gTableName.
        return new RDBVHPooledObj(this, gTableName);
    }
}
