package com.wm.util.queue;

import com.wm.util.Values;

import java.util.Enumeration;

public interface MTValuesHash
{
    
    /**
     * Lock types for get and lockEntry.
     */
    public static final int    READ = 1;
    public static final int    SHARE = 2;
    public static final int    EXCLUSIVE = 3;
    
    /**
     * Timeout value meaning wait without limit.
     */
    public static final int    INDEFINITE = -1;
    
    /**
     * Store states for setValuesHashState and getValuesHashState.
     */
    public static final int DELETED = 0;
	public static final int ACTIVE = 1;
    
/**
 * retrieve a Values object for key.     
 *  
 */
    public Values get(MTTxContext ctx,String key,int lockType, int timeout)
        throws ValuesHashException;

/**
 * The key is fetched within the given transaction context.
 */
public Values get(MTTxContext ctx,String name) 
        throws ValuesHashException;

  /**
   * Timeout is in milliseconds, with INDEFINITE meaning no limit.
   */
  public Values get(MTTxContext ctx,String name,int timeout) 
        throws ValuesHashException;
 
/**
 * add a new pair to the hash if the key does not already exist
  */
    public boolean add(MTTxContext ctx, String key, Values value) 
        throws ValuesHashException;  
 
/**
 * Put a new pair in the hash set. If it already exists, replace it.    
 */
    public void put(MTTxContext ctx,String key,Values value)
        throws ValuesHashException;
    

/**
 * Update a pair in the hash set. The key must exist in the hash. 
 * If the primitive keys do not exist then new keys will be created.
 * If the primitives exists their corresponding column will be updated.
 */
    public void update(MTTxContext ctx,String key,Values value)
        throws ValuesHashException;    

/**
 ** remove a pair from the hash   
    */
    public boolean remove(MTTxContext ctx, String key) 
        throws ValuesHashException;

/**
  check if the key exists in the ValuesHash 
**/
	public boolean containsKey(MTTxContext ctx, String key) 
			throws ValuesHashException;

/**
 * return an enumeration of the keys currently in this hash
 *
 */
    public Enumeration keys(MTTxContext ctx)
        throws ValuesHashException;

  /**
   * return an enumeration of the values currently in this hash
   */
  public Enumeration elements(MTTxContext ctx) 
        throws ValuesHashException;

  /**

   Attempt to lock the entry with given key.   

   @param ctx transaction context within which the lock should be performed
   @param key the key for the entry to lock
   @param lockType the kind of lock to acquire
   @param timeout the number of milliseconds to wait to acquire the lock.
   @return true if the lock was acquired.   Exception if one occurs

  */
    public boolean lockEntry(MTTxContext ctx,String key, int lockType, int timeout) 
        throws ValuesHashException;

  
    /**
    Unlock the ValuesHash entry with the given key
    @param ctx transaction context within which the unlock should be performed
    @param key the key of the  entry to unlock      
    */
    public void unlockEntry(MTTxContext ctx, String key)
        throws ValuesHashException;


  /***
   * if there is an outstanding transaction, return 
   * the key of the MTValuesHash that owns it, otherwise it will return an empty String
   * @param ctx MTTxContext
   */
   public String  getKey(MTTxContext ctx);

  /***
   * Returns true if a transaction has locked this entry.
   * @param ctx MTTxContext
   * @param key key of the affected ValuesHash entry
   */
    public boolean isEntryLocked(MTTxContext ctx, String key)
        throws ValuesHashException;

  /***   
   * Returns true if a transaction has locked this ValuesHash.   
   * @param ctx MTTxContext
   */
    public boolean isValuesHashLocked(MTTxContext ctx)
        throws ValuesHashException;


    /**
       lock the entire ValuesHash for an operation that requires full exclusivity.   
      An implementation of this interface must treat the it's ValuesHash table store as a Resource object        
      and prevent other MTTxContext(s) from accessing any of it's members.                                         
      @param ctx MTTxContext
    */

    public boolean lockValuesHash(MTTxContext ctx)
        throws ValuesHashException;

  /**
       release lock on ValuesHash   

    */
    public void unlockValuesHash(MTTxContext ctx)
        throws ValuesHashException;
	
	/**
	 * Sets the store state to DELETED or ACTIVE.
	 */
	public void setValuesHashState(MTTxContext ctx, int state)
			throws ValuesHashException;

	public int getValuesHashState(MTTxContext ctx)
			throws ValuesHashException;
}
