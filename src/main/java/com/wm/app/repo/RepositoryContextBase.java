package com.wm.app.repo;

import com.wm.util.Values;

import java.util.Enumeration;

/**
 * This class is used to implement a set of key value mappings. It is the base
 * class which handles object locking and unlocking operations.
 * 
 */
public abstract class RepositoryContextBase {

    /**
     * Object read lock
     */
    public static final int READ = 1;

    /**
     * Object shared lock
     */
    public static final int SHARE = 2;

    /**
     * Object exclusive lock
     */
    public static final int EXCLUSIVE = 3;

    /**
     * Lock object indefinitely
     */
    public static final int INDEFINITE = -1;

    /**
     * Context and everything in it has been deleted
     */
    public static final int DELETED = 0;

    /**
     * Holds no state; locking and storage are left to subclasses.
     */
    public RepositoryContextBase() {
    }

    /**
     * Get the Values mapped to the specified key. It is possible to obtained a READ lock on the
     * object or a SHARED or an EXCLUSIVE lock. A lock is maintained on the object until
     * the unlockEntry() method is invoked.
     * 
     * @param key String object that specifies the key.
     * @param lockType int value that indicates how to lock the object. 
     * @param timeout int value (in milliseconds) that specifies how long to wait for the lock. Specify
     * INDEFINITE if one should wait forever for the object to be locked. 
     * @return  the value to which the key is mapped in this hashtable; null if the key is not mapped to 
     * any value in this hashtable.
     * @see Values
     */
    public abstract Values get(String key, int lockType, int timeout)
        throws RepositoryException;

    /**
     * Get the Value mapped to the specified key. The object is read locked, waiting
     * indefinitely for the lock.
     * 
     * @param key String object that specifies the key.
     * @return  the value to which the key is mapped in this hashtable; null if the key is not mapped to 
     * any value in this hashtable.
     * @see Values
     */
    public Values get(String key)
        throws RepositoryException {
        // The convenience overloads all pass INDEFINITE, so they can block forever when the entry
        // is held by another caller.
        return get(key, READ, INDEFINITE);
    }

    /**
     * Get the Value mapped to the specified key. The object is locked using the lockType,
     * waiting indefinitely for the lock.
     * 
     * @param key String object that specifies the key.
     * @param lockType int value that indicates how to lock the object. 
     * @return  the value to which the key is mapped in this hashtable; null if the key is not mapped to 
     * any value in this hashtable.
     * @see Values
     */
    public Values get(String key, int lockType)
        throws RepositoryException {
        // Subclasses override only the three-argument get; both shorter overloads route through it
        // and so share its locking rules.
        return get(key, lockType, INDEFINITE);
    }

    /**
     * Add a new SRO into the repository. If the hashtable already has an entry for the specified key, this does
     * nothing.
     * 
     * @param key Object that specifies the key.
     * @param value Values object mapped to the key.
     * @return boolean value to indicate if the specified key was added.
     * @see Values
     */
    public abstract boolean add(String key, Values value)
        throws RepositoryException;

    /**
     * Put a new SRO into the repository. If the hashtable already has an entry for the specified key, the value
     * object is updated.
     * 
     * @param key Object that specifies the key.
     * @param value Values object mapped to the key.
     * @see Values
     */
    public abstract void put(String key, Values value)
        throws RepositoryException;

    /**
     * Update an existing SRO in the repository.
     * 
     * @param key Object that specifies the key.
     * @param value Values object mapped to the key.
     * @see Values
     */
    public abstract void update(String key, Values value)
        throws RepositoryException;

    /**
     * Remove an entry and it's value from the hashtable.
     * 
     * @param key Object that specifies the entry to remove.
     * @return  boolean that indicates if the key was removed.
     */
    public abstract boolean remove(String key)
        throws RepositoryException;

    /**
     * Is the specified key in the hashtable?
     * 
     * @param key Object that identifies a Values mapping.
     * @return  boolean that indicates if the Key param exists in the hashtable.
     */
    public abstract boolean containsKey(String key)
        throws RepositoryException;

    /**
     * Return the set of keys in the hashtable.
     * 
     * @return Enumeration that provides access to the hashtable of keys.
     */
    public abstract Enumeration keys()
        throws RepositoryException;

    /**
     * Return the set of values in the hashtable.
     * 
     * @return Enumeration that provides access to the hashtable of values.
     */
    public abstract Enumeration elements()
        throws RepositoryException;

    /**
     * Lock the specified Values object for this hashtable.
     * 
     * @param key String object that specifies the key.
     * @param mode Lock type (EXCLUSIVE/SHARE).
     * @param timeout Lock timeout in milliseconds. -1 to wait forever.
     * @return boolean indication if the Values object was locked.
     */
    public abstract boolean lockEntry(String key, int mode, int timeout)
        throws RepositoryException;

    /**
     * Unlock the specified Values object for this hashtable.
     * 
     * @param key String object that specifies the key.
     */
    public abstract void unlockEntry(String key)
        throws RepositoryException;

    /**
     * Get this context's key.
     * 
     * @return The key that references this context.
     */
    public abstract String getKey()
        throws RepositoryException;

    /**
     * Is the specified Values lock locked?
     * 
     * @param key String object that specifies the key.
     * @return boolean that indicates if the Values represented by the Key is currently locked?
     */
    public abstract boolean isEntryLocked(String key)
        throws RepositoryException;

    /**
     * Is this context locked?
     * 
     * @return boolean that indicates if this context is currently locked.
     */
    public abstract boolean isContextLocked()
        throws RepositoryException;

    /**
     * Lock context.
     * 
     * @return boolean that indicates if the context was locked?
     */
    public abstract boolean lockContext()
        throws RepositoryException;

    /**
     * Unlock context.
     */
    public abstract void unlockContext()
        throws RepositoryException;

    /**
     * Set the state of this context.
     * 
     * @param state Set state to (READ/DELETED).
     */
    public abstract void setContextState(int state)
        throws RepositoryException;

    /**
     * Get the state of this context.
     * 
     * @return READ/DELETED.
     */
    public abstract int getContextState()
        throws RepositoryException;
}
