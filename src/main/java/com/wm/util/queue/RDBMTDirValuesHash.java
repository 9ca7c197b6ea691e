/*
 * Maps string keys to separate RDB-backed value stores, each in its own table. The key-to-table
 * mapping is kept both in a persisted index store and in an in-memory Hashtable. The constructor
 * loads the whole persisted index into memory and starts a daemon thread that periodically
 * releases expired locks in every store. get, createValuesHash and delete then work on both copies
 * of the index while holding the directory's monitor. Each entry pairs a key with its table name
 * and opens the store for that table as soon as it has a parent.
 */
package com.wm.util.queue;

import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.queue.resources.ValuesHashExceptionBundle;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class RDBMTDirValuesHash 
   implements MTDirValuesHash 
{
	/**
	 * Persisted index: each key maps to Values that hold the table name under the tablename
	 * keyword.
	 */
	MTValuesHash			_dirIdxVHash;
	/**
	 * In-memory cache of entries by key; it is what keys(), size(), the duplicate check and the
	 * lock breaker see.
	 */
	Hashtable				_dirIdx;
	boolean					_remote;
	int						_maxLockDuration;
	int						_indefLockWait;
	Thread					_lockBreaker;
	/**
	 * Shared counter for new table names, advanced under _sync so that entries created
	 * concurrently in this JVM get different prefixes.
	 */
	static long 			_nextHandle = 2L;
	static Object			_sync = new Object();

	static final String RDBVH_TABLENAME_KYWD = "tablename";

	class RDBMTDirHashEntry {
		String _key;
		RDBLMTValuesHash _valuesHash;
		RDBMTDirValuesHash _parent;
		String _tableName;
  
		public RDBMTDirHashEntry(RDBMTDirValuesHash parent, String key)
			throws IOException, ValuesHashException {
			_key = null;
			_valuesHash = null;
			_parent = null;
			_tableName = null;

			_key = key;
			_parent = parent;
			synchronized(RDBMTDirValuesHash._sync)
			{
				String postfix = (new Long(System.currentTimeMillis())).toString();
				String prefix = Long.toString(++(RDBMTDirValuesHash._nextHandle));
				// The name concatenates the prefix, the counter and the current time in
				// milliseconds; for example, counter 3 at time 1000 gives WEBM31000.
				_tableName = "WEBM" + prefix + postfix;
			}
			if(_parent != null)
				initParent();
		}
  
		public RDBMTDirHashEntry(RDBMTDirValuesHash parent, String key, String tableName)
			throws IOException, ValuesHashException {
 
  
			_key = key;
			_parent = parent;
			_tableName = tableName;
			if(_parent != null)
				initParent();
		}
  
		public void setParent(RDBMTDirValuesHash parent)
			throws IOException, ValuesHashException {
  
			_parent = parent;
			if(_parent != null && _tableName != null)
				initParent();
		}  
   
		private void initParent()
			throws IOException, ValuesHashException {
   
			// Opens the store for the table, passing the key as its class-name argument; an entry
			// with a null parent, or setParent with no table name, leaves _valuesHash null.
			_valuesHash = RDBLMTValuesHash.create(_tableName, _key, null);
			if (_parent._indefLockWait > 0)
				_valuesHash.setIndefLockWait(_indefLockWait);
		}

		/**
		 * Closes the store and drops its table, ignoring failures of either step; afterwards the
		 * entry is unusable because key, table name and store are all cleared.
		 */
		public void delete() {
			_key = null;
			_tableName = null;
			try {
				_valuesHash.close();
			}
			catch (IOException ioe) {
				; // do nothing, though should not occur
			}
			try {
				_valuesHash.deleteStore();
			}
			catch (ValuesHashException vhe) {
				; // do nothing, though should not occur
			}
			_valuesHash = null;
		}
  
		public String getKey() {
			return _key;
		}
  
		public String getTableName() {
			return _tableName;
		}
  
		public String toString() {
			if (_key == null)
				return "key=[:no key]";
			else
				return "key=[" + _key + "], tableName=[" + _tableName + "]";
		}
	}


	RDBMTDirValuesHash(String name) 
		throws ValuesHashException, IOException
	{
		this(name, false, -1, -1);
	}
  
  
	RDBMTDirValuesHash(String name, boolean remote) 
		throws ValuesHashException, IOException
	{
		this(name, remote, -1, -1);
	}
  
  
	RDBMTDirValuesHash(String name, boolean remote, int maxLock, int lockWait) 
		throws ValuesHashException, IOException
	{
		_dirIdxVHash = null;
		_dirIdx = null;
		_remote = false;
		_maxLockDuration = -1;
		_indefLockWait = -1;
		_lockBreaker = null;

		if (maxLock > 0)
			setMaxLockDuration(maxLock);
		if (lockWait > 0)
			setIndefLockWait(lockWait);
		_remote = remote;
		
		_dirIdx = new Hashtable();
		
		// The index store must exist before readIndex() runs and before the lock breaker starts,
		// because the breaker walks _dirIdx.
		_dirIdxVHash = RDBLMTValuesHash.create(name);		
		readIndex();
  
		// Started after the lock settings above, so a positive maxLock also becomes the breaker's
		// wake-up interval.
		_lockBreaker = new VHLockTimeoutMgr(this);
		_lockBreaker.setDaemon(true);
		_lockBreaker.start();
	}
  
	// Constructor functions
  
	public static RDBMTDirValuesHash create(String name) 
		throws ValuesHashException, IOException
	{
		return new RDBMTDirValuesHash(name,false,-1,-1);
	}

  
	public static RDBMTDirValuesHash create(String name,boolean remote) 
		throws ValuesHashException, IOException
	{
		return new RDBMTDirValuesHash(name,remote,-1,-1);
	}

  
	public static RDBMTDirValuesHash create(String name,boolean remote,int maxLock,int lockWait) 
		throws ValuesHashException, IOException
	{
		return new RDBMTDirValuesHash(name,remote,maxLock,lockWait);
	}
  
	// Capabilities
  
	public MTValuesHash get(String key) 
		throws ValuesHashException 
	{
		// Keys must be 1 to 65533 characters long; an unknown key is looked up in the persisted
		// index and cached, and null is returned when neither has it.
		if (key == null || key.length() == 0 || key.length() >= 65534)
			throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_INVALID_KEY, "");
		synchronized(this) {
			RDBMTDirHashEntry entry = (RDBMTDirHashEntry)_dirIdx.get(key);
			if (entry == null)
				entry = readIndex(key);
			if (entry != null)
				return entry._valuesHash;
			else
				return null;
		}
	}
  
  
	public MTValuesHash createValuesHash(String key) 
		throws ValuesHashException 
	{
		RDBMTDirHashEntry newentry = null;
		MTTxContext ctx = new MTStringTxContext();

		if (key == null || key.length() == 0 || key.length() >= 65534)
			throw new ValuesHashException("Invalid Key or key length length");
		synchronized(this) {
			try {
				// Duplicates are judged against the in-memory index only. The entry, and with it
				// the table store, is created before the index row is written, and the cache is
				// updated last.
				if (_dirIdx.containsKey(key))
					throw new ValuesHashException("Duplicate key");
				newentry = new RDBMTDirHashEntry(this, key);
   
				Values v = new Values();
				v.put(RDBVH_TABLENAME_KYWD, newentry.getTableName());
				this._dirIdxVHash.put(ctx, key, v);
				_dirIdx.put(key, newentry);
			}
			catch (IOException ioe) {
				throw new ValuesHashException(ioe);
			}
		}
		return newentry._valuesHash;
	}
  
  
	public void delete(String key)
		throws ValuesHashException 
	{
		MTTxContext ctx = new MTStringTxContext();
  
		if (key == null || key.length() == 0 || key.length() >= 65534)
			throw new ValuesHashException("Invalid Key or key length length");
		synchronized(this) {
			RDBMTDirHashEntry entry = (RDBMTDirHashEntry)_dirIdx.get(key);
			if (entry == null) {
				throw new ValuesHashException("No ValuesHash found for this key");
			}
			// The table is dropped before the index row and the cache entry are removed.
			entry.delete();
			this._dirIdxVHash.remove(ctx, key);
			_dirIdx.remove(key);
		}
	}
  
  
	public Enumeration keys() {
		try {
			// Returns an enumeration over the live Hashtable rather than a copy.
			return _dirIdx.keys();
		}
		catch (Exception e) {
			; // ignore
		}
		return null;
	}
	
	public int size() {
		try {
			return _dirIdx.size();
		}
		catch (Exception e) {
			; // ignore
		}
		return 0;
	}
  
	// Accessor methods

	public void setMaxLockDuration(int dur) 
	{
		_maxLockDuration = dur;
	}
  
  
	public void setIndefLockWait(int wait) 
	{
		_indefLockWait = wait;
	}
  
	// Lower level operations
  
	private RDBMTDirHashEntry readIndex(String key) 
		throws ValuesHashException 
	{
		MTTxContext ctx = new MTStringTxContext();
  
		try {    
			Values v = this._dirIdxVHash.get(ctx, key);
			if (v != null) {
				String tableName = v.getString(RDBVH_TABLENAME_KYWD);
				// An index row without a table name uses the key itself as the table name.
				if (tableName == null)
					tableName = key;
				RDBMTDirHashEntry newentry = new RDBMTDirHashEntry(this, key, tableName);
				synchronized (this) {
					_dirIdx.put(key, newentry);
				}
				return newentry;
			} 
			else
				return null;
		}
		catch (IOException ioe) {
			throw new ValuesHashException(ioe.getMessage());
		}
	}
  
	private void readIndex() 
		throws IOException, ValuesHashException {

		MTTxContext ctx = new MTStringTxContext();
 
		Enumeration enumeration = _dirIdxVHash.keys(ctx);
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			Values v = this._dirIdxVHash.get(ctx, key);
			if (v != null) {
				String tableName = v.getString(RDBVH_TABLENAME_KYWD);
				if (tableName == null)
					tableName = key;
				RDBMTDirHashEntry newentry = new RDBMTDirHashEntry(this, key, tableName);
				this._dirIdx.put(key, newentry);
			}
		}
	}
  
	static void readConfig( String propertyFile )
		throws java.io.FileNotFoundException, java.io.IOException
	{
		FileInputStream fis = new FileInputStream(propertyFile);
		com.wm.util.Config.loadProperties(fis);
	}
	  
	/**
		Main is just for some testing, comment it out when building
		in a product
	**/
	public static void main( String[] argv )
		throws Exception
	{
		boolean create;
		if ( argv.length == 0 )
		{
			System.err.println("Usage: ValuesHashTest config-file <create> ");
			System.exit(-1);        
		}
             
		readConfig(argv[0]);
             
		// Exactly two arguments select the create path; any other count after the config file
		// reads the stored value back instead.
		create = (argv.length == 2) ? true : false;

		if ( create )
		{
			RDBMTDirValuesHash rdbmtdvh = new RDBMTDirValuesHash("ClusterStoreDir");
			MTValuesHash store = rdbmtdvh.createValuesHash("ClusterStoreDirStore1");
	        
			Values val = new Values();
			val.put("UNIQKEY");
	        
			store.add(new MTStringTxContext(),"UNIQKEY",val);
			System.err.println("Values " + val.toString()+ " was added to ClusterStoreDirStore1 in ClusterStoreDir container ");
		}
		else
		{
			RDBMTDirValuesHash rdbmtdvh = new RDBMTDirValuesHash("ClusterStoreDir");
			MTValuesHash store = rdbmtdvh.get("ClusterStoreDirStore1");
	        
			Values val = store.get(new MTStringTxContext(),"UNIQKEY");
			
			System.err.println("Values for key UNIQKEY " + val.toString());
		}
	}
	
	// Class: VHLockTimeoutMgr
	static class VHLockTimeoutMgr
		extends Thread
	{
		private final RDBMTDirValuesHash outer;

		private int _sleepInterval;
		private boolean _state;  
		public VHLockTimeoutMgr(RDBMTDirValuesHash outer) {
			this.outer = outer;
			// The default wake-up interval is 600000 ms, replaced by the directory's maximum lock
			// duration when that is positive.
			_sleepInterval = 600000;      
			_state = true;
			if (outer._maxLockDuration > 0)
				_sleepInterval = outer._maxLockDuration;
		}  
		/**
		 * Clears the run flag and wakes the thread, so it exits after its current pass instead of
		 * waiting out the interval.
		 */
		public synchronized void shutdown() {
			_state = false;
			notify();
		}  
		public void run() {      
			while(_state) {
				synchronized(this) {
					try { 
						wait(_sleepInterval);
					}
					catch(InterruptedException e) { 
						; // ignore
					}
				}
				// No lock breaking when no maximum duration is set; the thread just keeps waking
				// up. The index is walked while synchronized on the directory.
				if (outer._maxLockDuration > 0) {
					synchronized(outer) {
						Enumeration enumeration = outer._dirIdx.elements();
						while (enumeration.hasMoreElements()) {
							RDBMTDirHashEntry entry = (RDBMTDirHashEntry)enumeration.nextElement();
							entry._valuesHash.releaseExpiredLocks(outer._maxLockDuration);
						}
					}
				}
			}
		}
	}

}
