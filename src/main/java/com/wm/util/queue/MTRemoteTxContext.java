package com.wm.util.queue;

/**
 * Transaction owner is a numeric client id, and contexts with the same id are equal.
 */
public class MTRemoteTxContext implements MTTxContext 
{

    
    private  long      _owner = 0;

    /**
     * constructor (owner has to be associated with our transaction)
     */
    public MTRemoteTxContext(long owner)
    {
        _owner = owner;
    }

    
    public  boolean equals(MTTxContext ctx)
    {
        boolean rc = false;
        
        // Only a context whose getObject returns a Long can be equal.
        Object id =  ctx.getObject();
        if (id instanceof Long)
            rc = (_owner == ((Long)id).longValue());
           
        return rc;
    }//end equals
    
    public  Object getObject()
    {
        return new Long(_owner);
    }//end getObject
    
    public  String toString()
    {
        return (new Long(_owner)).toString();
    }

 
}
