package com.wm.app.b2b.util;

import com.wm.app.repo.Repository;
import com.wm.app.repo.RepositoryConnFailedException;
import com.wm.app.repo.RepositoryContext;
import com.wm.app.repo.RepositoryContextFactory;
import com.wm.app.repo.RepositoryException;
import com.wm.app.repo.RepositoryNoLockException;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * General Repository Helper Class
 * **/

public class RepoHelper {
	// Globals
	RepositoryContext gCtx;
	Repository gRepo;
	String gCtxname;
	/**
	 * The context name given to the constructor is appended to this root to form the full
	 * repository path.
	 */
	private final String ROOT_CTX = "SYSTEM\\/SERVER\\/";
	
	
	/**
	 * Constructor - Assigns the (globally) passed context name
	 * @param ctxName -> The context with which to interact.
	 * @throws RepositoryException 
	 */
	public RepoHelper(String ctxName) throws RepositoryException {
		// The constructor also sets gRepo and gCtxname as a side effect of getRepoCtx.
		gCtx = getRepoCtx(ctxName);
	}
	
	/**
	 * @return The Global Repository Context
	 */
	public RepositoryContext getCtx(){
		return(gCtx);
	}
	
	/**
	 * Attempt to Delete a Repository Context.
	 */
	public void deleteContext() throws RepositoryException {
    try {
      // gRepo and gCtxname are only set after a successful getRepoCtx.
      gRepo.deleteContext(gCtxname);
    }
    catch(RepositoryException e) {
      throw e;
    }
	}
	
	/**
	 * Retrieve a (global) context from the Repository and assign, globally, the specified context
	 * @param ctxName -> The context to retrieve.
	 * @return A RepositoryContext object, or throws a RepositoryException.
	 */
	protected RepositoryContext getRepoCtx(String ctxName) throws RepositoryException {
    try {

			gCtx=RepositoryContextFactory.create(ROOT_CTX+ctxName);
			
      gRepo=Repository.getCurrent();
      gCtxname=ROOT_CTX+ctxName;
    }		
		catch (Exception e) {
			JournalLogger.logDebugPlus(5,114,Debug2.FAC_REPOSITORY,ctxName,e.getMessage());
			
        // Any failure, including a runtime one, is logged with the short name and wrapped as a
        // RepositoryException.
        throw new RepositoryException(e);
    }
		return(gCtx);
	}
	
	/**
	 * Add a Values Object (v) to the Repository under the specified Key
	 * @param key -> The key to assign to the object
	 * @param v -> The Values object to add.
	 * @return true if successful.  Otherwise returns false or (exception) throws a RepositoryException
	 */
	public boolean addToRepo(String key, Values v) throws RepositoryException {
		boolean rc = false;
		try {
			// An existing key is not overwritten; the method just returns false.
			if (gCtx.containsKey(key)) rc = false;
			else rc = gCtx.add(key,v);
		}
        catch (RepositoryConnFailedException e) {
          throw e;
        }
        catch (RepositoryNoLockException e) {
          throw e;
        }    
        catch (com.wm.app.repo.RepositoryException e) {
          JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e);
        }
		return (rc);
	}
	
	/**
	 * Remove the value previously put in at the specified key.
	 * @param getLock -> unused
	 * @param key -> The Key to remove.
	 * @return A boolean to indicate the success of the remove operation.
	 * @throws RepositoryException 
	 */
	public boolean deleteFromRepo(boolean getLock, String key) throws RepositoryException {
		return(deleteFromRepo(getLock, key, -1));
	}
	
	
	/**
	 * Remove the value previously put in at the specified key.
	 * @param getLock -> unused
	 * @param key -> The Key to remove.
	 * @param wait -> unused
	 * @return A boolean to indicate the success of the remove operation.
	 * @throws RepositoryException 
	 */
	public boolean deleteFromRepo(boolean getLock, String key, int wait) throws RepositoryException {
		boolean rc = false;
		try {
			rc = gCtx.remove(key);
		}
        catch (RepositoryConnFailedException e) {
          throw e;
        }
        catch (RepositoryNoLockException e) {
          throw e;
        }    
        catch (com.wm.app.repo.RepositoryException e) {
          JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e);
        }

		return (rc);
	}
	
	/**
	 * Removes the value that was put in at the specified key.
	 * @param key -> The key to remove.
	 * @return A boolean to indicate the success of the remove operation.
	 * @throws RepositoryException 
	 */
	public boolean deleteFromRepo(String key) throws RepositoryException {
		return deleteFromRepo(true, key);
	}
	
	
	/**
	 * Returns the value put in at the specified key.
	 * @param key -> The key to get.
	 * @param lockMode -> what kind of lock to get
	 * @param wait -> how long to wait for the lock
 	 * @return The Values object from the repository at the key specified.
	 */
	public Values getFromRepo(String key, int lockMode, int wait) throws RepositoryException {
		Values v = null;
		try {
			v = gCtx.get(key, lockMode, wait);
		} 
		catch (RepositoryConnFailedException e) {
			throw e;
		}
		catch (RepositoryNoLockException e) {
			throw e;
		}    
		catch (RepositoryException e) {
			throw e;
		}
		return v;
}
	
	/**
	 * Returns the value that was put in at the specified key.
	 * @param key -> The key to get.
	 * @return The Values object from the repository at the key specified.
	 * @throws RepositoryException 
	 */
	public Values getFromRepo(String key) throws RepositoryException {
		// Defaults to lock mode 3 with a wait of -1.
		return(getFromRepo(key, 3, -1));
	}
	
	/**
	 * Puts the specified value to the repository at the specified key.
	 * @param key -> The key at which to add.
	 * @param v -> The Values object to add.
	 */
	public void putInRepo(boolean getLock, String key, Values v) throws RepositoryException {
    try {
 			// The entry is locked when the caller asks for it or when nobody holds a lock yet; the
 			// lock waits up to 60000 ms.
 			if (getLock || !(gCtx.isEntryLocked(key)))
        gCtx.lockEntry(key, 3, 60000);
      
      gCtx.put(key,v);   
    }
    catch (RepositoryConnFailedException e) {
      throw e;
    }
    catch (RepositoryNoLockException e) {
      throw e;
    }    
    catch (RepositoryException e) {
      JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e);
      throw e;
    }
	}
	
	/**
	 * Puts the new value on top of the old
	 * @param key -> the key to put to
	 * @param v -> the new values object to update to
	 */
	public void updateInRepo(String key, Values v) throws RepositoryException {
		try {
			gCtx.update(key, v);   
		}
		catch (RepositoryConnFailedException e) {
			throw e;
		}
		catch (RepositoryNoLockException e) {
			throw e;
		}    
		catch (RepositoryException e) {
			JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e);
			throw e;
		}
	}
	
	/** 
	 * Attempt to lock the (open) Repo Context
	 * @return a boolean -> true on success false otherwise
	 */
	public boolean lockCtx() throws RepositoryException {
		boolean rc = false;
    try {
      // Lock failures other than a lost connection are logged and reported as false.
      return(gCtx.lockContext());
     }
    catch (RepositoryConnFailedException e) {
      throw(e);
  }
    catch (RepositoryNoLockException e)
     { JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e); }
    catch (RepositoryException e) 
     { JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e); }
    
    return(rc);
	}
	
	/**
	 * Attempt to Unlock the Global context; a missing lock is ignored
	 */
	public void unlockCtx() throws RepositoryException {
    try {
      gCtx.unlockContext();
    }
    catch (RepositoryConnFailedException e) {
      throw e;
    }
    catch (RepositoryNoLockException e) {
    } 
    catch (RepositoryException e) {
      JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e);
      throw e;
    }
	}
	
	/**
	 * Lock the entry (key) of the Global Context
	 * @param key
	 */
	public void lockEntry(String key) throws RepositoryException {
    try {
      gCtx.lockEntry(key, 3, -1);
    }
    catch (RepositoryConnFailedException e) {
      throw e;
    }
    catch (RepositoryNoLockException e) {
    } 
    catch (RepositoryException e) {
      JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e);
      throw e;      
    }
	}
	
	/**
	 * Unlock the entry (key) in the current (global) context
	 * @param key
	 */
	public void unlockEntry(String key) throws RepositoryException {
    try { 
      gCtx.unlockEntry(key);
    }
    catch (RepositoryConnFailedException e) {
      throw e;
    }
    catch (RepositoryNoLockException e) {
    } 
    catch (RepositoryException e) {
      JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e);
      throw e;
    }
	}
	
	
	
	/**
	 * Returns whether or not the Global Repository currently contains the key specified
	 * @param key The key to look for in the global repository.
	 * @return a boolean signifying the existence of the key in the global repo.
	 * @throws RepositoryException 
	 */
	public boolean containsKey(String key) throws RepositoryException {
    try {
      return(gCtx.containsKey(key));
    }
    catch (RepositoryConnFailedException e) {
      throw e;
    }
    catch (RepositoryNoLockException e) {
      throw e;
    }    
    catch (RepositoryException e) {
      JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e);
      throw e;
    }
	}
	
	/**
	 * Returns whether or not the Global Repository Entry (key) is locked.
	 * @param key -> The key tp query lock status for
	 * @return boolean indicating the lock status of the key.
	 */
	public boolean isLocked(String key) throws RepositoryException {
		boolean rc = false;
    try {
      return (gCtx.isEntryLocked(key));
    }
    catch (RepositoryConnFailedException e) {
      throw e;
    }
    catch (RepositoryNoLockException e) {
      JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e);
    }
    catch (RepositoryException e) {
      JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e);
    }
  	return(rc);
	}
	
	/**
	 * Closes the current context.
	 */
	public void close() {
    // Close never throws; any failure is only logged.
    try { gCtx.close(); }
    catch (Exception e) {
      JournalLogger.log(9998, Debug2.FAC_REPOSITORY, e);
    }
  }
}
