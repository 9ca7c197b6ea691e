package com.wm.util.queue;

/**
 * Transaction owner is the thread that created the context, so it matches only contexts that
 * return the same Thread.
 */
public class MTLocalTxContext implements MTTxContext 
{

    private  Thread      _owner = null;
    
    
    /**
     * default constructor, initialize tx ownership on current thread.
     */
    public MTLocalTxContext()
    {
        _owner = Thread.currentThread();
    }

    public  boolean equals(MTTxContext ctx)
    {
        boolean   rc = false;
        
        // The argument's getObject is compared by reference, so a different context type
        // never matches.
        if (_owner != null)
            rc = (_owner == ctx.getObject());
        
        return rc;
        
    }//end equals
    
    public  Object getObject()
    {
        return _owner;
    }
    
    public  String toString()
    {
        if (_owner != null)
            return (new Integer(_owner.hashCode())).toString();
        else
            return "null";
    }//end toString
 
}
