/*
 * Repository client that forwards each operation to a RemoteRepository stub obtained from the
 * config. Each operation loops: it calls the stub and leaves on success. On RemoteException it
 * calls reconnect, which replaces the stub with a fresh client, and tries again. Any other
 * exception is wrapped in RepositoryException. A RepositoryException thrown by reconnect inside a
 * catch block is not caught by the sibling catch, so it leaves the loop. Contexts are wrapped as
 * RMIRepositoryContext inside RepositoryContext, and key arrays become a RepositoryEnumerator.
 */
package com.wm.app.repo;

import java.rmi.RemoteException;
import java.util.Enumeration;

public class RMIRepository extends RepositoryBase {
	private RemoteRepository _remoteRepository = null;	
	private RepositoryConfig _config = null;
	
	public RMIRepository(RepositoryConfig config) throws RepositoryException {
		super();
		_config = config;
		// The stub is built eagerly, so a failure here means no instance is created.
		_remoteRepository = config.initRemoteRepositoryClient();
	}
	
	public RepositoryContext getContext(String key) throws RepositoryException {
		RepositoryContextBase rcContext = null;
		
		// Every RemoteException triggers reconnect and a retry; reconnect throws once the server
		// stays unreachable through the configured retries, and any other exception ends the loop
		// as RepositoryException.
		while (true) {
			try {
				rcContext = new RMIRepositoryContext(_remoteRepository.getContext(key), this);
				break; // success, exit
			} catch(RemoteException e) {
				reconnect(); // try to re-create connection
			} catch (Exception e) {
				throw new RepositoryException(e);
			}
		}
		// The remote context is wrapped twice: RMIRepositoryContext ties it to this repository,
		// and RepositoryContext is what callers receive.
		return new RepositoryContext(rcContext);
	}
	
    /**
     * Uses the same retry pattern as getContext.
     */
    public RepositoryContext createContext(String key) throws RepositoryException   {
        RepositoryContextBase rcContext = null;
		
		while (true) {
			try {
				rcContext = new RMIRepositoryContext(_remoteRepository.createContext(key), this);
				break; // success, exit
			} catch(RemoteException e) {
				reconnect(); // try to re-create connection
			} catch (Exception e) {
				throw new RepositoryException(e);
			}
		}
		return new RepositoryContext(rcContext);
    }
	
    public void deleteContext(String key) throws RepositoryException   {
        // Goes through getContext, including its retries, to resolve the key before deleting.
        deleteContext(getContext(key));
    }

    /**
     * The context is locked on each attempt and unlocked before every reconnect or throw, so each
     * retry takes the lock afresh. It is marked DELETED only after the remote delete returns.
     */
    public void deleteContext(RepositoryContext rcContext) throws RepositoryException   {
        if (rcContext != null) {		
            while (true) {
                try {
                	rcContext.lockContext();
                    _remoteRepository.deleteContext(rcContext.getKey());
                    rcContext.setContextState(RepositoryContextBase.DELETED);
                    break; // success, exit
                } catch(RemoteException e) {
                    rcContext.unlockContext();
                    reconnect(); // try to re-create connection
                } catch (Exception e) {
                	rcContext.unlockContext();
                    throw new RepositoryException(e);
                }
            }
            // Releases the lock that the successful iteration took.
            rcContext.unlockContext();
        } 
        else {
            throw new RepositoryException("context does not exist");
        }
    }

	public boolean contextExists(String key) throws RepositoryException {
        boolean rc = false;
		while (true) {
			try {
                rc = _remoteRepository.contextExists(key);
				break; // success, exit
			} catch(RemoteException e) {
				reconnect(); // try to re-create connection
			} catch (Exception e) {
				throw new RepositoryException(e);
			}
		}
		return rc;
	}

    public Enumeration keys() throws RepositoryException {
        Enumeration key=null;
        while (true) {
            try {
                // Wraps the array returned by a single remote call; later remote changes are not
                // reflected.
                key = new RepositoryEnumerator(_remoteRepository.keys());
                break; // success, exit
            } catch(RemoteException e) {
                    reconnect(); // try to re-create connection
            } catch (Exception e) {
                    throw new RepositoryException(e);
            }
        }
        return key;
    }
	
	/**
	 * Returns the remote context as-is, without the wrappers getContext adds.
	 */
	public RemoteRepositoryContext refreshContext(String key) throws RepositoryException {
        RemoteRepositoryContext rcContext = null;
		while (true) {
			try {
				rcContext = _remoteRepository.getContext(key);
				break; // success, exit
			} catch(RemoteException e) {
				reconnect(); // try to re-create connection
			} catch (Exception e) {
				throw new RepositoryException(e);
			}
		}	
		return rcContext;
	}
	
	/**
	 * Synchronized, so threads that hit RemoteException at the same time rebuild the client one
	 * after another; each call creates a new client.
	 */
	private synchronized void reconnect() throws RepositoryException {
		_remoteRepository = _config.initRemoteRepositoryClient();
	}
	
    /**
     * Walks the key array in order. nextElement advances _idx and returns null once the array is
     * exhausted.
     */
    class RepositoryEnumerator implements Enumeration {
        private String _keys[] = null;
        private int    _idx    = 0;

        public RepositoryEnumerator(String keys[]) {
            _idx  = 0;
            _keys = keys;
        }

        public boolean hasMoreElements() {
            return _idx < _keys.length;
        }
        public Object  nextElement() {
            Object obj = null;
            if (_idx < _keys.length) {
                obj = (Object)_keys[_idx++];
            }
            return obj;
        }
    }
}
