/*
 * Client side of a repository context that forwards each operation to a remote context over RMI,
 * tagging every call with an id for the calling thread from getId(). Values are encoded to bytes
 * with one shared RPCBinCoder2 before a call and decoded from bytes after it. When a
 * RemoteException occurs, reconnect() swaps _context for a context the repository refreshes using
 * the key read in the constructor. Most operations then retry in an unbounded loop, but put and
 * update reconnect and throw instead. Thread ids come from the static gUniq base plus a shared
 * counter, with the map and the counter guarded by _syncObject.
 */
package com.wm.app.repo;

import com.wm.util.ByteOutputBuffer;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.RPCBinCoder2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

public class RMIRepositoryContext extends RepositoryContextBase
{
	/**
	 * Remote stub that every operation calls through; reconnect() replaces it, so a call made
	 * after a reconnect reaches the refreshed context.
	 */
	private RemoteRepositoryContext _context = null;
	private RMIRepository _repository = null;
	private RPCBinCoder2 _coder = null;
	/**
	 * Static, so the same thread gets the same id from every instance; keys are thread hash codes
	 * as decimal strings, values are Long ids.
	 */
	private static Hashtable _clientIds = new Hashtable();
	/**
	 * Offset added to gUniq for each new thread; read and incremented only while holding
	 * _syncObject.
	 */
	private static int _idSeq = 0;
	private static Object _syncObject = new Object();
	/**
	 * Read once in the constructor and left null if that call failed, in which case every later
	 * reconnect() throws.
	 */
	private String _contextKey = null;
	/**
	 * Base for thread ids; the high 32 bits carry a per-server value so that the low bits can hold
	 * _idSeq.
	 */
	private static long gUniq;

	static
	{
		try
		{
			// The & 0xff below turns the signed last byte into 0..255, so an octet stored as -56
			// contributes "200".
			byte [] serverIP = InetAddress.getLocalHost().getAddress();

			// server port followed by the last octet of the local address
			String uniq = new String(Config.getProperty("5555", "watt.server.port")
			+ Integer.toString(serverIP[serverIP.length-1] & 0xff));
			// Example: a port string "5555" and an octet of 12 give "555512", so gUniq = 555512 <<
			// 32. A non-numeric port makes the Long constructor throw into the catch.
			gUniq = (new Long(uniq)).longValue() << 32;
		}

		catch (Exception e)
		{
			JournalLogger.logCritical(9998, Debug2.FAC_REPOSITORY, e);
			// Fallback base when the address or port can't be read; it is not shifted, so ids
			// become the current millis plus the sequence number.
			gUniq = System.currentTimeMillis();
		}
	}

	public RMIRepositoryContext(RemoteRepositoryContext context, RMIRepository repository)
	{
		_coder = new RPCBinCoder2();
		_context = context;
		_repository = repository;
		try
		{
			// Calls getId() on the constructing thread. Any failure is swallowed, leaving
			// _contextKey null.
			_contextKey = _context.getKey(this.getId());
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns a stable id per calling thread, creating one on first use. Example: the first thread
	 * seen gets gUniq + 0, the next gets gUniq + 1.
	 */
	public long getId()
	{
		long id = 0;
		synchronized(_syncObject)
		{

			String tname = Integer.toString((Thread.currentThread()).hashCode());

			Long tid = (Long)_clientIds.get(tname);
			if (tid == null)
			{
				// Reads _idSeq before incrementing it, so the counter always holds the next unused
				// offset.
				tid = new Long(gUniq + _idSeq++);
				_clientIds.put(tname, tid);
			}
			id = tid.longValue();
		}

		return id;
	}

	public com.wm.util.Values get(String key, int mode, int wait)
		throws RepositoryException
	{
		com.wm.util.Values value = null;
		// Loops only while RemoteException occurs and reconnect() succeeds. A RepositoryException
		// thrown by reconnect() inside the catch leaves the method, because sibling catch clauses
		// don't handle it.
		while (true)
		{
			try
			{
				// A null byte array from the remote side decodes to null, so a null result does
				// not imply an error.
				value = convertBytesToValues(_context.get(getId(), key, mode, wait));
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 68, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 68, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				// Connection and lock failures are logged at debug level and rethrown unchanged so
				// callers can tell them apart. Any other failure, such as a decode IOException, is
				// wrapped in RepositoryException.
				throw re1;
			}
			catch (RepositoryNoLockException re2)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 68, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 68, Debug2.FAC_REPOSITORY, re2.getMessage());
				}
				throw re2;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 68, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 68, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return value;
	}

	public com.wm.util.Values get(String key)
		throws RepositoryException
	{
		// Plain read that waits indefinitely.
		return get(key, READ, INDEFINITE);
	}

	public com.wm.util.Values get(String key, int mode)
		throws RepositoryException
	{
		return get(key, mode, INDEFINITE);
	}

	public boolean add(String key, com.wm.util.Values value)
		throws RepositoryException
	{
		boolean rc = false;
		while (true)
		{
			try
			{
				// The value is re-encoded on every retry, and a null value is sent as a null byte
				// array.
				rc = _context.add(getId(), key, convertValuesToBytes(value));
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 69, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 69, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (RepositoryNoLockException re2)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 69, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 69, Debug2.FAC_REPOSITORY, re2.getMessage());
				}
				throw re2;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 69, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 69, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return rc;
	}

	/**
	 * Unlike get and add, no retry is made: the context is refreshed so that the next call can use
	 * it, then the failure is reported as RepositoryConnFailedException.
	 */
	public void put(String key, com.wm.util.Values value)
		throws RepositoryException
	{
		try
		{
			_context.put(getId(), key, convertValuesToBytes(value));
		}
		catch (RemoteException re)
		{
			reconnect();
			if (JournalLogger.isLogEnabledDebugPlus(5, 70, Debug2.FAC_REPOSITORY))
			{
				JournalLogger.logDebugPlus(5, 70, Debug2.FAC_REPOSITORY, re.getMessage());
			}
			// If reconnect() throws first, its RepositoryException propagates instead of this one.
			throw new RepositoryConnFailedException(re);
		}
		catch (RepositoryNoLockException re1)
		{
			if (JournalLogger.isLogEnabledDebugPlus(5, 70, Debug2.FAC_REPOSITORY))
			{
				JournalLogger.logDebugPlus(5, 70, Debug2.FAC_REPOSITORY, re1.getMessage());
			}
			throw re1;
		}
		catch (Exception e)
		{
			if (JournalLogger.isLogEnabledDebugPlus(5, 70, Debug2.FAC_REPOSITORY))
			{
				JournalLogger.logDebugPlus(5, 70, Debug2.FAC_REPOSITORY, e.getMessage());
			}
			throw new RepositoryException(e);
		}
	}

	/**
	 * Same single-attempt handling as put, and it logs under the same code, 70.
	 */
	public void update(String key, com.wm.util.Values value)
		throws RepositoryException
	{
		try
		{
			_context.update(getId(), key, convertValuesToBytes(value));
		}
		catch (RemoteException re)
		{
			reconnect();
			if (JournalLogger.isLogEnabledDebugPlus(5, 70, Debug2.FAC_REPOSITORY))
			{
				JournalLogger.logDebugPlus(5, 70, Debug2.FAC_REPOSITORY, re.getMessage());
			}
			throw new RepositoryConnFailedException(re);
		}
		catch (RepositoryNoLockException re1)
		{
			if (JournalLogger.isLogEnabledDebugPlus(5, 70, Debug2.FAC_REPOSITORY))
			{
				JournalLogger.logDebugPlus(5, 70, Debug2.FAC_REPOSITORY, re1.getMessage());
			}
			throw re1;
		}
		catch (Exception e)
		{
			if (JournalLogger.isLogEnabledDebugPlus(5, 70, Debug2.FAC_REPOSITORY))
			{
				JournalLogger.logDebugPlus(5, 70, Debug2.FAC_REPOSITORY, e.getMessage());
			}
			throw new RepositoryException(e);
		}
	}

	/**
	 * Returns the remote result unchanged, retrying on RemoteException like get.
	 */
	public boolean remove(String key)
		throws RepositoryException
	{
		boolean rc = false;
		while (true)
		{
			try
			{
				rc = _context.remove(getId(), key);
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 71, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 71, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (RepositoryNoLockException re2)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 71, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 71, Debug2.FAC_REPOSITORY, re2.getMessage());
				}
				throw re2;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 71, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 71, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return rc;
	}

	/**
	 * Existence check that is retried on RemoteException like get.
	 */
	public boolean containsKey(String key)
		throws RepositoryException
	{
		boolean rc = false;
		while (true)
		{
			try
			{
				rc = _context.containsKey(getId(), key);
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 72, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 72, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (RepositoryNoLockException re2)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 72, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 72, Debug2.FAC_REPOSITORY, re2.getMessage());
				}
				throw re2;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 72, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 72, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return rc;
	}

	/**
	 * Synchronized on this instance, unlike most operations. The remote String[] is fetched in one
	 * call and walked locally by the enumeration.
	 */
	synchronized public Enumeration keys()
		throws RepositoryException
	{
		Enumeration enumeration = null;
		while (true)
		{
			try
			{
				enumeration = new RepositoryContextKeysEnum(_context.keys(getId()));
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 73, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 73, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (RepositoryNoLockException re2)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 73, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 73, Debug2.FAC_REPOSITORY, re2.getMessage());
				}
				throw re2;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 73, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 73, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return enumeration;
	}

	/**
	 * Only the raw byte arrays are fetched here; each element is decoded when nextElement() is
	 * called.
	 */
	synchronized public Enumeration elements()
		throws RepositoryException
	{
		Enumeration enumeration = null;
		while (true)
		{
			try
			{
				enumeration = new RepositoryContextElementsEnum(_context.elements(getId()));
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 73, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 73, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (RepositoryNoLockException re2)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 73, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 73, Debug2.FAC_REPOSITORY, re2.getMessage());
				}
				throw re2;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 73, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 73, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return enumeration;
	}

	/**
	 * type and wait are passed through untouched, and the boolean comes straight from the remote
	 * side.
	 */
	public boolean lockEntry(String key, int type, int wait)
		throws RepositoryException
	{
		boolean rc = false;
		while (true)
		{
			try
			{
				rc = _context.lockEntry(getId(), key, type, wait);
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 74, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 74, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (RepositoryNoLockException re2)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 74, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 74, Debug2.FAC_REPOSITORY, re2.getMessage());
				}
				throw re2;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 74, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 74, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return rc;
	}

	/**
	 * Has no RepositoryNoLockException clause, so that exception is wrapped in RepositoryException
	 * by the generic handler.
	 */
	public void unlockEntry(String key)
		throws RepositoryException
	{
		while (true)
		{
			try
			{
				_context.unlockEntry(getId(), key);
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 75, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 75, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 75, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 75, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

	}

	/**
	 * Asks the remote side for the key again but does not update _contextKey, which reconnect()
	 * keeps using.
	 */
	public String getKey()
		throws RepositoryException
	{
		String key = null;
		while (true)
		{
			try
			{
				key = _context.getKey(getId());
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 76, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 76, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 76, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 76, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return key;
	}

	/**
	 * A RepositoryNoLockException here is wrapped by the generic handler rather than rethrown
	 * as-is.
	 */
	public boolean isEntryLocked(String key)
		throws RepositoryException
	{
		boolean rc = false;
		while (true)
		{
			try
			{
				rc = _context.isEntryLocked(getId(), key);
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 102, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 102, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 102, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 102, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return rc;
	}

	/**
	 * Takes a lock on the whole context for this thread's id. A lock refusal surfaces as
	 * RepositoryNoLockException, rethrown unchanged.
	 */
	public boolean lockContext()
		throws RepositoryException
	{
		boolean rc = false;
		while (true)
		{
			try
			{
				rc = _context.lockContext(getId());
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 74, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 74, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (RepositoryNoLockException re2)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 74, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 74, Debug2.FAC_REPOSITORY, re2.getMessage());
				}
				throw re2;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 74, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 74, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return rc;
	}

	/**
	 * Same retry and error handling as unlockEntry.
	 */
	public void unlockContext()
		throws RepositoryException
	{
		while (true)
		{
			try
			{
				_context.unlockContext(getId());
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 75, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 75, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 75, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 75, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

	}

	public boolean isContextLocked()
		throws RepositoryException
	{
		boolean rc = false;
		while (true)
		{
			try
			{
				rc = _context.isContextLocked(getId());
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 102, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 102, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 102, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 102, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return rc;
	}

	/**
	 * The state value is passed through without checks; its meaning is defined by the remote side.
	 */
	public void setContextState(int state)
		throws RepositoryException
	{
		while (true)
		{
			try
			{
				_context.setContextState(getId(), state);
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 102, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 102, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 102, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 102, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

	}

	public int getContextState()
		throws RepositoryException
	{
		// Stays 0 only if the loop exits by exception, so a returned 0 came from the remote side.
		int	state = 0;
		while (true)
		{
			try
			{
				state = _context.getContextState(getId());
				break;
			}
			catch (RemoteException re)
			{
				reconnect();
				continue;
			}
			catch (RepositoryConnFailedException re1)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 102, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 102, Debug2.FAC_REPOSITORY, re1.getMessage());
				}
				throw re1;
			}
			catch (Exception e)
			{
				if (JournalLogger.isLogEnabledDebugPlus(5, 102, Debug2.FAC_REPOSITORY))
				{
					JournalLogger.logDebugPlus(5, 102, Debug2.FAC_REPOSITORY, e.getMessage());
				}
				throw new RepositoryException(e);
			}
		}

		return state;
	}

	/**
	 * Synchronized because every thread using this instance shares the single _coder, as does the
	 * elements enumeration. Null input gives null output.
	 */
	synchronized private com.wm.util.Values convertBytesToValues(byte[] value)
		throws IOException
	{
		com.wm.util.Values v = null;
		if (value != null)
		{
			v = _coder.decode(new ByteArrayInputStream(value));
		}

		return v;
	}

	/**
	 * Encodes into a fresh buffer on each call, so the returned array belongs to the caller. A
	 * null value yields null.
	 */
	synchronized private byte[] convertValuesToBytes(com.wm.util.Values value)
		throws IOException
	{
		byte[] b = null;
		if (value != null)
		{
			ByteOutputBuffer bob = new ByteOutputBuffer();
			_coder.encode(bob, value);
			b = bob.toByteArray();
		}

		return b;
	}

	/**
	 * Synchronized so that threads failing together refresh _context one after another; each of
	 * them still performs its own refresh.
	 */
	synchronized private void reconnect()
		throws RepositoryException
	{
		if (_contextKey == null) {
			throw new RepositoryException("reconnect exception: missing context key");
		}

		try {
			// Any failure in the refresh is wrapped, which ends the caller's retry loop with that
			// exception.
			_context = _repository.refreshContext(_contextKey);
		} catch (Exception e) {
			throw new RepositoryException(e);
		}

		return;
	}

	/**
	 * Walks an array received in one call. nextElement() returns null past the end instead of
	 * throwing.
	 */
	class RepositoryContextKeysEnum implements Enumeration
	{
		private String _keys[] = null;
		private int _idx = 0;

		public RepositoryContextKeysEnum(String[] keys)
		{
			_idx = 0;
			_keys = keys;
		}

		public boolean hasMoreElements()
		{
			return _idx < _keys.length;
		}

		public Object nextElement()
		{
			Object obj = null;
			if (_idx < _keys.length)
			{
				obj = _keys[_idx++];
			}

			return obj;
		}
	}

	/**
	 * Inner class so that it can use the outer instance's decoder; decoding is lazy, one element
	 * per nextElement() call.
	 */
	class RepositoryContextElementsEnum implements Enumeration
	{
		private byte _elements[][] = null;
		private int _idx = 0;

		public RepositoryContextElementsEnum(byte[][] elements)
		{
			_idx = 0;
			_elements = elements;
		}

		public boolean hasMoreElements()
		{
			return _idx < _elements.length;
		}

		public Object nextElement()
		{
			Object obj = null;
			try
			{
				if (_idx < _elements.length)
				{
					// _idx is incremented before decoding, so a bad element is skipped rather than
					// retried.
					obj = convertBytesToValues(_elements[_idx++]);
				}
			}
			catch (Exception e)
			{
				// Logged without the isLogEnabledDebugPlus check used elsewhere; the element comes
				// back as null and iteration continues.
				JournalLogger.logDebugPlus(5, 68, Debug2.FAC_REPOSITORY, e.getMessage());
			}

			return obj;
		}
	}
}
