package com.wm.util.queue;

import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.queue.resources.ValuesHashExceptionBundle;
import com.wm.util.queue.resources.ValuesHashNoLockExceptionBundle;
import com.wm.util.synch.LatchedSemaphore;
import com.wm.util.synch.WmMutex;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/* Purpose: This class implements the MTValuesHash interface with
* file based storage of the Values
*
* Locking Strategy:
*
* The FSMTValuesHash uses two types of locking mechanisms. One set of
* locking calls involve locking and unlocking of the entire ValuesHash.
* The other lock / unlock calls are at a Key/Entry level. To acquire the
* entry lock the object is represented in a "Reference Count" entry (RCEntry)
*
* In addition to the locking, a global mutex is maintained for the context.
*
* The global context mutex is acquired when checking information about the
* locks - acquiring the lock, etc. The mutex is always released before blocking
* for the entry lock. When the entry lock is acquired the mutex is acquired
* again and a check for valid operations is made.
*/
public class FSMTValuesHash implements MTValuesHash {
	//----------------------------------------------------------------
	// FSMTValuesHash Def's
	//----------------------------------------------------------------

	// // The Context and Key
	protected ValuesHash _context = null;
	private String _key = null;

	// The default value of indefinite wait for lock
	private int _indefLockWait = INDEFINITE;

	// // The Array of objects in the context
	private Hashtable _activeEntry = new Hashtable();

	// // Locking structure for the Global Context
	private LatchedSemaphore _contextLock = null;
	private WmMutex _contextMutex = null;
	private MTTxContext _contextOwner = null;

	// // The State of the Context
	private int _state = DELETED;

	// the coder
	private RPCBinCoder2 _coder;




	//----------------------------------------------------------------
	// FSMTValuesHash Constructor's
	//----------------------------------------------------------------

	/**
	 * Initialize the FSMTValuesHash object
	 * @param path - directory path where to store the Values object
	 * @param store - the filename of the ValuesHash
	 * @param storeName - the key for the ValuesHash
	 */
	private FSMTValuesHash(File path, String store, String storeName)
		throws ValuesHashException {
		try {
			_coder = new RPCBinCoder2();
			_context = FSValuesHash.create(path, store);
			_key = storeName;
			// The context latch starts signaled, so the first lockValuesHash call succeeds at
			// once.
			_contextLock = new LatchedSemaphore(true);
			_contextMutex = new WmMutex();
			_state = ACTIVE;
		} catch (IOException ioe) {
			throw new ValuesHashException(ioe.getMessage());
		}
	}

	/**
	 * Initialize the FSMTValuesHash object without an underlying ValuesHash
	 * @param store - not used
	 * @param storeName - they key for the Store
	 */
	protected FSMTValuesHash(
	String store,
	String storeName)
		throws ValuesHashException {
		_coder = new RPCBinCoder2();
		_key = storeName;
		_contextLock = new LatchedSemaphore(true);
		_contextMutex = new WmMutex();
		_state = ACTIVE;
	}



	/**
	 * Create returns the FSMTValuesHash
	 * @param path - directory path where to store the Values object
	 * @param store - the filename of the ValuesHash
	 * @param key - they key to the ValuesHash
	 */
	public static FSMTValuesHash create(
	File path,
	String store,
	String key)
		throws ValuesHashException {
		return new FSMTValuesHash(path, store, key);
	}

	/**
	 * Create returns the FSMTValuesHash
	 * @param store - the filename of the ValuesHash
	 * @param key - they key to the ValuesHash
	 */
	public static FSMTValuesHash create(String store, String key)
		throws ValuesHashException {
		return new FSMTValuesHash(null, store, key);
	}

	/**
	 * Set the default value for indefinite wait of lock.
	 */
	public void setIndefLockWait(int indefLockWaitTime){
		_indefLockWait = indefLockWaitTime;
	}



	//----------------------------------------------------------------
	// FSMTValuesHash Method's
	//----------------------------------------------------------------

	/*-------------------------------------------------------------*
	 * Public Interface Methods
	 *
	 *-------------------------------------------------------------*/
	/**
	 * Retrieves the Values that the key maps to.
	 * @param key - the key for the ValuesHash
	 * @return Values - a Values returned that represents the Values.
	 */
	public Values get(MTTxContext transaction, String key)
		throws ValuesHashException {
		return get(transaction, key, READ, INDEFINITE);
	}

	/**
	 * Retrieves the Values that the key maps to.
	 * @param transaction - the transaction id for the client
	 * @param key - the key for the ValuesHash
	 * @param accessMode - the requested access and locking value
	 * @return a Values that contains the Values
	 */
	public Values get(MTTxContext transaction, String key, int accessMode)
		throws ValuesHashException {
		return get(transaction, key, accessMode, INDEFINITE);
	}


	/**
	 * Retrieves the Values that the key maps to.
	 * @param transaction - the transaction id for the client
	 * @param key - the key for the ValuesHash
	 * @param accessMode - the requested access and locking value
	 * @param wait - the amount of time to wait for the requested lock
	 * @return a Values that contains the Values
	 */
	public Values get(
		MTTxContext transaction,
		String key,
		int accessMode,
		int wait)
		throws ValuesHashException {

		Values entryValues = null;
		RCEntry ent = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 11, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[3];
			o[0] = transaction.toString();
			o[1] = key;
			o[2] = new Integer(accessMode).toString();

			JournalLogger.logDebugPlus(5, 11, Debug2.FAC_VALHSH, o);
		}
		/* * * * * * * * * * * * * * *
		 * Does the underlying ValuesHash exist?
		 */
		if (_context == null)
			throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_NO_VHOBJ, "");

		try {
			/*
			 * Check to see that this transaction owns the ValuesHash
			 * if it doesn't we block until the folks own it
			 */
			checkContextOwner(transaction);
			/*
			 * Acquire mutex to check validity of request to the ValuesHash and
			 * Entry within the ValuesHash
			 */
			_contextMutex.lock();
			// Check the state of the VH
			checkContextState(transaction);
			ent = (RCEntry) _activeEntry.get(key);
			if (ent != null) {
				/*
				 * The VH cannot be locked while we are acquiring the Entry lock.
				 * However, we need to remain in sync due to operations that occur
				 * in the Value Hash ( add, delete, etc. ).
				 * This introduces a bit of a window where the entry might be
				 * deleted on us while we are blocked.  This is handled through entry
				 * management
				 */
				_contextMutex.unlock();
				// Our wait has to occur on the entry alone
				if (!ent.getEntryLock(transaction, accessMode, wait)) {
					// A failed getEntryLock returns with both the context and entry mutexes held.
					ent.unlock();
					_contextMutex.unlock();
					throw new ValuesHashNoLockException(ValuesHashNoLockExceptionBundle.class, ValuesHashNoLockExceptionBundle.VH_COULDNOT_ACQUIRE_LOCK, "", key);
				}
			} else {
				// No active entry yet, so create one locked for this transaction
				ent = new RCEntry(transaction, accessMode);
				_activeEntry.put(key, ent);
				ent.lock();
			}

			// If we've been successful in the lock then make the request
			entryValues = _context.get(key);

			// Remember to clean up.  This means that the get occurred on nothing
			if (entryValues == null) 
				_activeEntry.remove(key);
			
		} catch (ValuesHashException coe) {
			// clean up the locks
			releaseAllLocks(transaction, ent);
			throw coe;
		} catch (Exception e) {
			// wrap any other exceptions as ValuesHashException
			releaseAllLocks(transaction, ent);
			throw new ValuesHashException(e);
		} catch (OutOfMemoryError e) {
			// clean up the locks
			releaseAllLocks(transaction, ent);
			throw e;
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 12, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[3];
			o[0] = transaction.toString();
			o[1] = key;
			if (entryValues != null)
				o[2] = entryValues.toString();
			else
				o[2] = "null";

			JournalLogger.logDebugPlus(5, 12, Debug2.FAC_VALHSH, o);
		}

		// For a mode 2 or 3 get, the entry lock stays held after return; only the mutexes are
		// released. The caller must call put, unlockEntry or remove, or wait for
		// releaseExpiredLocks.
		releaseAllLocks(transaction, ent);

		return entryValues;
	}



	/**
	 * Adds a given Values to the ValuesHash
	 *  
	 * @param transaction - the transaction id for the client
	 * @param key - the key for the entry
	 * @param value - the values to store
	 * @return boolean - returns true if the value was added successfully
	 */
	public boolean add(MTTxContext transaction, String key, Values value)
		throws ValuesHashException {

		boolean success = false;
		RCEntry ent = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 13, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[3];
			o[0] = transaction.toString();
			o[1] = key;
			if (value != null)
				o[2] = value.toString();
			else
				o[2] = "null";

			JournalLogger.logDebugPlus(5, 13, Debug2.FAC_VALHSH, o);
		}

		if (_context == null)
			throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_NO_VHOBJ, "");

		try {

			checkContextOwner(transaction);
			_contextMutex.lock();
			// Check the state of the VH
			checkContextState(transaction);

			// If we've been successful in the lock then make the request
			success = _context.add(key, value);

			// Register an active entry for the newly added key
			if (success == true) {
				// The added key is tracked in mode 1 with no owner, so any transaction can take
				// its entry lock afterwards.
				ent = new RCEntry(transaction, 1);
				_activeEntry.put(key, ent);
			}

		} catch (ValuesHashException coe) {
			// release any locks acquired
			releaseAllLocks(transaction, null);
			throw coe;
		} catch (Exception e) {
			// wrap any other exceptions as ValuesHashException
			releaseAllLocks(transaction, null);
			throw new ValuesHashException(e);
		} catch (OutOfMemoryError e) {
			// clean up the locks
			releaseAllLocks(transaction, null);
			throw e;
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 14, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[2];
			o[0] = transaction.toString();
			o[1] = key;

			JournalLogger.logDebugPlus(5, 14, Debug2.FAC_VALHSH, o);
		}

		releaseAllLocks(transaction, null);

		return success;
	}


	/**
	 * Puts a given Values to the ValuesHash
	 *  
	 * @param transaction - the transaction id for the client
	 * @param key - the key for the entry
	 * @param value - the values to store
	 */
	public void put(MTTxContext transaction, String key, Values value)
		throws ValuesHashException {

		RCEntry ent = null;
		Values localValues = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 15, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[3];
			o[0] = transaction.toString();
			o[1] = key;
			if (value != null)
				o[2] = value.toString();
			else
				o[2] = "null";

			JournalLogger.logDebugPlus(5, 15, Debug2.FAC_VALHSH, o);
		}

		/* * * * * * * * * * * * * * *
		 * Does the underlying VH exist?
		 */
		if (_context == null)
			throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_NO_VHOBJ, "");

		try {

			checkContextOwner(transaction);
			_contextMutex.lock();
			// Check the state of the VH
			checkContextState(transaction);
			ent = (RCEntry) _activeEntry.get(key);
			if (ent == null) {
				// No active entry: look the key up to see whether it exists
				try {
					// retrieve it
					_contextMutex.unlock();
					localValues = get(transaction, key);
					_contextMutex.lock();

					// re-check the status
					checkContextState(transaction);
				} catch (ValuesHashException iae) {
					localValues = null;
				}
				// An existing key without an active entry was never locked by this caller, so
				// overwriting it is refused. A missing key, or one whose lookup failed, is stored
				// through add instead.
				if (localValues != null) {
					/*
					 * the key exists but there is no lock for it,
					 * so this is not going to work
					 */
					_contextMutex.unlock();
					throw new ValuesHashNoLockException(ValuesHashNoLockExceptionBundle.class, ValuesHashNoLockExceptionBundle.VH_NO_LOCK_FOR_KEY, "", key);
				} else {
					// The data is no longer here and this is being stored
					// as a new value
					_contextMutex.unlock();
					add(transaction, key, value);
					return;
				}
			} else if (!ent.isLockedforUpdate(transaction)) {
				// we can't complete the request
				throw new ValuesHashNoLockException(ValuesHashNoLockExceptionBundle.class, ValuesHashNoLockExceptionBundle.VH_NO_LOCK_FOR_KEY, "", key);
			}

			// put the data
			_context.put(key, value);

			// we've put it now so free the lock
			ent.releaseLock();
		} catch (ValuesHashException coe) {
			// release any associated locks acquired
			releaseAllLocks(transaction, ent);
			throw coe;
		} catch (Exception e) {
			// wrap any other exceptions as ValuesHashException
			releaseAllLocks(transaction, ent);
			throw new ValuesHashException(e);
		} catch (OutOfMemoryError e) {
			// clean up the locks
			releaseAllLocks(transaction, ent);
			throw e;
		}

		releaseAllLocks(transaction, ent);

		if (JournalLogger.isLogEnabledDebugPlus(5, 16, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[3];
			o[0] = transaction.toString();
			o[1] = key;
			if (localValues != null)
				o[2] = localValues.toString();
			else
				o[2] = "null";

			JournalLogger.logDebugPlus(5, 16, Debug2.FAC_VALHSH, o);
		}
	}

	/**
	 * Updates an existing entry in the ValuesHash without releasing its lock
	 *  
	 * @param  transaction - the transaction id for the client
	 * @param  key - the key for the entry
	 * @param  value - the values to store
	 */
	public void update(MTTxContext transaction, String key, Values value)
		throws ValuesHashException {

		RCEntry ent = null;
		Values localValues = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 15, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[3];
			o[0] = transaction.toString();
			o[1] = key;
			if (value != null)
				o[2] = value.toString();
			else
				o[2] = "null";

			JournalLogger.logDebugPlus(5, 15, Debug2.FAC_VALHSH, o);
		}

		if (_context == null)
			throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_NO_VHOBJ, "");

		try {

			checkContextOwner(transaction);
			_contextMutex.lock();
			// Check the state of the VH
			checkContextState(transaction);
			ent = (RCEntry) _activeEntry.get(key);
			if (ent == null) {
				// No active entry: look the key up to see whether it exists
				try {

					// retrieve it
					_contextMutex.unlock();
					localValues = get(transaction, key);
					_contextMutex.lock();

					// re-check the status
					checkContextState(transaction);

				} catch (ValuesHashException iae) {
					localValues = null;
				}
				if (localValues != null) {
					/*
					 * the key exists but there is no lock for it,
					 * so this is not going to work
					 */
					_contextMutex.unlock();
					throw new ValuesHashNoLockException(ValuesHashNoLockExceptionBundle.class, ValuesHashNoLockExceptionBundle.VH_NO_LOCK_FOR_KEY, "", key);
				} else {
					// The data is no longer here and this is being stored as a new value
					_contextMutex.unlock();
					add(transaction, key, value);
					return;
				}
			} else if (!ent.isLockedforUpdate(transaction)) {
				// we can't complete the request
				throw new ValuesHashNoLockException(ValuesHashNoLockExceptionBundle.class, ValuesHashNoLockExceptionBundle.VH_NO_LOCK_FOR_KEY, "", key);
			}

			// put the data
			_context.put(key, value);

		} catch (ValuesHashException coe) {
			// release any associated locks acquired
			releaseAllLocks(transaction, ent);
			throw coe;
		} catch (Exception e) {
			// wrap any other exceptions as ValuesHashException
			releaseAllLocks(transaction, ent);
			throw new ValuesHashException(e);
		} catch (OutOfMemoryError e) {
			// clean up the locks
			releaseAllLocks(transaction, ent);
			throw e;
		}

		releaseAllLocks(transaction, ent);

		if (JournalLogger.isLogEnabledDebugPlus(5, 16, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[3];
			o[0] = transaction.toString();
			o[1] = key;
			if (localValues != null)
				o[2] = localValues.toString();
			else
				o[2] = "null";

			JournalLogger.logDebugPlus(5, 16, Debug2.FAC_VALHSH, o);
		}
	}


	/**
	 * Removes from the valheshash
	 * @param transaction - the transaction id for the client
	 * @param key - the key for the values stored
	 * @return a boolean value to determine success
	 */
	public boolean remove(MTTxContext transaction, String key)
		throws ValuesHashException {

		boolean removed = false;
		RCEntry ent = null;
		if (JournalLogger.isLogEnabledDebugPlus(5, 17, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[2];
			o[0] = transaction.toString();
			o[1] = key;

			JournalLogger.logDebugPlus(5, 17, Debug2.FAC_VALHSH, o);
		}

		if (_context == null)
			throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_NO_VHOBJ, "");

		try {
			/*
			 * Check to see that the transaction owns the ValuesHash
			 * if it doesn't we block until the folks own it
			*/
			checkContextOwner(transaction);
			/*
			 * Acquire mutex to check validity of request to the ValuesHash
			 * and Entry within the ValuesHash
			 */
			_contextMutex.lock();
			// Check the state of the VH
			checkContextState(transaction);

			ent = (RCEntry) _activeEntry.get(key);
			_contextMutex.unlock();

			if (ent == null) {
				Values value;
				// A mode 3 get creates and locks the active entry for a key that exists. That
				// entry is looked up again below because the mutex was released in between.
				value = get(transaction, key, EXCLUSIVE, INDEFINITE);
				if (value == null) {
					return false;
				}
				_contextMutex.lock();
				// re-check the status and obtain a pointer to it again
				checkContextState(transaction);
				// If another thread removed the entry in the gap, this is null and the
				// NullPointerException is wrapped as a ValuesHashException.
				ent = (RCEntry) _activeEntry.get(key);
				ent.lock();
			} else {
				if (!ent.getEntryLock(
					transaction,
					EXCLUSIVE,
					INDEFINITE)) {
					releaseAllLocks(transaction, ent);
					throw new ValuesHashNoLockException(ValuesHashNoLockExceptionBundle.class, ValuesHashNoLockExceptionBundle.VH_COULDNOT_ACQUIRE_LOCK, "", key);
				}
			}

			// remove the values from the VH
			removed = _context.remove(key);
			// The active entry is dropped together with the stored value, so a later get for the
			// key creates a fresh entry.
			_activeEntry.remove(key);  // remove the entry from the VH
			ent.releaseLock();
			
		} catch (ValuesHashException coe) {
			// release the locks
			releaseAllLocks(transaction, ent);
			throw coe;
		} catch (Exception e) {
			// wrap any other exceptions as ValuesHashException
			releaseAllLocks(transaction, ent);
			throw new ValuesHashException(e);
		} catch (OutOfMemoryError e) {
			// clean up the locks
			releaseAllLocks(transaction, ent);
			throw e;
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 18, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[3];
			o[0] = transaction.toString();
			o[1] = key;
			o[2] = (new Boolean(removed)).toString();

			JournalLogger.logDebugPlus(5, 18, Debug2.FAC_VALHSH, o);
		}
 
		releaseAllLocks(transaction, ent);

		return removed;
	}



	/**
	 * Checks for a key entry in the FSMTValuesHash
	 * 
	 * @param transaction - the transaction id for the client
	 * @param key - the key for the values that is stored
	 * @return a boolean based on the success of the result
	 */
	public boolean containsKey(MTTxContext transaction, String key)
		throws ValuesHashException {

		Values localValues = null;
		RCEntry lockedEntry = null;
		boolean foundKey = true;
		if (JournalLogger.isLogEnabledDebugPlus(5, 19, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[2];
			o[0] = transaction.toString();
			o[1] = key;

			JournalLogger.logDebugPlus(5, 19, Debug2.FAC_VALHSH, o);
		}

		/* * * * * * * * * * * * * * *
		 * Does the underlying VH exist?
		 */
		if (_context == null)
			throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_NO_VHOBJ, "");

		try {
			/*
			 * Check to see that the transaction owns the ValuesHash
			 * if it doesn't we block until the folks own it
			 */
			checkContextOwner(transaction);

			/*
			 * Acquire mutex to check validity of request to the ValuesHash
			 * and Entry within the ValuesHash
			 */
			_contextMutex.lock();
			// Check the state of the VH
			checkContextState(transaction);

			lockedEntry = (RCEntry) _activeEntry.get(key);
			// A key with an active entry counts as present without reading storage, even if its
			// stored value was removed meanwhile.
			if (lockedEntry == null) {
				// No active entry: look the key up in the store
				_contextMutex.unlock();

				localValues = get(transaction, key);

				// re-check the status
				_contextMutex.lock();
				checkContextState(transaction);
				if (localValues == null) 
					foundKey = false;
			}
		} catch (InterruptedException ie) {
			// release the locks
			releaseAllLocks(transaction, null);
			throw new ValuesHashException(ie);
		} catch (ValuesHashException coe) {
			// release the locks
			releaseAllLocks(transaction, null);
			throw coe;
		} catch (Exception e) {
			// wrap any other exceptions as ValuesHashException
			releaseAllLocks(transaction, null);
			throw new ValuesHashException(e);
		} catch (OutOfMemoryError e) {
			// clean up the locks
			releaseAllLocks(transaction, null);
			throw e;
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 20, Debug2.FAC_VALHSH)) {
			Object[] o = new Object[3];
			o[0] = transaction.toString();
			o[1] = key;
			if (localValues != null)
				o[2] = localValues.toString();
			else
				o[2] = "null";

			JournalLogger.logDebugPlus(5, 20, Debug2.FAC_VALHSH, o);
		}

		releaseAllLocks(transaction, null);

		return foundKey;
	}

	/**
	 * Used to retrieve the keys to the valueshash
	 *
	 * @param transaction - the transaction id for the client
	 * @return an interator with the key values
	 */
	public Enumeration keys(MTTxContext transaction)
		throws ValuesHashException {

		Enumeration keyEntries = null;

		if (_context == null) 
			throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_NO_VHOBJ, "");

		try {
			checkContextOwner(transaction);
 			_contextMutex.lock();
			// Check the state of the VH
			checkContextState(transaction);

			keyEntries = _context.keys();

		} catch (ValuesHashException coe) {
			keyEntries = null;
			releaseAllLocks(transaction, null);
			throw coe;
		} catch (Exception e) {
			keyEntries = null;
			// wrap any other exceptions as ValuesHashException
			releaseAllLocks(transaction, null);
			throw new ValuesHashException(e);
		} catch (OutOfMemoryError e) {
			keyEntries = null;
			// clean up the locks
			releaseAllLocks(transaction, null);
			throw e;
		}

		releaseAllLocks(transaction, null);

		return keyEntries;
	}


	/**
	 * Used to retrieve enumeration of elements of the valuesHash
	 *
	 * @param transaction - the transaction id for the client
	 * @return an interator with the values for the respective keys
	 */
	public Enumeration elements(MTTxContext transaction)
		throws ValuesHashException {

		Enumeration keyEntries = null;

		if (_context == null)
			throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_NO_VHOBJ, "");

		try {

			// These really don't change anything for the contextLock, but 
			// the they should be locked so that they can be in sync
			checkContextOwner(transaction);
 			_contextMutex.lock();

			// Check the state of the VH
			checkContextState(transaction);

			keyEntries = _context.elements();

		} catch (ValuesHashException coe) {
			keyEntries = null;
			releaseAllLocks(transaction, null);
			throw coe;
		} catch (Exception e) {
			keyEntries = null;
			// wrap any other exceptions as ValuesHashException
			releaseAllLocks(transaction, null);
			throw new ValuesHashException(e);
		} catch (OutOfMemoryError e) {
			keyEntries = null;
			// clean up the locks
			releaseAllLocks(transaction, null);
			throw e;
		}

		releaseAllLocks(transaction, null);

		return keyEntries;
	}


	/**
	 * Locks down the entire ValuesHash
	 * @param transaction - the transaction id for the client
	 * @return boolean - indicates success if true
	 */
	public boolean lockValuesHash(MTTxContext transaction)
		throws ValuesHashException {

		boolean success = false;

		try {
			boolean gotIt = false;

			// Spins without sleeping, taking the mutex on each pass, until _contextLock is
			// signaled or this transaction already owns the hash. checkContextOwner blocks on
			// semWait only while another transaction is the owner.
			while (gotIt == false) {

				/*
				 * Check the context owner
				 */
				checkContextOwner(transaction);

				/*
				 * Lock the contextMutex so that we can check the manipulation
				 * of the contextLock
				 */
				_contextMutex.lock();

				if (_contextLock.isSignaled()
					|| (_contextOwner != null && _contextOwner.equals(transaction))) {
					// Resetting the latch makes other transactions block in checkContextOwner
					// until unlockValuesHash posts it.
					_contextLock.semReset();
					_contextOwner = transaction;
					gotIt = true;
					success = true;
					_contextMutex.unlock();
					return (success);
				}

				// Release the contextMutex so that we can let go of it
				_contextMutex.unlock();

			
			}
		} catch (Exception e) {
			// This only checks that the mutex is held by some thread, not that this thread holds
			// it.
			if (_contextMutex.isAcquired()) { // ensure that we get it
				_contextMutex.unlock();
			}
			throw new ValuesHashException(e.getMessage());
		} 

		return success;
	}

	/*
	 * Unlocks the entire ValuesHash if the transaction owns it
	 * @param transaction - the transaction id for the client
	 */
	public void unlockValuesHash(MTTxContext transaction)
		throws ValuesHashException {
		_contextMutex.lock();
		if (_contextOwner != null && _contextOwner.equals(transaction)) {
			_contextLock.semPost();
			_contextOwner = null;
		}
		_contextMutex.unlock();
	}

	/**
	 * Locks down the entry
	 * @param  transaction - the transaction id for the client
	 * @param key - the key for the entry
	 * @param accessMode - the requested access and locking mode
	 * @param wait - the amount of time to wait for the requested lock
	 * @return boolean - indicates success if true
	 */
	public boolean lockEntry(MTTxContext transaction,
							 String key,
			 				 int accessMode,
			 				 int wait)
		throws ValuesHashException {
		RCEntry ent = null;
		boolean success = false;

		try {

			checkContextOwner(transaction);
			_contextMutex.lock();

			// Check the state of the ValuesHash
			checkContextState(transaction);

			// Get the entry
			ent = (RCEntry) _activeEntry.get(key);
			if (ent != null) {
				_contextMutex.unlock();
				if (ent.getEntryLock(transaction, accessMode, wait))
					success = true;
			} else {
				// try to get the entry by "locking" it down
				Values value = _context.get(key);
				if (value != null) {
					ent = new RCEntry(transaction, accessMode);
					_activeEntry.put(key, ent);
					ent.lock();
					success = true;
				}
			}
		}catch (ValuesHashException coe) {
			// release any previously acquired locks
			releaseAllLocks(transaction, ent);
			throw coe;
		} catch (Exception e) {
			// wrap any other exceptions as ValuesHashException
			releaseAllLocks(transaction, ent);
			throw new ValuesHashException(e);
		} catch (OutOfMemoryError e) {
			// clean up the locks
			releaseAllLocks(transaction, ent);
			throw e;
		}

		releaseAllLocks(transaction, ent);
		return success;
	}

	/**
	 * Unlocks the entire entry
	 * @param  transaction -  the transaction id for the client
	*/
	public void unlockEntry(MTTxContext transaction, String key)
		throws ValuesHashException {

		RCEntry ent = null;

		try {
			// make sure we're ready to go before we start
			checkContextOwner(transaction);
			_contextMutex.lock();

			// Check the state of the VH
			checkContextState(transaction);

			// Get the entry
			ent = (RCEntry) _activeEntry.get(key);
			if (ent != null) {
				// isLockedforUpdate takes the entry mutex; only this transaction's own lock is released
				if (ent.isLockedforUpdate(transaction))
					ent.releaseLock();
			}

		} catch (ValuesHashException coe) {
			// release any previously acquired locks
			releaseAllLocks(transaction, ent);
			throw coe;
		} catch (Exception e) {
			// wrap any other exceptions as ValuesHashException
			releaseAllLocks(transaction, ent);
			throw new ValuesHashException(e);
		} catch (OutOfMemoryError e) {
			// clean up the locks
			releaseAllLocks(transaction, ent);
			throw e;
		}
		
		// release any activly set locks
		releaseAllLocks(transaction, ent);
	}

	/** returns the key used for the entry */
	public String getKey(MTTxContext transaction) {
		return _key;
	}

	/** Checks to see if the ValuesHash is locked */
	public boolean isValuesHashLocked(MTTxContext transaction)
		throws ValuesHashException {

		boolean locked = false;

		_contextMutex.lock();
		// The hash counts as locked when an owner is recorded or when the latch is still reset.
		if (_contextOwner != null || !_contextLock.isSignaled())
			locked = true;
		_contextMutex.unlock();

		return locked;
	}

	/** Checks to see if the entry is locked to the current requestor */
	public boolean isEntryLocked(MTTxContext transaction, String key)
		throws ValuesHashException {

		boolean locked = false;
		RCEntry ent = null;

		try {
		checkContextOwner(transaction);
		_contextMutex.lock();

		// Check the state of the VH
		checkContextState(transaction);

		ent = (RCEntry) _activeEntry.get(key);
		if (ent != null)
			locked = ent.isLockedforUpdate(transaction);
		} catch (Exception e) {
			releaseAllLocks(transaction, ent);
			throw new ValuesHashException(e);
		} catch (OutOfMemoryError e) {
			// clean up the locks
			releaseAllLocks(transaction, ent);
			throw e;
		}

		releaseAllLocks(transaction, ent);
		return locked;
	}



	/* * * * * * * * * * * * * * * * * * * * * *
	 * 	Private Methods
	 * * * * * * * * * * * * * * * * * * * * * */
	/**
	 * Checks to see if another transaction owns the ValuesHash
	 * and if so blocks until the ValuesHash lock is posted.
	 * The contextMutex is released on return.
	 * @param	 transaction	 -	 requestor for the lock
	 */
	private void checkContextOwner(MTTxContext transaction)
		throws InterruptedException {

		// The mutex is released before blocking on _contextLock so the owning transaction can
		// still take it to unlock. After the wait returns nothing is re-checked, so another
		// transaction may have locked the whole hash again by the time the caller proceeds.
		_contextMutex.lock();
		if (_contextOwner != null && !_contextOwner.equals(transaction)) {
			_contextMutex.unlock();
			_contextLock.semWait();
		} else {
			_contextMutex.unlock();
		}
	}


	/**
	 * Unlocks the context mutex before throwing, so the caller must hold it on entry; the catch
	 * handlers' releaseAllLocks only unlocks what is still acquired. A state of 0 means the
	 * ValuesHash has been marked deleted.
	 */
	private void checkContextState(MTTxContext transaction)
		throws ValuesHashException {

		if (getValuesHashState(transaction) == DELETED) {
			_contextMutex.unlock();
			throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_VH_DELETED, "");
		}
	}

	/**
	 * Releases all of the entry, Values Hash, and mutex locks
	 * @param ent - the entry for the lock to be released
	 */
	private void releaseAllLocks(MTTxContext transaction, RCEntry ent)
		throws ValuesHashException {

		// Releases in reverse order of acquisition: the entry mutex, then the context mutex, then
		// ownership of the whole hash. Because of the last step, every single-entry call made by a
		// transaction that holds the hash lock ends that hash lock.
		if (ent != null && ent.isAcquired())
			ent.unlock();

		if (_contextMutex.isAcquired())
			_contextMutex.unlock();

		if (_contextOwner != null)
			unlockValuesHash(transaction);
	}

	/*---------------------------------------------------------------------
	 *	State Management on the FSMTValuesHash
	 *---------------------------------------------------------------------*/

	/** Returns the valuesHashState */
	public int getValuesHashState(MTTxContext transaction)
		throws ValuesHashException {
		return _state;
	}



	/** Sets the state of the values hash */
	public void setValuesHashState(MTTxContext transaction, int state)
		throws ValuesHashException {
		// Only 0 (deleted) and 1 (active) are accepted; other values are silently ignored.
		if (state == ACTIVE || state == DELETED)
			_state = state;
	}

	/**
	 * Turns Synchronous writing on for the underlying FSValuesHash.
	 */
	public void setSyncWrites(boolean on) {
		((FSValuesHash) _context).setSyncWrites(on);
	}

	/** closes the FSMTValuesHash */
	public void close() throws IOException {
		_context.close();
	}

	/**
	 * Release any expired entries in the VH
	 */
	public void releaseExpiredLocks(int expTime) {
		// Walks the live entries without holding the context mutex; each entry is checked under
		// its own mutex.
		Enumeration obj = _activeEntry.elements();
		RCEntry ent = null;
		while (obj.hasMoreElements()) {
			ent = (RCEntry) obj.nextElement();
			ent.releaseExpiredLock(expTime);
		}
	}


	//---------------------------------------------------------------------
	// 	FSMTValuesHash Data Structures
	//---------------------------------------------------------------------
	class RCEntry {

		private MTTxContext _owner = null;
		private int _lockMode = READ;
		private LatchedSemaphore _entryLock = null;
		private WmMutex _entryMutex = null;			
		private long _timeLocked = 0;
		
		public RCEntry(MTTxContext owner, int accessMode) {
			_owner = owner;
			_lockMode = accessMode;
			// The entry latch starts unsignaled; only a later releaseLock posts it.
			_entryLock = new LatchedSemaphore(false);
			_entryMutex = new WmMutex();
			if (_lockMode != READ)
				_timeLocked = System.currentTimeMillis();
		}

		public void lock() {
			_entryMutex.lock();
		}

		public void unlock() {
			_entryMutex.unlock();
		}

		public boolean isAcquired() {
			return _entryMutex.isAcquired();
		}

		/**
		 * Grants an entry lock in mode 1, 2 or 3 and returns with both the context mutex and the
		 * entry mutex held whether or not it succeeds; callers rely on releaseAllLocks or an
		 * explicit unlock to drop them. Mode 1 only waits on a mode 3 holder, while modes 2 and 3
		 * wait on any non-mode-1 holder other than the requester. Any other accessMode never
		 * grants the lock and returns false.
		 */
		public boolean getEntryLock(
			MTTxContext id,
			int accessMode,
			int wait)
			throws ValuesHashException {


			boolean success = false;
			boolean retry = true;

			// First Set the Lock on this Value Hash Entry			
			while (retry == true) {
				// retry this in case the state has changed on us
				_contextMutex.lock();
				// check the state to see if the ValueHash was deleted on us
				checkContextState(id);

				_entryMutex.lock();
				switch (accessMode) {
					case READ :
						/*
						 * if the entry is held in mode 3 by another
						 * transaction we have to wait for it
						 */
						if (_lockMode == EXCLUSIVE && _owner != null && !id.equals(_owner)) {
							if (JournalLogger.isLogEnabledDebugPlus(5, 21, Debug2.FAC_VALHSH))
								JournalLogger.logDebugPlus(5, 21, Debug2.FAC_VALHSH, id.toString());
							retry = waitForEntryLock(id, wait);
						} else {
							success = true;
							retry = false;
						}
						break;
					case SHARE :
						/* * * * * * * * * * * * * * * * * * * * * * * * * *
						 * If we find that the lock has been set in a mode
						 * other than 1, then we have to wait unless we
						 * already own it
						 */
						if (_lockMode != READ) {
							if (_owner != null && id.equals(_owner)) {
								success = true;
								retry = false;
							} else {
								if (JournalLogger.isLogEnabledDebugPlus(5, 22, Debug2.FAC_VALHSH))
									JournalLogger.logDebugPlus(5, 22, Debug2.FAC_VALHSH, id.toString());
								retry = waitForEntryLock(id, wait);
							}
						} else {
							success = true;
							retry = false;
							// set the lock for future access
							_lockMode = SHARE;
						}
						break;
					case EXCLUSIVE :

						/* * * * * * * * * * * * * * * * * * * * * * * *
						 * If we find that the lock has been set in a mode
						 * other than 1, then we have to wait unless we
						 * already own it
						 */
						if (_lockMode != READ) {
							if (_owner != null && id.equals(_owner)) {
								success = true;
								retry = false;
							} else {
 								// log that we blocked
								if (JournalLogger.isLogEnabledDebugPlus(5, 23, Debug2.FAC_VALHSH))
								JournalLogger.logDebugPlus(5, 23, Debug2.FAC_VALHSH, id.toString());

								// wait for the entry lock
								retry = waitForEntryLock(id, wait);
							}
						} else {
							// this is the first lock on the Item
							success = true;
							retry = false;
							// set the access level for future requests
							_lockMode = EXCLUSIVE;
						}

						break;
					default :
				}
				// A retry releases both mutexes, so each pass re-acquires them in the same order,
				// context first and entry second, and re-checks the ValuesHash state.
				if (retry == true) {
					_entryMutex.unlock();
					_contextMutex.unlock();
				}
			}

			// Mode 1 readers never become the owner and never reset the latch, so several readers
			// can share an entry. Only a mode 2 or 3 grant records the owner and the lock time and
			// closes the latch until releaseLock posts it.
			if (accessMode != READ) {
				if (success == true) {
					if (JournalLogger.isLogEnabledDebugPlus(5, 24, Debug2.FAC_VALHSH))
						JournalLogger.logDebugPlus(5, 24, Debug2.FAC_VALHSH, id.toString());
					_owner = id;
					_timeLocked = System.currentTimeMillis();
					// reset the entry latch until the lock is released
					_entryLock.semReset();
				}
			}
			return success;
		}

		// Leaves the entry mutex held; callers release it afterwards
		public boolean isLockedforUpdate(MTTxContext id) {
			_entryMutex.lock();
			boolean locked = false;
			if ((_lockMode == SHARE || _lockMode == EXCLUSIVE)
				&& _owner != null && _owner.equals(id)) {
				locked = true;
			}
			return locked;
		}

		public void releaseLock() {
			_lockMode = READ;
			_owner = null;
			_timeLocked = 0;
			_entryLock.semPost();
		}

		/**
		 * Returns with the context and entry mutexes held when it returns true, when the time
		 * runs out after a semWait, or when the wait is interrupted. It returns false at once
		 * when wait is 0. A wait of -1 takes _indefLockWait, and a configured value
		 * of -1 waits with no time limit.
		 */
		public boolean waitForEntryLock(MTTxContext jobid, int wait)
			throws ValuesHashException {

			boolean waited = false;
			int timeToWait = wait;
			long start = 0;

			// if we're told not to wait, then don't
			if (wait == 0)
				return false;
				
			// an indefinite wait uses the configured default
			if (timeToWait == INDEFINITE)
				timeToWait = _indefLockWait; 
			
			// if the value is greater than 0 start the timer
			if (timeToWait > 0) 
				start = System.currentTimeMillis();

			try {
				_entryMutex.unlock();
				_contextMutex.unlock();
				if (timeToWait != INDEFINITE) {
					while (true) {
						// wait for the lock to post
						_entryLock.semWait(timeToWait);
						_contextMutex.lock();
						// make sure the state of the VH is still good
						checkContextState(jobid);
						_entryMutex.lock();
						/*
						 * Remember to subtract out the amount of time since start
						 * from the total wait time
						 */
						 long now = System.currentTimeMillis();
						 timeToWait -= (int)(now - start);
						 start = now;
						 if (timeToWait <=0 ) 
						 	break; // we still don't have the lock
						 else if (_entryLock.isSignaled()) {
						 	waited = true;
						 	break;
						 } else {
							 // otherwise loop back around someone posted before the main lock
							_entryMutex.unlock();
							_contextMutex.unlock();
						 }
					}
				} else {
					_entryLock.semWait();
					_contextMutex.lock();
					// make sure the state of the VH is still good
					checkContextState(jobid);
					_entryMutex.lock();
					waited = true;
				}
			} catch (InterruptedException ie) {
				// take the mutexes back so the caller holds them as after a timeout
				_contextMutex.lock();
				_entryMutex.lock();
			}

			return waited;
		}

		public void releaseExpiredLock(int lockTime) {
			// _timeLocked is 0 for an entry created in mode 1, so diff is close to the current
			// clock value; the _lockMode check keeps such entries from being released. The (int)
			// cast can wrap for very old timestamps.
			int diff = (int) (System.currentTimeMillis() - _timeLocked);
			lock();
			if (diff >= lockTime && _lockMode != READ) {
				if (JournalLogger.isLogEnabledDebugPlus(5, 25, Debug2.FAC_VALHSH)) {
					Object[] o = new Object[4];
					if (_owner != null)
						o[0] = _owner.toString();
					else
						o[0] = "no owner";
					o[1] = new Integer(_lockMode).toString();
					o[2] = new Long(lockTime).toString();
					o[3] = new Long(diff).toString();

					JournalLogger.logDebugPlus(5, 25, Debug2.FAC_VALHSH, o);
				}
				releaseLock();
			}
			unlock();
		}
	}	
}
