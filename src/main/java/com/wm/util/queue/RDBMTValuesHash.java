package com.wm.util.queue;

import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.queue.resources.ValuesHashExceptionBundle;
import com.wm.util.queue.resources.ValuesHashNoLockExceptionBundle;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 * RDBMTValuesHash wraps a pool of RDBValuesHash objects so they can be used
 * from several threads. It implements MTValuesHash and keeps per-transaction
 * entry locks.
 */
public class RDBMTValuesHash implements MTValuesHash
{
    
    /* gLockedEntries holds 'Entry' object that have been locked */
    Hashtable   gLockedEntries = new Hashtable(25);
    
    /* key for ValuesHash */
    String gKey;
    
    /* ValuesHash Pool */
    RDBVHPool gPool;
    
    /* state of this ValuesHash, 0 or 1 */
    int gState = ACTIVE;

    
    /**
     * constructor for the RDBMTValuesHash, which create a pool of RDBValuesHash
     * objects upto the maxpool size specified in server watt property
     * <code>watt.repo.rdbvhPool</code>. 
     * @param name String root name of table
     */
    RDBMTValuesHash( String name ) throws ValuesHashException
    {
      this(name, null);
    }
    
    /**
     * constructor for the RDBMTValuesHash, which create a pool of RDBValuesHash
     * objects upto the maxpool size specified in server watt property
     * <code>watt.repo.rdbvhPool</code>. 
     * @param name String root name of table
     * @param key String key
     */
    RDBMTValuesHash( String name, String key ) throws ValuesHashException
    {
        gKey = key;
        try
        {
            // Config.getProperty takes the default first and the property name second, so the pool
            // size is 3 unless watt.repo.rdbvhPool is set. A value that does not parse becomes a
            // ValuesHashException.
            int maxpool = Integer.parseInt(Config.getProperty(
                    "3", 
                    "watt.repo.rdbvhPool"));

            // The pool is created with the same minimum and maximum, so it keeps a fixed number of
            // RDBValuesHash objects for the table name.
            gPool = new RDBVHPool( maxpool, maxpool, 
                    "RDBValuesHash Pool", name );
        }
        catch (Exception e)
        {
             throw new ValuesHashException(e);
        }
    }
        
    /* ************************************************************************
     *
     * Locking Methods 
     *
     ************************************************************************ */
    
    /**
     * Gets the Values specified by key and records a lock entry for it.
     * @param key key of the entry
     * @return the stored Values, or null if there is none
     */
    public Values get( MTTxContext id, String key, int mode, int wait ) throws ValuesHashException
    {
        // The pooled object is held only for the store read and is returned in the finally block,
        // even when get throws.
        RDBVHPooledObj pooledVH = allocPooledRDBVH();
        
        Values ret = null;
        
        try
        {
            ret = pooledVH.getRdbVH().get(key);
        }
        finally
        {        
            releasePooledRDBVH(pooledVH);
        }
        
        if ( ret == null )
        {
            // A missing key records no Entry, so a later put or update for that key goes down the
            // new-entry path.
            return null;
        }        
        
        /* Get the Lock Stamp */
        String lockStamp = ret.getString("VALUELOCK");
        // VALUELOCK is taken out before the caller sees the Values, and is kept on the Entry so
        // that a later put or update can pass it back to the store.
        ret.remove("VALUELOCK");
        
        /* Create entry & Add entry to hashlist of locked entries */
        synchronized ( gLockedEntries )
        {
            // Every successful get records an Entry, even in mode 1. A later get by the same
            // transaction and key replaces it with a fresh lock stamp. The wait argument is not
            // used.
            Entry entry = new Entry(id, key, mode, lockStamp);
            
            gLockedEntries.put(entry.getId(), entry );
        }
                
        return ret;
    }
    
    /**
     * Gets the Values specified by key and records a lock entry for it.
     * @param key key of the entry
     * @return the stored Values, or null if there is none
     */
    public Values get( MTTxContext id, String key ) throws ValuesHashException
    {
        // Mode 1 is the default read mode. Under this mode a later put or update is refused.
        return get( id, key, READ, INDEFINITE );
    }
    
    /**
     * Gets the Values specified by key and records a lock entry for it.
     * @param key key of the entry
     * @return the stored Values, or null if there is none
     */
    public Values get( MTTxContext id, String key, int mode ) throws ValuesHashException
    {
        return get( id, key, mode, INDEFINITE );
    }
    
    
    /* ************************************************************************
     *
     * Update/Remove Methods 
     *
     ************************************************************************ */
    
    
    /**
     * Adds an entry to the ValuesHash.
     * @param key String key of the entry
     * @param value Values to be stored in ValuesHash
     * @return the result of the underlying add
     */
    public boolean add( MTTxContext id, String key, Values value ) throws ValuesHashException
    {
        RDBVHPooledObj pooledVH = allocPooledRDBVH();
        
        try
        {
            return pooledVH.getRdbVH().add(key, value);
        }
        finally
        {        
            releasePooledRDBVH(pooledVH);
        }
    }
    
    
    /**
     * Updates an entry in the ValuesHash with the new value, or adds it if it
     * does not exist yet. The lock entry is released afterwards.
     * @param key key of the entry
     * @param value Values to be stored in ValuesHash
     * @throws ValuesHashException
     */
    public void put( MTTxContext id, String key, Values value ) throws ValuesHashException
    {
        synchronized ( gLockedEntries )
        {                
            // The whole put runs under the gLockedEntries monitor. The nested get and add calls
            // take the same monitor again, which is allowed because Java monitors are reentrant.
            Entry entry = (Entry) gLockedEntries.get( Entry.getId(key, id) );
        
            if ( entry == null )
            {
                /* Check to see if its a new entry */
                Values getVal = get( id, key );
                    
                if ( getVal != null )
                {
                    throw new ValuesHashNoLockException(ValuesHashNoLockExceptionBundle.class,
                            ValuesHashNoLockExceptionBundle.VH_ENTRY_NOT_LOCKED, "");
                }
                
                if ( !add(id, key, value) )
                {
                    throw new ValuesHashException(ValuesHashExceptionBundle.class,
                            ValuesHashExceptionBundle.VH_PUT_FAILED, "");
                }
                
                return;
            }
                                     
            RDBVHPooledObj pooledVH = null;
            
            try
            {
                // Only modes 2 and 3 may write. An Entry left in mode 1 by get or unlockEntry is
                // refused.
                if ( entry.gMode != EXCLUSIVE && entry.gMode != SHARE )
                {
                    throw new ValuesHashNoLockException(ValuesHashNoLockExceptionBundle.class,
                            ValuesHashNoLockExceptionBundle.VH_ENTRY_NOT_LOCKED, "");
                }
                
                try
                {
                    pooledVH = allocPooledRDBVH();
                    
                    pooledVH.getRdbVH().put(key, value, entry.gLockStamp);
                }
                finally
                {   
                    // The Entry is dropped whether or not the store put succeeds, so after a
                    // failed put the transaction must get or lock the key again.
                    gLockedEntries.remove(entry.getId());
                    releasePooledRDBVH(pooledVH);
                }
            }
            catch(ValuesHashException vhe)
            {
                throw vhe;
            }
            catch(Throwable t)
            {
                // Non-ValuesHashException failures are rewrapped with only their message, so the
                // original stack trace is lost.
                throw new ValuesHashException(t.getMessage());                
            }
        }
    }
    
    
    /**
     * Updates an entry in the ValuesHash with the new value, or adds it if it
     * does not exist yet. The lock entry is kept.
     * @param key key of the entry
     * @param value Values to be stored in ValuesHash
     * @throws ValuesHashException
     */
    public void update( MTTxContext id, String key, Values value ) throws ValuesHashException
    {
        synchronized ( gLockedEntries )
        {                
            // This is the same as put, except that the Entry is kept afterwards, so the
            // transaction can write the key again without relocking.
            Entry entry = (Entry) gLockedEntries.get( Entry.getId(key, id) );
        
            if ( entry == null )
            {
                /* Check to see if its a new entry */
                Values getVal = get( id, key );
                    
                if ( getVal != null )
                {
                    throw new ValuesHashNoLockException(ValuesHashNoLockExceptionBundle.class,
                            ValuesHashNoLockExceptionBundle.VH_ENTRY_NOT_LOCKED, "");
                }
                
                if ( !add(id, key, value) )
                {
                    throw new ValuesHashException(ValuesHashExceptionBundle.class,
                            ValuesHashExceptionBundle.VH_PUT_FAILED, "");
                }
                
                return;
            }
                                     
            RDBVHPooledObj pooledVH = null;
            
            try
            {
                if ( entry.gMode != EXCLUSIVE && entry.gMode != SHARE )
                {
                    throw new ValuesHashNoLockException(ValuesHashNoLockExceptionBundle.class,
                            ValuesHashNoLockExceptionBundle.VH_ENTRY_NOT_LOCKED, "");
                }
                
                try
                {
                    pooledVH = allocPooledRDBVH();
                    
                    pooledVH.getRdbVH().put(key, value, entry.gLockStamp);
                    // the write stored a new stamp, which the kept lock entry takes on
                    Values stored = pooledVH.getRdbVH().get(key);
                    if (stored != null)
                        entry.gLockStamp = stored.getString(RDBValuesHash.DEFAULT_LOCK_COLUMN_NAME);
                }
                finally
                {   
                    releasePooledRDBVH(pooledVH);
                }
            }
            catch(ValuesHashException vhe)
            {
                throw vhe;
            }
            catch(Throwable t)
            {
                throw new ValuesHashException(t.getMessage());                
            }
        }
    }
    
    
    /**
     * Removes the entry with the specified key and releases its lock entry.
     * @param key key of the entry
     * @return the result of the underlying remove
     * @throws ValuesHashException
     */
    public boolean remove( MTTxContext id, String key ) throws ValuesHashException
    {
        boolean ret = false;
        
        synchronized ( gLockedEntries )
        {
            // The pooled object is taken while the monitor is held, so remove blocks other lock
            // operations for as long as the pool takes to allocate.
            RDBVHPooledObj pooledVH = allocPooledRDBVH();
            
            try 
            {
                Entry entry = (Entry) gLockedEntries.get( Entry.getId(key, id) );
	
                if ( entry != null )
                {
                    // A held Entry is raised to mode 3 before removing. lockEntry always returns
                    // true, so the exception below is not reached in practice.
                    if ( entry.gMode != EXCLUSIVE )
                    {
                        if (!lockEntry(id, key, EXCLUSIVE, INDEFINITE) )
                        {
                            throw new ValuesHashNoLockException(ValuesHashNoLockExceptionBundle.class,
                                    ValuesHashNoLockExceptionBundle.VH_ENTRY_NOT_LOCKED, "");
                        }
                    }
	            
                    ret = pooledVH.getRdbVH().remove(key, entry.gLockStamp);
                }
                else
                {
                    // With no Entry for this transaction, the store removes the key without
                    // checking any lock stamp.
                    ret = pooledVH.getRdbVH().remove(key);
                }
            }
            catch (Throwable t)
            {
                throw new ValuesHashException( t.getMessage() );
            }
            finally
            {
                // The Entry is cleared even if the remove fails, so the transaction loses its lock
                // on any outcome.
                gLockedEntries.remove(Entry.getId(key, id));
                releasePooledRDBVH(pooledVH);
            }
        }
        return ret;
    }
    
    /* ************************************************************************
     *
     * Get Methods
     *
     ************************************************************************ */
    
    
    /**
     * Returns a boolean indicating if the <code>key</code> is contained in this 
     * ValuesHash.
     * 
     * @param key The key to check
     */
    public boolean containsKey( MTTxContext id, String key ) throws ValuesHashException
    {
        RDBVHPooledObj pooledVH = allocPooledRDBVH();
                
        try 
        {
            Values val = pooledVH.getRdbVH().get(key);
            
            // The lock state is not consulted here, and no Entry is recorded.
            return (val != null);
        }
        finally
        {
            releasePooledRDBVH(pooledVH);
        }
       
    }

    /**
     * Returns an enumeration of keys, one for each object contained in this 
     * values hash.
     * 
     */
    public Enumeration keys( MTTxContext id ) throws ValuesHashException
    {
        RDBVHPooledObj pooledVH = allocPooledRDBVH();
        
        try
        {
            // The enumeration is used after its RDBValuesHash has gone back to the pool, so it
            // must not depend on that object staying exclusive to this caller.
            return pooledVH.getRdbVH().keys();         
        }
        finally
        {
            releasePooledRDBVH(pooledVH);
        }
     
    }
    
    /**
     * Returns an enumeration of elements, one for each object contained in this 
     * values hash.
     * 
     */
    public Enumeration elements( MTTxContext id ) throws ValuesHashException
    {
        RDBVHPooledObj pooledVH = allocPooledRDBVH();
        
        try
        {
            return pooledVH.getRdbVH().elements();         
        }
        finally
        {
            releasePooledRDBVH(pooledVH);
        }
    }
    
    /* ************************************************************************
     *
     * Lock Entry Methods 
     *
     ************************************************************************/ 
    
    
    /**
     * Records a lock entry with the given mode for this transaction. An
     * existing entry gets its mode changed.
     * @param key String key for entry to be locked
     * @param mode lock mode
     * @return always true
     */
    public boolean lockEntry( MTTxContext id, String key, int mode, int wait ) throws ValuesHashException
    {
        /* 
         * Algorithm
         * Check to see if entry exists in hash, if no:
         *  => put entry in hashtable
         * else
         *  => change mode
         */        
        
        synchronized( gLockedEntries )
        {
            Entry entry = (Entry) gLockedEntries.get( Entry.getId(key, id) );
            
            if ( entry != null )
            {
                /* Change mode of it & return true */
                
                entry.gMode = mode;                
            }
            else
            {
                /* Create new Entry */
                entry = new Entry(id, key, mode, null);
                
                // An Entry created here has no lock stamp. Writes made through it pass null to the
                // store put and remove.
                gLockedEntries.put(entry.getId(), entry);
            }
        }       
     
        // Lock requests are never refused or waited on here. The wait argument is ignored.
        return true;
    }
    
    /**
     * Unlocks an entry in the ValuesHash if its locked by the transaction.
     * @param key Key for entry to be unlocked
     */
    public void unlockEntry( MTTxContext id, String key ) throws ValuesHashException
    {
        /* 
         * Algorithm
         * Check to see if entry exists in hash, if yes:
         * 	=> unlockEntry
         * else
         * 	=> return
         */        
        
        synchronized( gLockedEntries )
        {
            Entry entry = (Entry) gLockedEntries.get( Entry.getId(key, id) );
            // Unlocking drops the Entry to mode 1 but keeps it, so its lock stamp survives for a
            // later get to replace.
            if (entry != null)
            	entry.gMode = READ;
        }
       
    }
    
    /**
     * isEntryLocked -- indicates if entry is locked (mode 3) by this transaction
     * @param key String key for entry
     * @return true if this transaction holds the entry in mode 3, false otherwise
    */  
    public boolean isEntryLocked( MTTxContext id, String key ) throws ValuesHashException
    {
        synchronized(gLockedEntries)
        {
            Entry entry = (Entry) gLockedEntries.get( Entry.getId(key, id) );
            
            if ( entry != null && entry.gMode == EXCLUSIVE )
            {
                return true;
            }
            
            return false;
        }
    }
    
    public boolean isValuesHashLocked( MTTxContext id ) throws ValuesHashException
    {
        // Whole-hash locking is a no-op: it always reports unlocked and refuses locks.
        return false;        
    }
    
    public boolean lockValuesHash( MTTxContext id ) throws ValuesHashException
    {
        return false;        
    }
    
    public void unlockValuesHash( MTTxContext id ) throws ValuesHashException
    {
        return;
    }
    
    /**
     * Sets the state of this ValuesHash. Only the states 0 and 1 are accepted,
     * other values are ignored.
     * @param state
     * @throws ValuesHashException
     */
    public void setValuesHashState( MTTxContext id, int state ) throws ValuesHashException
    {
        // Any state other than 0 or 1 is silently ignored, so gState always stays 0 or 1.
        if (state == ACTIVE || state == DELETED){
            gState = state;
        }
    }
    
    public int getValuesHashState( MTTxContext id ) throws ValuesHashException
    {
        return gState;
    }
    
    public String getKey(MTTxContext id) {
        if (gKey == null){
            // With no key given at construction, the name falls back to the pooled store's
            // toString. If no pooled object can be allocated, null is returned.
            RDBVHPooledObj pooledVH = null;
            
            try {
                pooledVH = allocPooledRDBVH();
            } catch (ValuesHashException vhe){
                return null;
            }
            
            try { return pooledVH.getRdbVH().toString(); }
            finally {
                try {
                    releasePooledRDBVH(pooledVH);
                }
                catch (Exception e)
                {
                    // A release failure here becomes an unchecked exception because getKey
                    // declares no checked exceptions.
                    throw new RuntimeException("Failed to release pooled RDBValuesHash object");
                }
            }
        }else{
            return gKey;
        }
    }
    
    /* ************************************************************************
     *
     * Utility Methods
     *
     ************************************************************************ */
    
    /**
     * Alloctes a pooled object from a pool
     * @return RDBVHPooledObj object
     * @throws ValuesHashException
     */
    RDBVHPooledObj allocPooledRDBVH() throws ValuesHashException
    {
        RDBVHPooledObj pooledStore = null;
        
        pooledStore = (RDBVHPooledObj) gPool.allocate();
        
        // RDBVHPooledObj keeps a null store when createStore failed, so that case is reported the
        // same as an empty pool.
        if ( pooledStore == null || pooledStore.getRdbVH() == null )
        {
            // a broken object is dropped, not returned, so the pool makes a new one
            if ( pooledStore != null ) pooledStore.poolRelease();
            throw new ValuesHashException(ValuesHashExceptionBundle.class,
                    ValuesHashExceptionBundle.VH_COULDNOT_OBTAIN_POOLCON, "");
        }
        
        return pooledStore;
    }
    /**
     * Releases a pooled object to the specified pool
     * @param obj PoolObject 
     * @throws ValuesHashException
     */
    void releasePooledRDBVH(RDBVHPooledObj obj) throws ValuesHashException
    {
        try
        {
            if ( obj != null )
            {
                // A null obj is accepted so that finally blocks can release a pooled object that
                // was never allocated.
                obj.poolReturn();
            }
        }
        catch ( Exception e )
        {
            throw new ValuesHashException(e);
        }
    }
      
}
