/*
 * Declares a remote (RMI) interface for working with string-keyed byte-array entries in repository
 * contexts. Every call names the context it acts on by a long id, passed as the first argument.
 * Each method declares both RepositoryException and the RemoteException that Remote methods
 * require. Entry-level reads, writes and locks sit alongside whole-context locking and an integer
 * context state.
 */
package com.wm.app.repo;

import java.rmi.Remote;
import java.rmi.RemoteException;

public abstract interface RemoteRepositoryContext
  extends Remote
{
  /**
   * Mode value for the int mode argument of get and lockEntry; no other mode is declared here.
   */
  public static final int READ = 1;
  
  /**
   * Negative sentinel, -1, declared beside the timeout-taking methods get and lockEntry.
   */
  public static final int INDEFINITE = -1;
  
  /**
   * Values travel as raw byte arrays, so any richer form has to be encoded and decoded outside
   * this interface.
   */
  public abstract byte[] get(long contextId, String key, int mode, int timeout)
    throws RepositoryException, RemoteException;
  
  public abstract boolean add(long contextId, String key, byte[] value)
    throws RepositoryException, RemoteException;
  
  public abstract void put(long contextId, String key, byte[] value)
    throws RepositoryException, RemoteException;
  
  public abstract void update(long contextId, String key, byte[] value)
    throws RepositoryException, RemoteException;
  
  public abstract boolean remove(long contextId, String key)
    throws RepositoryException, RemoteException;
  
  public abstract boolean containsKey(long contextId, String key)
    throws RepositoryException, RemoteException;
  
  public abstract String[] keys(long contextId)
    throws RepositoryException, RemoteException;
  
  public abstract byte[][] elements(long contextId)
    throws RepositoryException, RemoteException;
  
  public abstract boolean lockEntry(long contextId, String key, int mode, int timeout)
    throws RepositoryException, RemoteException;
  
  public abstract void unlockEntry(long contextId, String key)
    throws RepositoryException, RemoteException;
  
  public abstract String getKey(long contextId)
    throws RepositoryException, RemoteException;
  
  public abstract boolean isEntryLocked(long contextId, String key)
    throws RepositoryException, RemoteException;
  
  public abstract boolean isContextLocked(long contextId)
    throws RepositoryException, RemoteException;
  
  public abstract boolean lockContext(long contextId)
    throws RepositoryException, RemoteException;
  
  public abstract void unlockContext(long contextId)
    throws RepositoryException, RemoteException;
  
  public abstract void setContextState(long contextId, int state)
    throws RepositoryException, RemoteException;
  
  public abstract int getContextState(long contextId)
    throws RepositoryException, RemoteException;
}
