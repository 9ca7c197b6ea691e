package com.wm.app.repo;

import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;
import com.wm.util.queue.MTValuesHash;
import com.wm.util.queue.ValuesHashException;

import java.io.File;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * RMI server for the repository. One instance is kept in _repository, and each context name maps
 * to at most one RMIRepositoryContextImpl in _activeContexts, guarded by _repositorySync.
 */
public class RMIRepositoryImpl extends UnicastRemoteObject implements RemoteRepository {

	private RepositoryConfig _config = null;
	public static RMIRepositoryImpl _repository = null;
	public static Object _repositorySync = new Object();
	private Hashtable _activeContexts = new Hashtable();

	/**
	 * create RMI repository
	 * 
	 * @return RMIRepositoryImpl object
	 * @throws RepositoryException
	 *             thrown if error creating repository
	 * @throws RemoteException
	 *             thrown if error starting server
	 */
	public static synchronized RMIRepositoryImpl createRMIRepository() throws RepositoryException, RemoteException {
		// Later calls return the existing instance and ignore the configuration file.
		if (_repository != null) {
			return _repository;
		}
		try {
			String cfg;
			File cfgFile;
			RepositoryConfig config;

			cfgFile = RepositoryConfig.getRepositoryCnf2();
			if (!cfgFile.exists()) {
				throw new RepositoryException("Repository configuration file missing.");
			}
			XMLCoder coder = new XMLCoder();
			// Object ids are enabled before reading so the coded values decode as the
			// configuration expects.
			coder.setUseOIDs(true);
			Values value = null;
			value = coder.readFromFile(cfgFile);
			config = RepositoryConfig.create(value);
			config.getValues();

			String hostName = value.getString("hostname");
			int port = value.getInt("port");

			InetAddress bindTo = InetAddress.getByName(hostName);
			// The RMI socket factory can be set only once per JVM, so an existing factory is kept
			// and hostname and port from this file are then not applied.
			if (RMISocketFactory.getSocketFactory() == null) {
				RMIRepositorySocketFactory sockFactory = new RMIRepositorySocketFactory(bindTo, port);
				RMISocketFactory.setSocketFactory(sockFactory);
			}

			return new RMIRepositoryImpl(config);
		} catch (Exception uhe) {
			// Every failure, including a missing file or unknown host, is wrapped in a
			// RepositoryException.
			throw new RepositoryException(uhe);
		}
	}

	/**
	 * create repository object
	 * 
	 * @param config
	 *            configuration object
	 * @throws RepositoryException
	 *             thrown when error creating repostory
	 * @throws RemoteException
	 *             thrown when error connecting to remote repository
	 */
	RMIRepositoryImpl(RepositoryConfig config) throws RepositoryException, RemoteException {
		_config = config;
		init();
	}

	/**
	 * initialize the repository object
	 * 
	 * @throws RepositoryException
	 *             thrown when error creating repostory
	 * @throws RemoteException
	 *             thrown when error connecting to remote repository
	 */
	private void init() throws RepositoryException, RemoteException {
		// Only the first instance becomes _repository and starts the local store and the remote
		// server; later instances skip both.
		synchronized (_repositorySync) {
			if (_repository == null) {
				try {
					// Assigned before the init calls, so code they run can already reach this
					// instance through _repository.
					_repository = this;
					_config.initLocalRepository();
					_config.initRemoteRepositoryServer(this);
				} catch (Exception e) {
					_repository = null;
					throw new RepositoryException(e);
				}
			}
		}
	}

	/**
	 * shut down the repository server
	 * 
	 * @throws RepositoryException
	 *             thrown on error shutting down the server
	 */
	public void shutdown() throws RepositoryException {
		_config.shutdownRepositoryServer();
		// Clearing the reference lets the next createRMIRepository build a new instance.
		_repository = null;
	}

	/**
	 * get remote context
	 * 
	 * @param context
	 *            context object to retrieve
	 * @return RMI RemoteRepositoryContext object
	 * @throws RemoteException
	 *             thrown if error creating RMI remote object
	 * @throws RepositoryException
	 *             thrown if error retrieving value object
	 */
	public RemoteRepositoryContext getContext(String context) throws RemoteException, RepositoryException {
		RMIRepositoryContextImpl rcContext = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 91, Debug2.FAC_REPOSITORY)) {
			JournalLogger.logDebugPlus(5, 91, Debug2.FAC_REPOSITORY, context);
		}

		// The empty string is rejected the same way as null.
		if (context == null || context.length() == 0) {
			throw new RepositoryException("Context name can not be null");
		}

		synchronized (_repositorySync) {
			try {
				// Cached contexts are reused, so every caller of one name shares one remote
				// object.
				rcContext = (RMIRepositoryContextImpl) _activeContexts.get(context);
				if (rcContext == null) {
					MTValuesHash vh = _config.getPersistStore().get(context);
					if (vh == null) {
						throw new RepositoryException("Could not obtain context " + context);
					}
					rcContext = new RMIRepositoryContextImpl(this, context, vh);
					_activeContexts.put(context, rcContext);
				}
			} catch (Exception e) {
				// Only the message is kept, and a missing context becomes a RepositoryException
				// rather than a null return.
				throw new RepositoryException(e.getMessage());
			}
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 92, Debug2.FAC_REPOSITORY)) {
			String s = "null";
			if (rcContext != null) {
				// Called locally with 0 only to produce the log text.
				s = rcContext.getKey(0l);
			}
			JournalLogger.logDebugPlus(5, 92, Debug2.FAC_REPOSITORY, s);
		}

		return rcContext;
	}

	/**
	 * creates or gets an existing remote context
	 * 
	 * @param context
	 *            context object to create
	 * @return RMI RemoteRepositoryContext object
	 * @throws RemoteException
	 *             thrown if error creating RMI remote object
	 * @throws RepositoryException
	 *             thrown if value object errors creating
	 */
	public RemoteRepositoryContext createContext(String context) throws RemoteException, RepositoryException {
		RMIRepositoryContextImpl rcContext = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 93, Debug2.FAC_REPOSITORY)) {
			JournalLogger.logDebugPlus(5, 93, Debug2.FAC_REPOSITORY, context);
		}

		if (context == null || context.length() == 0) {
			throw new RepositoryException("Context name can not be null");
		}

		synchronized (_repositorySync) {
			try {
				rcContext = (RMIRepositoryContextImpl) _activeContexts.get(context);
				if (rcContext == null) {
					// Reached only when no context with this name is cached; an existing one is
					// returned unchanged.
					MTValuesHash vh = _config.getPersistStore().createValuesHash(context);
					if (vh == null) {
						throw new RemoteException("Could not create context " + context);
					}
					rcContext = new RMIRepositoryContextImpl(this, context, vh);
					_activeContexts.put(context, rcContext);
				}
			} catch (Exception e) {
				throw new RepositoryException(e.getMessage());
			}
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 94, Debug2.FAC_REPOSITORY)) {
			String s = "null";
			if (rcContext != null) {
				s = rcContext.getKey(0l);
			}
			JournalLogger.logDebugPlus(5, 94, Debug2.FAC_REPOSITORY, s);
		}

		return rcContext;
	}

	/**
	 * deletes a remote context object
	 * 
	 * @param context
	 *            context to delete
	 * @throws RemoteException
	 *             thrown on error creating RMI remote object
	 * @throws RepositoryException
	 *             thrown on error deleting the remote context object
	 */
	public void deleteContext(String context) throws RemoteException, RepositoryException {
		RMIRepositoryContextImpl ctx = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 95, Debug2.FAC_REPOSITORY)) {
			JournalLogger.logDebugPlus(5, 95, Debug2.FAC_REPOSITORY, context);
		}

		if (context == null || context.length() == 0) {
			throw new RepositoryException("Context name can not be null");
		}

		synchronized (_repositorySync) {
			try {
				ctx = (RMIRepositoryContextImpl) _activeContexts.get(context);
				if (ctx == null) {
					// Reentrant on _repositorySync; loads the context from the store so that
					// deleting a name that was never opened still checks that it exists.
					ctx = (RMIRepositoryContextImpl) getContext(context);
					if (ctx == null) {
						throw new RemoteException("Context " + context + " does not exist");
					}
				}
				// The store is deleted before the cache entry is removed, so if the delete fails
				// the context stays cached and usable.
				_config.getPersistStore().delete(context);
				_activeContexts.remove(context);
			} catch (ValuesHashException e) {
				throw new RepositoryException(e.getMessage());
			}
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 96, Debug2.FAC_REPOSITORY)) {
			JournalLogger.logDebugPlus(5, 96, Debug2.FAC_REPOSITORY, context);
		}
	}

	/**
	 * checks if a context exists
	 * 
	 * @param context
	 *            context to check for
	 * @return boolean indicating if context was found
	 * @throws RemoteException
	 *             thrown on error creating RMI remote object
	 * @throws RepositoryException
	 *             thrown if unable to check for context
	 */
	public boolean contextExists(String context) throws RemoteException, RepositoryException {
		boolean rc = true;

		if (JournalLogger.isLogEnabledDebugPlus(5, 97, Debug2.FAC_REPOSITORY)) {
			JournalLogger.logDebugPlus(5, 97, Debug2.FAC_REPOSITORY, context);
		}

		if (context == null || context.length() == 0) {
			throw new RepositoryException("Context name can not be null");
		}

		synchronized (_repositorySync) {
			try {
				// A context found in the store is cached as a side effect, so a later getContext
				// reuses it.
				if (_activeContexts.get(context) == null) {
					MTValuesHash vh = _config.getPersistStore().get(context);
					if (vh != null) {
						_activeContexts.put(context, new RMIRepositoryContextImpl(this, context, vh));
					} else {
						rc = false;
					}
				}
			} catch (Exception e) {
				// Any lookup failure is reported as "does not exist", not thrown.
				rc = false;
			}
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 98, Debug2.FAC_REPOSITORY)) {
			JournalLogger.logDebugPlus(5, 98, Debug2.FAC_REPOSITORY, context, new Boolean(rc).toString());
		}

		return rc;
	}

	/**
	 * get keys of remote context objects
	 * 
	 * @return string array with names of remote context objects found
	 */
	public String[] keys() {
		Enumeration enumeration;
		Vector keys = new Vector();
		String[] skeys = null;

		// The enumeration comes from the store outside the lock; only copying it into the array is
		// synchronized.
		enumeration = _config.getPersistStore().keys();
		synchronized (_repositorySync) {
			while (enumeration.hasMoreElements()) {
				keys.addElement((String) enumeration.nextElement());
			}
			skeys = new String[keys.size()];
			keys.copyInto(skeys);
		}
		return skeys;
	}

	/**
	 * checks whether this is the primary server
	 * 
	 * @return true if this is the primary server
	 * @throws RemoteException
	 *             thrown on error creating RMI remote object
	 * @throws RepositoryException
	 *             thrown on error checking the server
	 */
	public synchronized boolean isPrimaryServer() throws RemoteException, RepositoryException {
		return _config.isPrimaryServer();
	}

	/**
	 * method to test callable
	 * 
	 * @return boolean = true
	 * @throws RemoteException
	 *             thrown on error creating RMI remote object
	 * @throws RepositoryException
	 *             thrown on error
	 */
	public boolean isAlive() throws RemoteException, RepositoryException {
		return true;
	}

	/**
	 * get server state
	 * 
	 * @return server state
	 * @throws RemoteException
	 *             thrown on error creating RMI remote object
	 * @throws RepositoryException
	 *             thrown on error getting server state
	 */
	public int getServerState() throws RemoteException, RepositoryException {
		return _config.getServerState();
	}

	/**
	 * set primary server remote reference
	 * 
	 * @param ref
	 *            new primary server remote object
	 * @throws RemoteException
	 *             thrown on error creating RMI remote object
	 * @throws RepositoryException
	 *             thrown on failure to set primary remote server to new object
	 */
	public void setNewPrimaryRef(RemoteRepository ref) throws RemoteException, RepositoryException {
		_config.setNewPrimaryRef(ref);
	}

	/**
	 * get repository configuration
	 * 
	 * @return values object of repository configuration
	 * @throws RemoteException
	 *             thrown on error creating RMI remote object
	 * @throws RepositoryException
	 *             thrown on error processing repository configuration
	 */
	public Values getRepoConfig() throws RemoteException, RepositoryException {
		return _config.getValues();
	}
}
