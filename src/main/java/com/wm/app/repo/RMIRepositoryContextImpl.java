/*
 * Exposes one MTValuesHash to remote callers over RMI, with each call naming its transaction by a
 * long id. Every method wraps that id in an MTRemoteTxContext and forwards the call to the hash.
 * Writes decode the caller's bytes into Values with RPCBinCoder2 before storing them. Reads encode
 * the stored Values back into bytes the same way. Failures from the hash come back to the caller
 * as RepositoryException; lock refusals on get, put and update come back as
 * RepositoryNoLockException instead.
 */
package com.wm.app.repo;

import com.wm.util.ByteOutputBuffer;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.queue.MTRemoteTxContext;
import com.wm.util.queue.MTTxContext;
import com.wm.util.queue.MTValuesHash;
import com.wm.util.queue.ValuesHashException;
import com.wm.util.queue.ValuesHashNoLockException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Because it extends UnicastRemoteObject, each constructor's super() call exports the instance as
 * a remote object, which is why both constructors declare RemoteException.
 */
public class RMIRepositoryContextImpl extends UnicastRemoteObject implements RemoteRepositoryContext {

	/**
	 * The hash behind every call. While it is null, get, add, put, update, remove, containsKey,
	 * keys and elements throw RepositoryException with the message "No Repository context object".
	 */
	private MTValuesHash _context = null;
	private String _key = null;
	/**
	 * A single coder is shared by all remote threads. Both conversion helpers are synchronized on
	 * this instance, so its encode and decode calls never run at the same time.
	 */
	private RPCBinCoder2 _coder = new RPCBinCoder2();
	private RMIRepositoryImpl _parent = null;

    /**
     * An instance built this way has no hash, so the data methods listed on _context refuse every
     * call.
     */
    public RMIRepositoryContextImpl() throws RemoteException {
        super();
    }

	/**
	 * Keeps the supplied hash, key and parent as given; no check is made that the hash is
	 * non-null.
	 */
	public RMIRepositoryContextImpl(RMIRepositoryImpl parent, String key, MTValuesHash context) throws RemoteException, RepositoryException {
		super();
		_parent = parent;
		_context = context;
		_key = key;
	}

	/**
	 * Returns the encoded bytes of the value stored under key, or null when the hash returns no
	 * value. The mode and wait arguments pass unchanged to the hash, which decides locking and
	 * blocking. Debug logging runs before the null-context check, so a refused request still
	 * leaves a log entry.
	 */
	public byte[] get(long id, String key, int mode, int wait) throws RepositoryException {
		Values v = null;
		byte[] b = null;
		// A fresh MTRemoteTxContext is made on every call from the raw id; the hash only ever sees
		// this wrapper.
		MTTxContext tid = new MTRemoteTxContext(id);

		if (JournalLogger.isLogEnabledDebugPlus(5, 77, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[3];
            o[0] = tid.toString();
            o[1] = key;
            o[2] = (new Integer(mode)).toString();
            JournalLogger.logDebugPlus(5, 77, Debug2.FAC_REPOSITORY, o);
        }

		if (_context == null) {
			throw new RepositoryException("No Repository context object");
		}

		try {
			v = _context.get(tid, key, mode, wait);
			if (v != null) {
				b = convertValuesToBytes(v);
			}
		} catch (ValuesHashNoLockException e) {
			throw new RepositoryNoLockException(e);
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		} catch (java.lang.Exception e) {
			throw new RepositoryException(e);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 78, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[3];
            o[0] = tid.toString();
            o[1] = key;
            if (v != null) {
            	o[2] = v.toString();
            } else {
            	o[2] = "null";
            }
            JournalLogger.logDebugPlus(5, 78, Debug2.FAC_REPOSITORY, o);
        }

		return b;
	}


    /**
     * Uses READ mode and INDEFINITE wait.
     */
    public byte[] get(long id, String key) throws RepositoryException {
		return get(id, key, READ, INDEFINITE);
	}

	/**
	 * Uses the caller's mode with INDEFINITE wait.
	 */
	public byte[] get(long id, String key, int mode) throws RepositoryException {
		return get(id, key, mode, INDEFINITE);
	}

	/**
	 * Returns whatever the hash's add reports. A null byte array is decoded to a null Values and
	 * handed to the hash as is. There is no separate no-lock catch here, so every failure arrives
	 * as RepositoryException.
	 */
	public boolean add(long id, String key, byte[] value) throws RepositoryException {
		boolean rc = false;
		MTTxContext tid = new MTRemoteTxContext(id);

		if (JournalLogger.isLogEnabledDebugPlus(5, 79, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[3];
            o[0] = tid.toString();
            o[1] = key;
            if (value != null) {
            	// toString on a byte array yields its type and identity hash, not its contents.
            	o[2] = value.toString();
            } else {
            	o[2] = "null";
            }
            JournalLogger.logDebugPlus(5, 79, Debug2.FAC_REPOSITORY, o);
        }

		if (_context == null) {
			throw new RepositoryException("No Repository context object");
		}

		try {
			rc = _context.add(tid , key, convertBytesToValues(value));
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		} catch (java.lang.Exception e) {
			throw new RepositoryException(e);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 80, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[2];
            o[0] = tid.toString();
            o[1] = key;
            JournalLogger.logDebugPlus(5, 80, Debug2.FAC_REPOSITORY, o);
        }

		return rc;
	}


    /**
     * Decoding happens inside the try, so a malformed byte stream's IOException is reported as
     * RepositoryException, and nothing is stored. A null array stores a null Values.
     */
    public void put(long id, String key, byte[] value) throws RepositoryException {
		MTTxContext tid = new MTRemoteTxContext(id);
		Values v = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 81, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[3];
            o[0] = tid.toString();
            o[1] = key;
            o[2] = (value != null) ? (new Integer(value.length)).toString() : "null";
            JournalLogger.logDebugPlus(5, 81, Debug2.FAC_REPOSITORY, o);
        }

		if (_context == null) {
			throw new RepositoryException("No Repository context object");
		}

		try {
			v = convertBytesToValues(value);
			_context.put(tid , key, v);
		} catch (ValuesHashNoLockException e) {
			throw new RepositoryNoLockException(e);
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		} catch (java.lang.Exception e) {
			throw new RepositoryException(e);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 82, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[3];
            o[0] = tid.toString();
            o[1] = key;
            if (v != null) {
            	o[2] = v.toString();
            } else {
            	o[2] = "null";
            }
            JournalLogger.logDebugPlus(5, 82, Debug2.FAC_REPOSITORY, o);
        }

	}

    /**
     * Follows the same steps and log codes 81 and 82 as put; the only difference is the call to
     * update on the hash.
     */
    public void update(long id, String key, byte[] value) throws RepositoryException {
		MTTxContext tid = new MTRemoteTxContext(id);
		Values v = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 81, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[3];
            o[0] = tid.toString();
            o[1] = key;
            o[2] = (value != null) ? (new Integer(value.length)).toString() : "null";
            JournalLogger.logDebugPlus(5, 81, Debug2.FAC_REPOSITORY, o);
        }

		if (_context == null) {
			throw new RepositoryException("No Repository context object");
		}

		try {
			v = convertBytesToValues(value);
			_context.update(tid , key, v);
		} catch (ValuesHashNoLockException e) {
			throw new RepositoryNoLockException(e);
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		} catch (java.lang.Exception e) {
			throw new RepositoryException(e);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 82, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[3];
            o[0] = tid.toString();
            o[1] = key;
            if (v != null) {
            	o[2] = v.toString();
            } else {
            	o[2] = "null";
            }
            JournalLogger.logDebugPlus(5, 82, Debug2.FAC_REPOSITORY, o);
        }

	}

    /**
     * Returns the hash's result, which is also written to the debug log as "true" or "false".
     */
    public boolean remove (long id, String key) throws RepositoryException {
		boolean rc = false;
		MTTxContext tid = new MTRemoteTxContext(id);

		if (JournalLogger.isLogEnabledDebugPlus(5, 83, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[2];
            o[0] = tid.toString();
            o[1] = key;
            JournalLogger.logDebugPlus(5, 83, Debug2.FAC_REPOSITORY, o);
        }

		if (_context == null) {
			throw new RepositoryException("No Repository context object");
		}

		try {
			rc = _context.remove(tid, key);
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		} catch (java.lang.Exception e) {
			throw new RepositoryException(e);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 84, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[3];
            o[0] = tid.toString();
			o[1] = key;
            o[2] = (new Boolean(rc)).toString();
            JournalLogger.logDebugPlus(5, 84, Debug2.FAC_REPOSITORY, o);
        }

		return rc;
	}

    /**
     * The initial true is always overwritten by the hash's answer, or an exception is thrown
     * first.
     */
    public boolean containsKey(long id, String key) throws RepositoryException {
		MTTxContext tid = new MTRemoteTxContext(id);
		boolean rc = true;

		if (JournalLogger.isLogEnabledDebugPlus(5, 85, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[2];
            o[0] = tid.toString();
            o[1] = key;
            JournalLogger.logDebugPlus(5, 85, Debug2.FAC_REPOSITORY, o);
        }

		if (_context == null) {
			throw new RepositoryException("No Repository context object");
		}

		try {
			rc = _context.containsKey(tid, key);
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		} catch (java.lang.Exception e) {
			throw new RepositoryException(e);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 86, Debug2.FAC_REPOSITORY)) {
            Object[] o = new Object[2];
            o[0] = tid.toString();
            o[1] = key;
            JournalLogger.logDebugPlus(5, 86, Debug2.FAC_REPOSITORY, o);
        }

		return rc;
	}

	/**
	 * Copies the hash's key enumeration into a new array under this object's lock; an empty hash
	 * gives a zero-length array. Unlike the single-entry methods, no debug logging is done.
	 */
	public synchronized String[] keys(long id) throws RepositoryException {
		Enumeration enumeration = null;
		Vector keys = new Vector();
		String[] skeys = null;
		MTTxContext tid = new MTRemoteTxContext(id);

		if (_context == null) {
			throw new RepositoryException("No Repository context object");
		}

		try {
			enumeration = _context.keys(tid);
			while (enumeration.hasMoreElements()) {
				keys.addElement((String)enumeration.nextElement());
			}
			skeys = new String[keys.size()];

			keys.copyInto(skeys);
			return skeys;
		} catch (ValuesHashException e) {
			enumeration = null;
			throw new RepositoryException(e);
		}
	}

	/**
	 * Encodes every stored Values and returns them as one array of byte arrays. The allocation
	 * uses the longest encoding as the row length, but each row is then replaced by its own
	 * encoded array. For example, encodings of 10 and 25 bytes first allocate a 2 by 25 array, and
	 * the rows end up 10 and 25 bytes long.
	 */
	public synchronized byte[][] elements(long id) throws RepositoryException {
		Enumeration enumeration = null;
		Vector elements = new Vector();
		byte[][] selements = null;
		byte[] selem = null;
		MTTxContext tid = new MTRemoteTxContext(id);
		int maxsize = 0;

		if (_context == null) {
			throw new RepositoryException("No Repository context object");
		}

		try {
			enumeration = _context.elements(tid);
			while (enumeration.hasMoreElements()) {
				selem = convertValuesToBytes((Values)enumeration.nextElement());
				if (selem.length > maxsize) {
					maxsize = selem.length;
				}
				elements.addElement(selem);
			}
			selements = new byte[elements.size()][maxsize];
			for (int i=0; i < elements.size(); i++) {
				selements[i] = (byte[])elements.elementAt(i);
			}
			// Empties the Vector once its arrays have been copied into the result.
			elements.removeAllElements();
			return selements;
		} catch (ValuesHashException e) {
			enumeration = null;
			throw new RepositoryException(e);
		} catch (IOException e) {
			enumeration = null;
			throw new RepositoryException(e);
		}
	}

	/**
	 * Returns the hash's answer on whether it granted the whole-hash lock to this transaction.
	 * There is no context check and no logging here, unlike the data methods.
	 */
	public boolean lockContext(long id) throws RepositoryException {
		boolean rc = false;
		try {
			rc = _context.lockValuesHash(new MTRemoteTxContext(id));
		} catch (ValuesHashException e){
			throw new RepositoryException (e);
		}
		return rc;
	}

    /**
     * Releases the whole-hash lock held for this transaction id; a refusal from the hash arrives
     * as RepositoryException.
     */
    public void unlockContext(long id) throws RepositoryException {
		try {
			_context.unlockValuesHash(new MTRemoteTxContext(id));
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		}
	}

	/**
	 * Asks the hash whether it is locked, seen from this transaction's context.
	 */
	public boolean isContextLocked(long id) throws RepositoryException {
		boolean rc = false;
		try {
			rc = _context.isValuesHashLocked(new MTRemoteTxContext(id));
		} catch (ValuesHashException e){
			throw new RepositoryException(e);
		}
		return rc;
	}

	/**
	 * Forwards the mode and wait for a single entry; the return value is the hash's answer on
	 * whether the lock was taken.
	 */
	public boolean lockEntry(long id, String key, int mode, int wait) throws RepositoryException {
		MTTxContext tid = new MTRemoteTxContext(id);
		boolean rc = false;
		try {
            rc = _context.lockEntry(tid, key, mode, wait);
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		}
		return rc;
	}

	public void unlockEntry(long id, String key) throws RepositoryException {
		MTTxContext tid = new MTRemoteTxContext(id);

		try {
			_context.unlockEntry(tid, key);
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		}
	}


	/**
	 * Declares no checked exception; the returned key comes from the hash for this transaction,
	 * not from the _key field.
	 */
	public String getKey(long id) {
		MTTxContext tid = new MTRemoteTxContext(id);
		return _context.getKey(tid);
	}

	public boolean isEntryLocked(long id, String key) throws RepositoryException {
		MTTxContext tid = new MTRemoteTxContext(id);
		boolean rc = false;

		try {
			rc = _context.isEntryLocked(tid, key);
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		}
		return rc;
	}

	/**
	 * Synchronized on this instance, like getContextState, so a set and a get through this object
	 * never overlap.
	 */
	public synchronized void setContextState(long id, int state) throws RepositoryException {
		try {
			_context.setValuesHashState(new MTRemoteTxContext(id), state);
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		}
	}

	/**
	 * Returns 0 only if the hash itself reports 0; a failure throws instead.
	 */
	public synchronized int getContextState(long id) throws RepositoryException {
		int state = 0;
		try {
			state = _context.getValuesHashState(new MTRemoteTxContext(id));
		} catch (ValuesHashException e) {
			throw new RepositoryException(e);
		}
		return state;
	}

	/**
	 * A null array returns null without touching the coder; otherwise the whole array is decoded
	 * as one Values.
	 */
	private synchronized Values convertBytesToValues(byte[] value) throws IOException {
		Values v = null;
		if (value != null) {
			v = _coder.decode(new ByteArrayInputStream(value));
		}
		return v;
	}

	/**
	 * A null value returns null; otherwise the coder writes into a new buffer whose contents are
	 * copied out as the result.
	 */
	private synchronized byte[] convertValuesToBytes(Values value) throws IOException {
		byte[] b = null;
		ByteOutputBuffer bob;
		if (value != null) {
			bob = new ByteOutputBuffer();
			_coder.encode(bob, value);
			b = bob.toByteArray();
		}
		return b;
	}

}
