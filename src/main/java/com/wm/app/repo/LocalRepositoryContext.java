package com.wm.app.repo;

import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.queue.MTLocalTxContext;
import com.wm.util.queue.MTTxContext;
import com.wm.util.queue.MTValuesHash;
import com.wm.util.queue.ValuesHashException;
import com.wm.util.queue.ValuesHashNoLockException;

import java.util.Enumeration;

/**
 * The LocalRepositoryContext class defines the methods used to access
 * a single repository context.  For details on the available methods refer
 * to the RepositoryContextBase class definition.  For a functional
 * description of the various store-specific methods, refer to the
 * FSRepositoryContext class.
 */
public class LocalRepositoryContext extends RepositoryContextBase {
	/**
	 * The following variables are used to define the contents
	 * of the local repository context.
	 *
	 * @param _context	Hashtable reference to the repository context
	 * @param _key		String representation of the context key
	 * @see 			com.wm.app.repo.RepositoryContextBase
	 */
	private MTValuesHash _context = null;
	private String _key = null;

	/**
	 * Constructor.  Initializes the context reference
	 * and context key parameters.
	 *
	 * @param		key		String containing context name
	 * @param		context	MTValuesHash reference to this context
	 */
	public LocalRepositoryContext(String key, MTValuesHash context) {
		_context = context;
		_key = key;
	}
	
	/**
	 * Retrieves a single entry from this context.
	 * @param		k	String entry key
	 * @param		mode Lock mode: constants defined in RepositoryBase
	 * @param		wait Interval, in milliseconds, to wait for lock
	 *
	 * @return		Values or NULL
	 *
	 * @exception	RepositoryException	Any repository exception
	 * @exception	RepositoryNoLockException	Requested lock not held
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 * @see			com.wm.app.repo.RepositoryBase
	 */
	public Values get(String k, int mode, int wait) throws RepositoryException {
		Values v = null;
		// Each call uses a fresh local transaction context, so locks are not tied to one caller
		// across calls.
		MTTxContext id = new MTLocalTxContext();

		if (JournalLogger.isLogEnabledDebugPlus(5, 57, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 57, Debug2.FAC_REPOSITORY, k, (new Integer(mode)).toString());

		// Checked before the call so a missing backing hash gives a RepositoryException rather
		// than a NullPointerException.
		if (_context == null)
			throw new RepositoryException("No Repository context object");

		try {
			v = _context.get(id, k, mode, wait);
			if (JournalLogger.isLogEnabledDebugPlus(5, 58, Debug2.FAC_REPOSITORY)) {
				String s = "null";
				if (v !=null) s = v.toString();
				JournalLogger.logDebugPlus(5, 58, Debug2.FAC_REPOSITORY, k, s);
			}
		} catch (ValuesHashNoLockException vhe) {
			// The narrower no-lock exception must be caught before its base exception, so callers
			// can tell lock failures from other errors.
			throw new RepositoryNoLockException(vhe);
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 59, Debug2.FAC_REPOSITORY)) {
			String s = "null";
			if (v !=null) s = v.toString();
			JournalLogger.logDebugPlus(5, 59, Debug2.FAC_REPOSITORY, k, s);
		}
		return (v);
	}
	
	/**
	 * Retrieves a single entry from this context with lock mode 1
	 * and no wait limit.
	 * @param		k	String entry key
	 *
	 * @return		Values or NULL
	 *
	 * @exception	RepositoryException	Any repository exception
	 * @exception	RepositoryNoLockException	Requested lock not held
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public Values get(String k) throws RepositoryException {
		// -1 means no wait limit.
		return get(k, READ, INDEFINITE);
	}
	
	/**
	 * Retrieves a single entry from this context.
	 * @param		k	String entry key
	 * @param		mode Lock mode: constants defined in RepositoryBase
	 *
	 * @return		The value or NULL
	 *
	 * @exception	RepositoryException	Any repository exception
	 * @exception	RepositoryNoLockException	Requested lock not held
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 * @see			com.wm.app.repo.RepositoryBase
	 */
	public Values get(String k, int mode) throws RepositoryException {
		return get(k, mode, INDEFINITE);
	}
	
	/**
	 * Adds an entry into the context with a specified key.
	 *
	 * @param		k	String entry key
	 * @param		v	Values object
	 *
	 * @return		The result reported by the underlying context
	 *
	 * @exception	RepositoryException	Any repository exception
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public boolean add(String k, Values v) throws RepositoryException {
		boolean rc = false;
		MTTxContext id = new MTLocalTxContext();

		if (JournalLogger.isLogEnabledDebugPlus(5, 60, Debug2.FAC_REPOSITORY)) {
			String s = "null";
			if (v !=null) s = v.toString();
			JournalLogger.logDebugPlus(5, 60, Debug2.FAC_REPOSITORY, k, s);
		}

		if (_context == null)
			throw new RepositoryException("No Repository context object");

		try {
			// The result reports whatever the backing hash returns for add; this method does not
			// interpret it.
			rc =  _context.add(id, k, v);
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 61, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 61, Debug2.FAC_REPOSITORY, k);
		return rc;
	}
	
	/**
	 * Puts an entry into the context with a specified key.
	 *
	 * @param		k	String entry key
	 * @param		v	Values object
	 *
	 * @exception	RepositoryException	Any repository exception
	 * @exception	RepositoryNoLockException	Requested lock not held
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public void put(String k, Values v) throws RepositoryException {
		MTTxContext id = new MTLocalTxContext();

		if (JournalLogger.isLogEnabledDebugPlus(5, 62, Debug2.FAC_REPOSITORY)) {
			String s = "null";
			if (v !=null) s = v.toString();
			JournalLogger.logDebugPlus(5, 62, Debug2.FAC_REPOSITORY, k, s);
		}

		if (_context == null)
			throw new RepositoryException("No Repository context object");

		try {
			_context.put(id, k, v);
		} catch (ValuesHashNoLockException vhe) {
			throw new RepositoryNoLockException(vhe);
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 63, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 63, Debug2.FAC_REPOSITORY, k);
	}

	/**
	 * Updates the entry with the specified key.
	 *
	 * @param		k	String entry key
	 * @param		v	Values object
	 *
	 * @exception	RepositoryException	Any repository exception
	 * @exception	RepositoryNoLockException	Requested lock not held
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public void update(String k, Values v) throws RepositoryException {
		MTTxContext id = new MTLocalTxContext();

		// The debug ids are the same as put's, so update and put cannot be told apart in the log.
		if (JournalLogger.isLogEnabledDebugPlus(5, 62, Debug2.FAC_REPOSITORY)) {
			String s = "null";
			if (v !=null) s = v.toString();
			JournalLogger.logDebugPlus(5, 62, Debug2.FAC_REPOSITORY, k, s);
		}

		if (_context == null)
			throw new RepositoryException("No Repository context object");

		try {
			_context.update(id, k, v);
		} catch (ValuesHashNoLockException vhe) {
			throw new RepositoryNoLockException(vhe);
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 63, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 63, Debug2.FAC_REPOSITORY, k);
	}
	
	/**
	 * Removes an entry from the context.
	 *
	 * @param		k	String entry key
	 *
	 * @return		The result reported by the underlying context
	 *
	 * @exception	RepositoryException	Any repository exception
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public boolean remove(String k) throws RepositoryException {
		boolean rc = false;
		MTTxContext id = new MTLocalTxContext();

		if (JournalLogger.isLogEnabledDebugPlus(5, 64, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 64, Debug2.FAC_REPOSITORY, k);

		if (_context == null)
			throw new RepositoryException("No Repository context object");

		try {
			rc =  _context.remove(id, k);
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 65, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 65, Debug2.FAC_REPOSITORY, k, new Boolean(rc).toString());
		return rc;
	}
	
	/**
	 * Returns <code>true</code> if the specified key exists in the context.
	 *
	 * @param	k	Key to be checked.
	 *
	 * @return	<code>true</code> if the key is found; otherwise
	 *			<code>false</code>.
	 *
	 * @exception	RepositoryException	Any repository exception
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public boolean containsKey(String k) throws RepositoryException {
		MTTxContext id = new MTLocalTxContext();
		boolean rc = true;

		if (JournalLogger.isLogEnabledDebugPlus(5, 66, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 66, Debug2.FAC_REPOSITORY, k);

		if (_context == null)
			throw new RepositoryException("No Repository context object");

		try {
			rc = _context.containsKey(id, k);
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 67, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 67, Debug2.FAC_REPOSITORY, k);
		return rc;
	}
	
	/**
	 * Returns an Enumeration object containing all of the keys
	 * in this context.
	 *
	 * @return 		Enumeration containing all context keys
	 *
	 * @exception	RepositoryException	Any repository exception
	 * 
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public synchronized Enumeration keys() throws RepositoryException {
		Enumeration enumeration = null;
		MTTxContext id = new MTLocalTxContext();

		if (_context == null)
			throw new RepositoryException("No Repository context object");

		try {
			enumeration = _context.keys(id);
		} catch (ValuesHashException vhe) {
			// The assignment has no effect, because the exception is thrown on the next line.
			enumeration = null;
			throw new RepositoryException(vhe);
		}
		return (enumeration);
	}
	
	/**
	 * Returns an Enumeration object containing all of the elements
	 * in this context.
	 *
	 * @return 		Enumeration containing all context elements
	 * 
	 * @exception	RepositoryException	Any repository exception
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public synchronized Enumeration elements() throws RepositoryException {
		Enumeration enumeration = null;
		MTTxContext id = new MTLocalTxContext();

		if (_context == null)
			throw new RepositoryException("No Repository context object");

		try {
			enumeration = _context.elements(id);
		} catch (ValuesHashException vhe) {
			enumeration = null;
			throw new RepositoryException(vhe);
		}
		return (enumeration);
	}
	
	/**
	 * Places an exclusive lock on the context.
	 *
	 * @return 		<code>true</code> if the lock was obtained,
	 *				<code>false</code> otherwise.
	 *
	 * @exception	RepositoryException	Any repository exception
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public boolean lockContext() throws RepositoryException {
		boolean rc = false;
		try {
			// Unlike the entry methods, this and the other context-level methods do not check for
			// a null _context.
			rc = _context.lockValuesHash(new MTLocalTxContext());
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}
		return (rc);
	}
	
	/**
	 * Removes the lock on the context.
	 *
	 * @exception	RepositoryException	Any repository exception
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public void unlockContext() throws RepositoryException {
		try {
			_context.unlockValuesHash(new MTLocalTxContext());
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}
	}
	
	/**
	 * Sets the current state of this ValuesHash.
	 *
	 * @param		state	State: constants defined in the RepositoryContext
	 *				class.
	 * 
	 * @exception	RepositoryException  Any repository exception
	 *
	 * @see			com.wm.app.repo.RepositoryBase
	 */
	public void setContextState(int state) throws RepositoryException {
		try {
			_context.setValuesHashState(new MTLocalTxContext(), state);
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}
	}
	
	/**
	 * Returns the current state of this ValuesHash.
	 *
	 * @return 		The current state.
	 * 
	 * @exception	RepositoryException  Any repository exception
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public int getContextState() throws RepositoryException {
		int state = 0;
		try {
			state = _context.getValuesHashState(new MTLocalTxContext());
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}
		return (state);
	}
	
	/**
	 * Adds a lock on the specified entry.
	 *
	 * @param		key		key representing the entry to lock
	 * @param		ltype	the type of lock
	 * @param		timeOut	the maximum time to wait for the lock
	 *
	 * @return 		<code>true</code> if the lock was granted,
	 *				<code>false</code> otherwise
	 * 
	 * @exception	RepositoryException  Any repository exception
	 *
	 * @see			com.wm.app.repo.RepositoryBase
	 */
	public boolean lockEntry(String key, int ltype, int timeOut)
			throws RepositoryException {
		MTTxContext id = new MTLocalTxContext();
		boolean rc = false;
		try {
			rc = _context.lockEntry(id, key, ltype, timeOut);
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}
		return (rc);
	}
	
	/**
	 * Removes a lock on the specified entry.
	 *
	 * @param		key		key representing the entry to unlock
	 * 
	 * @exception	RepositoryException  Any repository exception
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public void unlockEntry(String key) throws RepositoryException {
		MTTxContext id = new MTLocalTxContext();
		try {
			_context.unlockEntry(id, key);
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}
	}
	
	/**
	 * Retrieves the key of the underlying ValuesHash.
	 *
	 * @return		The key within the persistence repository that represents
	 * this context.
	 * 
	 * @exception	RepositoryException  Any repository exception
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 * @see			com.wm.util.queue.MTValuesHash
	 */
	public String getKey() throws RepositoryException {
		MTTxContext id = new MTLocalTxContext();
		// The storage exception is not translated here, and a null _context fails with a
		// NullPointerException.
		return (_context.getKey(id));
	}
	
	/**
	 * Returns current lock status on the persistence mechanism for
	 * the given entry.
	 *
	 * @param		key		key representing the entry to check
	 * @return		<code>true</code> if the entry is locked,
	 *				<code>false</code> otherwise
	 * 
	 * @exception	RepositoryException  Any repository exception
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 */
	public boolean isEntryLocked(String key) throws RepositoryException {
		MTTxContext id = new MTLocalTxContext();
		boolean rc = false;
		try {
			rc = _context.isEntryLocked(id, key);
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}
		return (rc);
	}
	
	/**
	 * Returns current lock status on the persistence mechanism for
	 * this context.
	 *
	 * @return		<code>true</code> if the context is locked,
	 *				<code>false</code> otherwise
	 * 
	 * @exception	RepositoryException  Any repository exception
	 *
	 * @see			com.wm.app.repo.LocalRepositoryContext
	 * @see			com.wm.util.queue.MTValuesHash
	 */
	public boolean isContextLocked() throws RepositoryException {
		MTTxContext id = new MTLocalTxContext();
		boolean rc = false;
		try {
			rc = _context.isValuesHashLocked(id);
		} catch (ValuesHashException vhe) {
			throw new RepositoryException(vhe);
		}
		return (rc);
	}
}
