package com.wm.app.repo;

import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.queue.MTDirValuesHash;
import com.wm.util.queue.MTValuesHash;
import com.wm.util.queue.ValuesHashException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * For a single context repository, the LocalRepository is a specific
 * implementation of the RepositoryBase class.
 *
 * For details on the available methods refer to the RepositoryBase class
 * definition.  For a functional description of the various store-specific
 * methods, refer to the FSRepository class.
 */
public class LocalRepository extends RepositoryBase {
	/**
	 * The following variables are used to define the contents
	 * of the local repository.
	 *
	 * @param _activeContexts	Hashtable of currently accessed contexts
	 * @param _ctxNameParser	Local instance of the context name parser
	 * @param _root				Hashtable reference to the root directory of the repository
	 * @see						com.wm.app.repo.RepositoryBase
	 */
	private Hashtable _activeContexts = new Hashtable();
	private ContextNameParser _ctxNameParser = new ContextNameParser();
	MTDirValuesHash _root = null;

	/**
	 * Constructor.  Creates a repository.
	 *
	 * @param		config	Repository configuration
	 *
	 * @exception	RepositoryException This exception is thrown by the repository config
	 *							if the local repository could not be initialized
	 */
	public LocalRepository(RepositoryConfig config) throws RepositoryException {
		// Initialize the repository
		_root = config.initLocalRepository();
	}
	
	/**
	 * Locates and returns an existing repository context.
	 *
	 * @param		context	JNDI-compliant context name
	 *
	 * @exception	IllegalArgumentException The context name is NULL
	 * @exception	RepositoryException	The context does not exist
	 *
	 * @return RepositoryContext object
	 *
	 * @see			RepositoryContext
	 */
	public RepositoryContext getContext(String context) throws RepositoryException {
		String ctxName = null;
		LocalRepositoryContext rcContext = null;

		// Debug logging is checked before it is emitted, so arguments are only formatted when that
		// level is enabled.
		if (JournalLogger.isLogEnabledDebugPlus(5, 47, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 47, Debug2.FAC_REPOSITORY, context);

		// An empty name is rejected along with null, because it would parse to the empty context
		// name.
		if (context == null || context.length() == 0)
			throw new IllegalArgumentException("Context name can not be null");

		// Lookup and caching happen under one lock, so two callers cannot both create a context
		// object for the same name.
		synchronized(_repositorySync) {
			// If the context is already open, return the existing context.
			// Otherwise, create a new repository context and return it.
			try {
				// Parse the enclosing context name and check _context
				ctxName = _ctxNameParser.parse(context);
			
				if ((rcContext = (LocalRepositoryContext) _activeContexts.get(ctxName)) == null) {
					MTValuesHash vh = _root.get(ctxName);
					if (vh == null)
						throw new RepositoryException("Could not obtain context "+ctxName);

					rcContext = new LocalRepositoryContext(ctxName, vh);
					// The context is cached, so later calls return the same underlying context
					// object.
					_activeContexts.put(ctxName, rcContext);
				}
			} catch (ValuesHashException vhe) {
				throw new RepositoryException(vhe);
			}
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 48, Debug2.FAC_REPOSITORY)) {
			String k = "null";
			if (rcContext != null) k = rcContext.getKey();
			JournalLogger.logDebugPlus(5, 48, Debug2.FAC_REPOSITORY, k);
		}
		// A new wrapper is returned on each call, but every wrapper for a name shares one cached
		// context object.
		return new RepositoryContext(rcContext);
	}
	
	/**
	 * Creates a new repository context, or returns the context if it
	 * is already active.
	 *
	 * @param		context	String containing context name
	 *
	 * @exception	IllegalArgumentException The context name is NULL
	 * @exception	RepositoryException	The context could not be created
	 *
	 * @return		RepositoryContext object
	 *
	 * @see			com.wm.app.repo.RepositoryContext
	 */
	public RepositoryContext createContext(String context) throws RepositoryException {
		String ctxName = null;
		LocalRepositoryContext rcContext = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 49, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 49, Debug2.FAC_REPOSITORY, context);

		if (context == null || context.length() == 0)
			throw new IllegalArgumentException("Context name can not be null");

		synchronized(_repositorySync) {
			try {
				// Parse the enclosing context name
				ctxName = _ctxNameParser.parse(context);

				// An existing active context is returned instead of being created again.
				if ((rcContext = (LocalRepositoryContext) _activeContexts.get(ctxName)) == null) {
					MTValuesHash vh = _root.createValuesHash(ctxName);
					if (vh == null)
						throw new RepositoryException("Could not create context "+ctxName);

					rcContext = new LocalRepositoryContext(ctxName, vh);
					_activeContexts.put(ctxName, rcContext);
				}
			} catch (ValuesHashException vhe) {
				throw new RepositoryException(vhe);
			}
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 50, Debug2.FAC_REPOSITORY)) {
			String k = "null";
			if (rcContext != null) k = rcContext.getKey();
			JournalLogger.logDebugPlus(5, 50, Debug2.FAC_REPOSITORY, k);
		}
		return new RepositoryContext(rcContext);
	}
	
	/**
	 * Deletes an existing repository context.
	 *
	 * @param		context	String containing context name
	 *
	 * @exception	IllegalArgumentException The context name is NULL
	 * @exception	RepositoryException	The context does not exist
	 *
	 * @see			com.wm.app.repo.RepositoryContext
	 */
	public void deleteContext(String context) throws RepositoryException {
		String ctxName = null;
		LocalRepositoryContext ctx = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 51, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 51, Debug2.FAC_REPOSITORY, context);

		if (context == null || context.length() == 0)
			throw new IllegalArgumentException("Context name can not be null");

		synchronized(_repositorySync) {
			try {
				// Parse the enclosing context name(s) and remove _context
				ctxName = _ctxNameParser.parse(context);
				ctx = (LocalRepositoryContext) _activeContexts.get(ctxName);
				if (ctx == null) {
					// This call re-enters the same monitor, which Java allows, and it loads and
					// caches the context if it exists in storage.
					RepositoryContext c = getContext(context);
					if (c != null)
						ctx = (LocalRepositoryContext) c.getObject();
					if (ctx == null)
						throw new RepositoryException("Context "+ctxName+" does not exist");
				}
				// The context is locked during removal from storage and from the cache, and state
				// 0 is set before unlocking.
				ctx.lockContext();
				_root.delete(ctxName);
				_activeContexts.remove(ctxName);
				ctx.setContextState(RepositoryContextBase.DELETED);
				ctx.unlockContext();
			} catch (ValuesHashException vhe) {
				// On failure the state is still reset and the lock released, so the context is not
				// left locked.
				if (ctx != null) {
					ctx.setContextState(RepositoryContextBase.DELETED);
					ctx.unlockContext();
				}
				throw new RepositoryException(vhe);
			}
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 52, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 52, Debug2.FAC_REPOSITORY, ctxName);
	}
	
	/**
	 * Deletes an existing repository context.
	 *
	 * @param		context	RepositoryContext object
	 *
	 * @exception	IllegalArgumentException The context is NULL
	 * @exception	RepositoryException	The context could not be deleted
	 *
	 * @see			com.wm.app.repo.RepositoryContext
	 */
	public void deleteContext(RepositoryContext context) throws RepositoryException {
		LocalRepositoryContext ctx = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 53, Debug2.FAC_REPOSITORY)) {
			String k = "null";
			if (context != null) k = context.getKey();
			JournalLogger.logDebugPlus(5, 53, Debug2.FAC_REPOSITORY, k);
		}

		if (context == null)
			throw new IllegalArgumentException("Context can not be null");

		ctx = (LocalRepositoryContext) context.getObject();

		synchronized(_repositorySync) {
			try {
				// Remove the context
				ctx.lockContext();
				// The stored key is deleted directly, without parsing it again.
				_root.delete(context.getKey());
				ctx.setContextState(RepositoryContextBase.DELETED);
				_activeContexts.remove(context.getKey());
				ctx.unlockContext();
			} catch (ValuesHashException vhe) {
				ctx.unlockContext();
				throw new RepositoryException(vhe);
			}
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 54, Debug2.FAC_REPOSITORY)) {
			String k = "null";
			if (context != null) k = context.getKey();
			JournalLogger.logDebugPlus(5, 54, Debug2.FAC_REPOSITORY, k);
		}
	}

	/**
	 * Returns TRUE if a specified context exists.
	 * This method implements the <code>contextExists()</code> method of the
	 * RepositoryBase class.
	 *
	 * @param		context	String containing context name
	 *
	 * @exception	RepositoryException Any repository exception
	 *
	 * @see			com.wm.app.repo.RepositoryBase
	 *
	 * @return TRUE if the context exists in the repository.
	 */
	public boolean contextExists(String context) throws RepositoryException {
		boolean rc = true;
		String ctxName = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 55, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 55, Debug2.FAC_REPOSITORY, context);

		if (context == null || context.length() == 0)
			throw new IllegalArgumentException("Context name can not be null");

		synchronized(_repositorySync) {
			try {
				// Parse the enclosing context name(s) and return result
				ctxName = _ctxNameParser.parse(context);
				// A context found in storage is cached as a side effect, so a later getContext
				// reuses it.
				if (_activeContexts.get(ctxName) == null) {
					MTValuesHash vh = _root.get(ctxName);
					if (vh != null)
						_activeContexts.put(ctxName, new LocalRepositoryContext(ctxName, vh));
					else
						rc = false;
				}
			} catch (ValuesHashException vhe) {
				// A storage error is reported as "does not exist" rather than thrown.
				rc = false;
			}
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 56, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 56, Debug2.FAC_REPOSITORY, context, new Boolean(rc).toString());
		return rc;
	}
	
	/**
	 * Returns an Enumeration object containing all of the keys
	 * (context names) in the repository.
	 *
	 * @return 		Enumeration containing all repository keys
	 */
	public synchronized Enumeration keys() {
		return (_root.keys());
	}
}
