package com.wm.util.queue;

import java.net.InetAddress;

public class MTStringTxContext implements MTTxContext 
{

    
    /**
     * Each owner is the host address followed by the current time plus a static counter; both
     * are read under the class lock.
     */
    private  String gOwner = gPrefix + nextCount();
    
    private static synchronized String nextCount()
    {
        return Long.toString(System.currentTimeMillis() + (++gCount));
    }//end nextCount
    static  long    gCount = 0;
    static  String  gPrefix;
    
    static
    {
        try
        {
            gPrefix = InetAddress.getLocalHost().getHostAddress();
        }
        catch (Exception e)
        {
            // If the local host cannot be resolved, the start time is used as the prefix.
            gPrefix = Long.toString(System.currentTimeMillis());    
        }//end catch
        
    }//end static
    

    public  boolean equals(MTTxContext ctx)
    {
        // Compares with the other context's toString, ignoring case.
        return (gOwner.equalsIgnoreCase(ctx.toString()));
        
    }//end equals
    
    public  Object getObject()
    {
        return gOwner;
    }//end getObject
    
    public  String toString()
    {
        return gOwner;
    }//end toString
 
}
