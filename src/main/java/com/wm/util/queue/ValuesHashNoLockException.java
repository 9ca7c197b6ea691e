/*
 * Signals that a write or remove reached an entry for which the caller's transaction held no
 * usable lock; RDBMTValuesHash throws it from put, update and remove, and callers can catch it
 * apart from other ValuesHashException failures.
 */
package com.wm.util.queue;

public class ValuesHashNoLockException extends ValuesHashException
{
    Exception ex;
    
    public ValuesHashNoLockException( String msg )
    {
        super(msg);
    }
    
    public ValuesHashNoLockException( Exception ex )
    {
        super(ex.toString());
        this.ex = ex;                        
    }
    
    public ValuesHashNoLockException( Class bundleClass, String bundleKey, String sourceId, String parameter )
    {
        super(bundleClass, bundleKey, sourceId, parameter); 
    }
    
    public ValuesHashNoLockException( Class bundleClass, String bundleKey, String sourceId )
    {
        super(bundleClass, bundleKey, sourceId);
    }
    
    public ValuesHashNoLockException( Class bundleClass, String bundleKey, String sourceId, Object[] subs)
    {
        super(bundleClass, bundleKey, sourceId, subs);
    }
    
    /**
     * Returns the field set only by the Exception constructor; every other constructor leaves it
     * null.
     */
    public Exception getTrappedException()
    {
        return ex;
    }
}
