package com.wm.util.queue;

import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.pool.PooledObject;

/**
 * RDBVHPooledObj is a pooled object holding an RDBValuesHash.  
 * 
 * @see com.wm.util.pool.PooledObject
 * @see com.wm.util.queue.RDBVHPool
 */
class RDBVHPooledObj extends PooledObject
{

	private RDBValuesHash gRdb;

    /**
     * Creates a RDBVHPooledObj object
     * @param pool A RDBVHPool object
     * @param tableName Name of the table in the database
     * @see com.wm.util.queue.RDBVHPool
     */
    public RDBVHPooledObj(RDBVHPool pool, String tableName)
    {
        super(pool);
        createRdbVH(tableName);
    }

    /**
     * Create RDBValuesHash in this pooled object
     * @param tableName 
     */
    private void createRdbVH(String tableName)
    {
        try
        {
        	// A failure is logged and leaves gRdb null instead of throwing, so the pool can still
        	// create the object. allocPooledRDBVH then rejects it.
        	gRdb = RDBValuesHash.createStore(tableName);
        }
        catch(Exception e)
        {
            JournalLogger.log(9998, Debug2.FAC_VALHSH, e);
            
            gRdb = null;
        }
    }

    /**
     * 
     * @return RDBValuesHash object
     */
    public RDBValuesHash getRdbVH() 
    {
        return gRdb;
    }

	/**
	 * Initializes the pooled object.
	 */
	public void poolInit() 
	{    
    }
	
    /**
	 * Frees the pooled object.
     */
    public void poolFree() 
    {
        try
        {
        	// gRdb may be null after a failed create. The resulting exception is caught and logged
        	// like any close failure.
        	gRdb.close();
        }
        catch(Exception e)
        {
            JournalLogger.log(9998, Debug2.FAC_VALHSH, e);
        }
    }      
}
