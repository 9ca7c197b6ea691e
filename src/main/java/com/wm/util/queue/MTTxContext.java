package com.wm.util.queue;

/*************************************************************************************
The MTTxContext object represents ownership of a ValuesHash Transaction.   It is necessary 
because we have to be able to accept ValuesHash transactions from Threads and Remote 
Invocations.   

Transaction Ownership for local users is represented by the java Thread upon which a
request is made.   If a Thread already owns an uncommitted transaction then the
get will return false indicating that a commit or rollback is necessary.   A 
remote owner is
determined by the client id assigned by the target ValuesHash.
**************************************************************************************/
public interface MTTxContext 
{
    /**
     * equals is how we determine tx ownership for blocked requests.  It is the sole determinant in telling 
     * us "who" owns the outstanding transaction held for a particular ValuesHash
     * @param ctx MTTxContext to compare with
     * @return true if this MTTxContext matches the passed context. 
     */
    public boolean equals(MTTxContext ctx);
    
    /**
     * Returns the value that identifies the owner; each implementation returns its own type.
     */
    public Object    getObject();
    
    public String    toString();
}
