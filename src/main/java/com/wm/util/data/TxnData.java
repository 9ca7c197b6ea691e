package com.wm.util.data;

import com.wm.data.DataCursorEmulator;
import com.wm.data.DataDeadlockException;
import com.wm.data.DataException;
import com.wm.data.DataInterruptedException;
import com.wm.data.DataNoActiveTxnException;
import com.wm.data.IData;
import com.wm.data.IDataAdmin;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.ITransactionResource;
import com.wm.txn.TransactionException;
import com.wm.util.BasisRuntimeException;
import com.wm.util.StopWatch;
import com.wm.util.codec.BinaryCodec;
import com.wm.util.codec.SimpleReferenceManager;
import com.wm.util.synch.LatchedSemaphore;
import com.wm.util.synch.WmMutex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds the state shared by one transactional data set: the lazily built root TData, the map from
 * backing IData objects to their TData wrappers, and the transactions started through its cursors.
 */
public class TxnData {

	/**
	 * Builds a volatile instance with no backing store, so every commit only changes memory.
	 */
	public static TxnData create() {
		return new TxnData();
	}

	/**
	 * A non-null backingStore makes the instance PERSISTENT, so committed changes to persisted
	 * elements are also written through cursors on that store.
	 */
	public static TxnData create(IData backingStore) {
		return new TxnData(backingStore);
	}

	// debug flags, checked against the debug level
	static final int NODEBUG = 0;
	/**
	 * Each level is a distinct bit, and DebugOn tests them with a bitwise AND. For example, debug
	 * = DEBUG2|DEBUG8 = 130 turns on lock logging and commit logging together. DEBUGALL sets the
	 * low 13 bits, DEBUG1 through DEBUG13.
	 */
	static final int DEBUG1 = 1;
	static final int DEBUG2 = 2;
	static final int DEBUG3 = 4;
	static final int DEBUG4 = 8;
	static final int DEBUG5 = 16;
	static final int DEBUG6 = 32;
	static final int DEBUG7 = 64;
	static final int DEBUG8 = 128;
	static final int DEBUG9 = 256;
	static final int DEBUG10 = 512;
	static final int DEBUG11 = 1024;
	static final int DEBUG12 = 2048;
	static final int DEBUG13 = 4096;
	static final int DEBUG14 = 8192;
	static final int DEBUGALL = 0x1FFF;

	/**
	 * A static field, so one setting applies to every TxnData in the JVM; NODEBUG (0) makes every
	 * DebugOn call return false.
	 */
	static int debug = NODEBUG;

	// node state flags
	static final int DELETEREF = 0x1;
	/**
	 * Node._state bits. DELETEREF marks a delete handled as a reference removal at commit, and
	 * DESTROYED marks a node that has been unlinked and cleared. INSERTED, UPDATED, DELETED and
	 * UNLOCKED are set during the first commit pass to show that a node has already been applied,
	 * so a node visited twice is not written twice.
	 */
	static final int DESTROYED = 0x2;
	static final int INSERTED = 0x4;
	static final int UPDATED = 0x8;
	static final int DELETED = 0x10;
	static final int UNLOCKED = 0x20;

	// pending operation flags
	static final int PENDING_INSERT = 0x40;
	/**
	 * At most one pending bit is meant to be set at a time, which setStatus enforces. NOPENDING is
	 * the mask of all five (0x7C0); passed to setStatus, it clears them all. NOCHANGE tells
	 * setStatus to leave the state as it is.
	 */
	static final int PENDING_INSERTDATA = 0x80;
	static final int PENDING_DELETE = 0x100;
	static final int PENDING_UPDATE = 0x200;
	static final int PENDING_READLOCK = 0x400;
	static final int NOPENDING = PENDING_INSERT + PENDING_INSERTDATA
			+ PENDING_DELETE + PENDING_UPDATE + PENDING_READLOCK;
	static final int NOCHANGE = 0x800;

	/**
	 * INSERTAFTER and INSERTBEFORE record which store insert backingCommit used. PERSISTENT and
	 * VOLATILE are the two values of _storeType.
	 */
	static final byte INSERTAFTER = 1;
	static final byte INSERTBEFORE = 2;
	static final byte PERSISTENT = 1;
	static final byte VOLATILE = 2;

	/**
	 * These bits live in the short _flags fields of KVNode and ValueData, not in the int
	 * Node._state, so equal numeric values in the two families do not collide.
	 */
	static final short BEFORE_IMAGE = 0x0001; // contains before image
	static final short AFTER_IMAGE = 0x0002; // contains after image
	static final short NULLVALUE = 0x0004; // value is null
	static final short SOFTREF = 0x0010; // cache value using softref
	static final short KEYCHANGED = 0x0020; // key has changed
	static final short VALUECHANGED = 0x0040; // value has changed
	static final short BACKINGSTORE = 0x0080; // cached from backing store
	static final short PERSISTNODE = 0x0100; // node is persisted

	/**
	 * tm_deadlock is the milliseconds waitLastCursor waits per round (three rounds, about 750 ms
	 * in all). buildCache reads values eagerly only for the first INIT_CACHE_THRESHOLD (500) store
	 * entries; later entries are loaded on first access.
	 */
	static final long tm_deadlock = 250;
	static final int INIT_CACHE_THRESHOLD = 500;

	/**
	 * The commit lock serializes commitTXN of every Txn of this instance with the
	 * DeadlockManager's scan of it, so a scan never sees a commit half done.
	 */
	private Object _commitLock = new Object();
	Object _sync = new Object();
	/**
	 * A static counter, so transaction ids are unique across all TxnData instances; getTxnId
	 * increments it under _sync.
	 */
	static int _id = 0;

	private byte _storeType = VOLATILE; // persist(1)/volatile(2) txn data
	private IData _store;  // backing store
	/**
	 * Maps a backing IData to the one TData wrapping it, so an IData reached through several
	 * elements or reloads is wrapped only once while active.
	 */
	private Hashtable _idataRefs = new Hashtable();
	/**
	 * Transactions started by Cursor.startTXN; commitTXN removes each one in its finally block,
	 * and close aborts whatever is left.
	 */
	private Vector _activeTxns = new Vector();
	final static private String COREBUNDLE = "com.wm.resources.CoreExcpMsgs";

	/**
	 * Static and created by the first TxnData constructed; every later instance only registers
	 * with it.
	 */
	static DeadlockManager _deadlockMgr;

	/**
	 * -1 disables the LUW time limit. Any other value is compared by the DeadlockManager against
	 * transaction lifetimes and wait times, in the same units as its interval.
	 */
	int _maxLUWDuration = -1;

	TData _theData;

	/**
	 * The encode flag is only set and read through the three encode-cache methods. _hash_min is
	 * the list size above which a Root builds a key index.
	 */
	private boolean _forceRefCacheRefresh = true;
	private int _hash_min = 10000;

	private TxnData() {
		this(null);
	}

	/**
	 * The daemon flag lets the JVM exit while the manager thread sleeps. Registering puts this
	 * instance's active transactions under deadlock scanning until close unregisters it.
	 */
	private TxnData(IData data) {
		_store = data;

		if(_store!=null) {
			_storeType = PERSISTENT;
		}

		if(_deadlockMgr==null) {
			_deadlockMgr = new DeadlockManager(this);
			_deadlockMgr.setDaemon(true);
			_deadlockMgr.setName("TxnData-Deadlock-Manager");
			_deadlockMgr.start();
		}
		_deadlockMgr.register(this);
	}
	int getHashMin() {
		return _hash_min;
	}

	public void setMaxLUWDuration(int max) {
		_maxLUWDuration = max;
	}

	/**
	 * Only the exact value -1 disables the limit; 0 or any other value counts as enabled.
	 */
	boolean isMaxLUWEnabled() {
		return (_maxLUWDuration==-1 ? false : true);
	}

	int getMaxLUWDuration() {
		return _maxLUWDuration;
	}

	public void enableEncodeCache() {
		_forceRefCacheRefresh = true;
	}

	public void disableEncodeCache() {
		_forceRefCacheRefresh = false;
	}

	public boolean isEncodeEnabled() {
		return _forceRefCacheRefresh;
	}

	/**
	 * Post-increment, so the first transaction created gets id 0.
	 */
	int getTxnId() {
		synchronized(_sync) {
			return _id++;
		}
	}

	/**
	 * Debug helper called from Root.luwLock while that root's mutex is held; it lists each active
	 * transaction with its owned roots.
	 */
	void dumpActiveTxns() {
		for(int i=0; i<_activeTxns.size(); i++) {
			Txn t = (Txn)_activeTxns.elementAt(i);
			log("Active Txn="+t.toString()+" node cnt="+t.getOwnedNodesSize());
			t.dumpOwnedNodes();
		}
	}

	boolean DebugOn(int s) {
		boolean rc = false;
		if((debug&s)!=0) {
			rc = true;
		}

		return rc;
	}

	/**
	 * Compares exact runtime classes, so an object of a subclass of the store's class does not
	 * match; always false when there is no backing store.
	 */
	boolean isBackingStoreType(Object o) {
		boolean rc = false;

		if(_store!=null && o!=null && _store.getClass()==o.getClass())
			rc = true;

		return rc;
	}

	/**
	 * Returns the one root TData, built on first call. With a store, refresh is true, so the first
	 * shared cursor loads the store's entries into the cache through buildCache.
	 */
	public IData getData() {
		boolean refresh = false;
		if(_store!=null) {
			refresh = true;
		}

		if(_theData==null) _theData = new TData(this, null, null, _store, refresh);
		return _theData;
	}

	/**
	 * TData objects without a backing store are not recorded. When a wrapper for the same store is
	 * already registered, that wrapper's usage count is raised and the new one is not stored, so
	 * the map keeps the first wrapper.
	 */
	synchronized void addIDataRef(TData data) {
		TData d = null;
		Object k = data._backingStore;
		if(k != null) {
			d = (TData)_idataRefs.get(k);
			if(d!=null) {
				d.incrUsage();
			}
			else {
				_idataRefs.put(k, data);
			}
		}
	}

	/**
	 * Removes by store key, whichever TData is currently mapped to it.
	 */
	synchronized void removeIDataRef(TData data) {	
		Object k = data._backingStore;
		if(k != null) {
			_idataRefs.remove(k);
		}
	}

	synchronized TData findIDataRef(IData data) {
		TData td = null;
		if(data!=null) {
			td = (TData)_idataRefs.get(data);
		}
		return td;
	}

	void log(String msg) {
		System.out.println(Thread.currentThread().getName()+": "+msg);
	}

	/**
	 * Unregistering first stops the manager from scanning this instance while its transactions are
	 * aborted. Failures of individual aborts are ignored so that every transaction gets its turn.
	 * Dropping the root makes the next getData build a fresh TData.
	 */
	public void close() {
		_deadlockMgr.unregister(this);

		if(_idataRefs!=null) _idataRefs.clear();
		if(_activeTxns!=null) {
			// aborting removes the transaction from the list, so walk it backwards
			for(int i=_activeTxns.size()-1; i>=0; i--) {
				ITransaction t = (ITransaction)_activeTxns.elementAt(i);
				try  {
					t.abortTXN();
				}
				catch (Exception e) {
					// not an issue
				}
			}
			_activeTxns.removeAllElements();
		}
		_theData = null;
	}


	void addActiveTrans(ITransaction txn) {
		_activeTxns.addElement(txn);
	}

	void removeActiveTrans(ITransaction txn) {
		_activeTxns.removeElement(txn);
	}

	protected void finalize() throws IOException {
		close();
	}

	/**
	 * Root: contains all of the information for the node list.
	 * TData: contains a one to one reference to a Root with extra information
	 * Element: contains a key and value, where a value can be a TData
	 *
	 */
	class TData implements IData, IDataAdmin {
		/**
		 * _root is this TData's list head. _elements lists the elements whose value is this TData;
		 * one wrapper can be shared through findIDataRef. _usage is a reference count; when it
		 * reaches zero, decrUsage may release the cache and mark the TData stale, after which
		 * every checked access throws. _refreshCache makes the next shared cursor reload from
		 * _backingStore, recursed stops toString from looping through a cycle, and _cursors are
		 * the open cursors made stale on release.
		 */
		Root _root;
		Vector _elements = new Vector();
		IData _backingStore;  // cached backing store reference
		TxnData _td;
		TData _parent;
		int _usage = 0;
		String _key;
		boolean _refreshCache = false;
		transient boolean recursed = false;
		Vector _cursors = new Vector();
		boolean _stale = false;

		/**
		 * Reads the root's count directly, without the stale check other accessors make.
		 */
		public int size() throws DataException {
			return _root._size;
		}

		private TData(TxnData td, TData parent, String key) {
			this(td, parent, key, null, false);
		}

		/**
		 * Usage starts at 1 through incrUsage. A DataException from building the Root is wrapped
		 * in a runtime exception, since constructors here do not declare it.
		 */
		private TData(TxnData td, TData parent, String key, IData data, boolean refresh) {
			_key = key;
			_td = td;
			_parent = parent;
			_backingStore = data;
			_refreshCache = refresh;
			incrUsage();
			try {
				_root = new Root(_key, this);
			}
			catch(DataException e) {
				_root = null;
				throw new BasisRuntimeException(e);
			}
		}

		void addCursor(Cursor cursor) {
			synchronized (_cursors){
				_cursors.addElement(cursor);
			}
		}

		void removeCursor(Cursor cursor) {
			synchronized (_cursors){
				_cursors.removeElement(cursor);
			}
		}

		/**
		 * Marks every open cursor stale, so its next operation fails in checkCursorState, then
		 * forgets them all.
		 */
		void killAllCursors() {
			synchronized (_cursors){
				int size = _cursors.size();
				for(int i=0; i<size; i++) {
					Cursor c = (Cursor)_cursors.elementAt(i);
					c.makeStale();
				}
				_cursors.removeAllElements();
			}
		}

		/**
		 * Duplicates are ignored, so the same element can be linked repeatedly without growing the
		 * list.
		 */
		void setElement(Element element) {
			synchronized(_elements) {
				if(!_elements.contains(element)) {
					_elements.addElement(element);
				}
			}
		}

		/**
		 * True when at least one referencing element is neither deleted at commit nor pending a
		 * delete or reference delete. With no referencing elements it returns false; commitTXN
		 * uses it to decide whether a missing backing store is an error.
		 */
		boolean isNotDeleted() {
			boolean rc = false;
			Element ele = null;

			synchronized(_elements) {
				for(int i=0; i<_elements.size(); i++) {
					ele = ((Element)_elements.elementAt(i));
					if(((ele._state&DELETED)==0)&&
					((ele._state&(DELETEREF+PENDING_DELETE))==0)) {
						rc=true;
						break;
					}
				}
			}
			return rc;
		}

		void removeElement(Element node) {
			synchronized(_elements) {
				if(_elements.contains(node)) {
					_elements.removeElement(node);
				}
			}
		}

		Root getRoot() {
			checkIDataState();
			return _root;
		}

		synchronized void incrUsage() {
			checkIDataState();
			_usage++;
			if(DebugOn(DEBUG12)) {
				int hash = -1;
				if(_backingStore != null) {
					hash = _backingStore.hashCode();
				}
				String pkey = null;
				if(_parent!=null) {
					pkey = _parent._key;
				}
				log("incrUsage: count after="+_usage+", TData key="+_key+", TData hash="+this.hashCode()+
				", parent key="+pkey+", store hash="+hash);
			}
		}

		void decrUsage() throws DataException {
			decrUsage(false);
		}

		/**
		 * The count never goes below zero. The cache is released only when checkCache agrees, but
		 * force resets the count to 0 either way. Example: with usage 2, decrUsage(true) drops it
		 * to 1, checkCache then returns false because usage is still above zero, nothing is
		 * released, and usage is set to 0. A later call finds 0 and tries the release again. After
		 * a release, the TData is unregistered, its cursors go stale and it is marked stale.
		 */
		synchronized void decrUsage(boolean force) throws DataException {
			checkIDataState();

			if(DebugOn(DEBUG12)) {
				int hash = -1;
				if(_backingStore != null) {
					hash = _backingStore.hashCode();
				}
				String pkey = null;
				if(_parent!=null) {
					pkey = _parent._key;
				}
				log("decrUsage: count before="+_usage+", TData key="+_key+", TData hash="+this.hashCode()+
				", parent key="+pkey+", store hash="+hash);
			}

			if(_usage>0) {
				_usage--;
			}

			if(_usage==0||force) {
				if(_root.checkCache()) {
					_root.releaseCache();
					_td.removeIDataRef(this);
					killAllCursors();
					_backingStore = null;
					_refreshCache = true;
					_stale = true;
				}
				_usage = 0;
			}
		}

		int getUsage() {
			return _usage;
		}

		/**
		 * Wraps a shared cursor in the emulator so callers get the plain IDataCursor interface.
		 */
		public IDataCursor getCursor() {
			return DataCursorEmulator.create(getSharedCursor());
		}

		/**
		 * Once a TData has been released or finalized, every checked access throws
		 * BasisRuntimeException.
		 */
		void checkIDataState() {
			if(_stale) {
				throw new BasisRuntimeException("BAC.0004.0022");
			}
		}

		public IDataSharedCursor getSharedCursor() {
			return getSharedCursor(null);
		}

		/**
		 * Only shared cursors (and the emulated plain cursor) are supported; the other kinds
		 * throw.
		 */
		public IDataIndexCursor getIndexCursor() {
			throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataIndexCursor"});
		}

		public IDataTreeCursor getTreeCursor() {
			throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataTreeCursor"});
		}

		public IDataHashCursor getHashCursor() {
			throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataHashCursor"});
		}

		/**
		 * A released root is rebuilt, and a pending refresh reloads the whole cache before the
		 * flag is cleared, so only the first cursor after creation or release pays for the load.
		 * The returned cursor has no transaction yet, so its operations throw until startTXN or
		 * joinTXN attaches one.
		 */
		private Cursor getSharedCursor(Node node) {
			Cursor ret = null;
			checkIDataState();
			synchronized(this) {
				try {
					if(_root==null) {
						_root = new Root(_key, this);
					}
					if(_refreshCache && _backingStore!=null) {
						_root.buildCache();
						_refreshCache = false;
					}
				}
				catch (Exception e) {
					if(DebugOn(DEBUG5)) {
						log("unable to create shared cursor "+e.getClass().getName()+":"+e.getMessage());
					}

					throw new BasisRuntimeException("BAC.0001.0034", e);
				}
				ret = new Cursor(_root, node);
			}
			addCursor(ret);
			return ret;
		}

		/**
		 * Reads values without taking any LUW lock and may reload evicted values from the store.
		 * The recursed flag prints a placeholder when this TData is reached again while it is
		 * being printed.
		 */
		public synchronized String toString() {
			Node de;

			if(recursed) {
				return " {*TData "+this.hashCode()+" recursed*} ";
			}
			else {
				recursed = true;
			}

			de = _root.getFirst();

			StringBuffer sb = new StringBuffer();
			sb.append("{TData:");
			while(de != null) {
				sb.append(de.getKey());
				sb.append("=");
				try {
					sb.append(((Element)de).getValue(true));
				}
				catch (DataException e) {
					sb.append("[null]");
				}
				de = de.getNext();
				if(de==null) {
					break;
				}
				sb.append(",");
			}
			sb.append("}");
			recursed = false;
			return sb.toString();
		}

		/**
		 * Unregisters the wrapper and marks it stale unless decrUsage already did so.
		 */
		protected void finalize() throws IOException {
			if(!_stale) {
				removeIDataRef(this);
				_stale = true;
			}
		}
	}


	/**
	 * Keeps both images of one entry. _key and _value are the committed before image; _newkey and
	 * _newvalue are this transaction's after image, marked by KEYCHANGED and VALUECHANGED. commit
	 * promotes the after image and rollback discards it.
	 */
	class KVNode {
		short		_flags = 0;
		String 	_key;
		String 	_newkey;
		ValueData 	_value;
		ValueData 	_newvalue;
		Root		_root;
		Element	_ele;

		/**
		 * Used for entries loaded from a persistent store. The value is held through a soft
		 * reference, and cacheValue false means the value was never read, so a null here is not
		 * taken as a stored null and the first read reloads it from the element's saved cursor.
		 */
		KVNode(String key, Object object, Root root, Element ele, boolean cacheValue) throws DataException {
			this._key = key;
			this._root = root;
			this._ele = ele;
			this._value = new BackingValueData(object, this, true, BEFORE_IMAGE, cacheValue);
			_flags |= BACKINGSTORE;
		}

		/**
		 * Volatile or non-persisted entry; a null object leaves _value null, and getValue then
		 * returns null.
		 */
		KVNode(String key, Object object, Root root) throws DataException {
			this._key = key;
			this._root = root;
			if(object!=null) {
				this._value = new ValueData(object, this, BEFORE_IMAGE);
				this._value.setValue(object);
			}
		}

		/**
		 * The after image when the value changed in this transaction, else the before image;
		 * cursors wrap it in a ValueRef.
		 */
		ValueData getCacheRef() {
			if((_flags&VALUECHANGED)!=0) {
				return _newvalue;
			}
			return _value;
		}

		void setKey(String key) {
			_flags |= KEYCHANGED;
			_newkey = key;
		}

		/**
		 * A second setValue in the same transaction destroys the earlier after image. Backing
		 * nodes keep the after image as a strong reference (softref false), so an uncommitted
		 * value cannot be reclaimed before commit.
		 */
		void setValue(Object value) throws DataException {
			_flags |= VALUECHANGED;

			if(_newvalue!=null) {
				_newvalue.destroy();
				_newvalue = null;
			}

			if((_flags&BACKINGSTORE)!=0) {
				_newvalue = new BackingValueData(value, this, false, AFTER_IMAGE, true);
			}
			else {
				_newvalue = new ValueData(value, this, AFTER_IMAGE);
				_newvalue.setValue(value);
			}
		}

		void rollback() {
			if(_newvalue!=null) {
				_newvalue.destroy();
			}
			_newkey = null;
			_newvalue = null;
			_flags &= ~KEYCHANGED;
			_flags &= ~VALUECHANGED;
		}

		/**
		 * The key is promoted before the value. For backing nodes the plain value is read before
		 * SOFTREF is turned on, because after that getValue would treat _value as a SoftReference;
		 * setValue then rewraps it softly.
		 */
		void commit() throws DataException {
			if((_flags&KEYCHANGED)!=0) {
				_key = _newkey;
				_newkey = null;
				_flags &= ~KEYCHANGED;
			}

			if((_flags&VALUECHANGED)!=0) {
				if(_newvalue!=null) {
					if(_value!=null) {
						_value.destroy();
					}
					_value = _newvalue;
					if((_flags&BACKINGSTORE)!=0) {
						Object o = _newvalue.getValue(true);
						((BackingValueData)_value)._flags |= SOFTREF;
						_value.setValue(o);
					}
				}
				_newvalue = null;
				_flags &= ~VALUECHANGED;
			}
		}

		String getKey() {
			if((_flags&KEYCHANGED)!=0) {
				return _newkey;
			}
			return _key;
		}

		/**
		 * Returns the after image when the value changed, even when that image is null, and the
		 * before image otherwise; ValueRef values are resolved through ValueData.getValue.
		 */
		Object getValueForCommit(boolean readonly) throws DataException {
			Object o = null;

			if((_flags&VALUECHANGED)!=0) {
				if(_newvalue!=null) {
					o = _newvalue.getValue(readonly);
				}
			}
			else {
				if(_value!=null) {
					o = _value.getValue(readonly);
				}
			}
			return o;
		}

		Object getValue(boolean readonly) throws DataException {
			Object o = null;

			if((_flags&VALUECHANGED)!=0) {
				if(_newvalue!=null) {
					o = _newvalue.getValue(readonly);
				}
			}
			else {
				if(_value!=null) {
					o = _value.getValue(readonly);
				}
			}
			return o;
		}

		/**
		 * Reads the ValueData field directly instead of calling its getValue, so no reload,
		 * ValueRef resolution or null check happens; for backing nodes the result can be the
		 * SoftReference itself.
		 */
		Object getValueReference() throws DataException {
			Object o = null;

			if((_flags&VALUECHANGED)!=0) {
				if(_newvalue!=null) {
					o = _newvalue._value;
				}
			}
			else {
				if(_value!=null) {
					o = _value._value;
				}
			}
			return o;
		}

		void destroy() {
			if(_value!=null) {
				_value.destroy();
			}
			_value = null;
			_key = null;

			if(_newvalue!=null) {
				_newvalue.destroy();
			}
			_newvalue = null;
			_newkey = null;
		}

	}

	/**
	 * One stored image. _usage counts holders: it starts at 1, each ValueRef adds one, and destroy
	 * clears the data only when the last holder lets go. NULLVALUE tells a real stored null apart
	 * from data that has been cleared.
	 */
	class ValueData {
		Object _value;
		KVNode _parent;
		short _usage;
		short _flags = 0;

		ValueData(Object value, KVNode parent, short type) {
			_value = value;
			_parent = parent;
			_usage = 1;
			_flags |= type;
			_flags &= ~NULLVALUE;
			if(_value==null) {
				_flags |= NULLVALUE;
			}
		}

		void setValue(Object value) throws DataException {
			Object o = value;
			_value = o;
		}

		synchronized void incrUsage() {
			_usage++;
		}

		synchronized int decrUsage() {
			if(_usage>0) {
				_usage--;
			}
			return _usage;
		}

		synchronized int getUsage() {
			return _usage;
		}

		void destroy() {
			int cnt = decrUsage();
			if(cnt==0) {
				_value = null;
				_parent = null;
				_usage = 0;
				_flags = 0;
			}
		}

		/**
		 * A null value without NULLVALUE means the image was destroyed (destroy also zeroes
		 * _flags), so reading it throws. A ValueRef is followed to the referenced image,
		 * recursively.
		 */
		Object getValue(boolean readonly) throws DataException {
			Object o = _value;

			if(_value==null&&(_flags&NULLVALUE)==0) {
				throw new DataException("BAC.0004.0009");
			}

			if(o instanceof ValueRef) {
				o =  ((ValueRef)o).getNode().getValue(readonly);
			}
			return o;
		}
	}

	/**
	 * Image of a value read from the backing store. When SOFTREF is set the value can be reclaimed
	 * under memory pressure and is read again through the element's saved store cursor.
	 */
	class BackingValueData extends ValueData {
		BackingValueData(Object value, KVNode parent, boolean softref, short type, boolean cacheValue) throws DataException {
			super(value, parent, type);

			if(softref) {
				_flags |= SOFTREF;
			}
			else {
				_flags &= ~SOFTREF;
			}
			setValue(value, cacheValue);
		}

		void setValue(Object value) throws DataException {
			setValue(value, true);
		}

		/**
		 * NULLVALUE is set only for a null that was actually read (cacheValue true). Example: an
		 * entry past the cache threshold gets (null, false), so the SoftReference holds null
		 * without NULLVALUE and the first getValue reloads it.
		 */
		void setValue(Object value, boolean cacheValue) throws DataException {
			_flags &= ~NULLVALUE;
			if(value==null&&cacheValue) {
				_flags |= NULLVALUE;
			}

			if((_flags&SOFTREF)!=0) {
				_value = new SoftReference(value);
			}
			else {
				_value = value;
			}
		}

		/**
		 * SOFTREF is dropped once no holder remains, so a cleared image is not read as a
		 * SoftReference.
		 */
		void destroy() {
			super.destroy();
			if(this.getUsage()==0) {
				_flags &= ~SOFTREF;
			}
		}

		/**
		 * The reload runs under this object's lock, so two readers do not refetch the same entry
		 * at once.
		 */
		Object getValue(boolean readonly) throws DataException {
			Object o = null;
			IDataSharedCursor cursor = null;

			if((_flags&SOFTREF)!=0) {
				synchronized(this) {
					o = ((SoftReference)_value).get();
					if(o == null&&(_flags&NULLVALUE)==0) {
						if(DebugOn(DEBUG9)) {
							log("BackingValueData.getValue() SoftRefence is null for node key="+
							_parent.getKey()+" root key="+_parent._root.getRootKey());
						}

						if(DebugOn(DEBUG10)) {
							Node n = _parent._root.getFirst();
							int cnt = 0;
							while(n!=null) {
								log("   ["+cnt+"]   node key="+n.getKey()+" ["+n.getStatusDisplay()+"]");
								n = n.getNext();
								cnt++;
							}
						}

						// reload the value from the backing store
						cursor = _parent._ele._savedCursor.getCursorClone();

						// A clone is used so the element's saved position is not moved, and it is
						// destroyed at once.
						o = cursor.getValue();
						cursor.destroy();
						cursor = null;

						// When the key changed in this transaction the store still holds the
						// before-image key, so that key is the one compared with the cursor's key.
						String key = null;
						if((_parent._ele._kvnode._flags&KEYCHANGED)!=0) {
							key = _parent._ele._kvnode._key;
						}
						else {
							key = _parent._ele.getKey();
						}

						/*
						 * Make sure parent node and cursor node match!!!
						* */
						if(!key.equals(_parent._ele._savedCursor.getKey())) {
							if(DebugOn(DEBUG9)) {
								log("BackingValueData.getValue() keys do not match cache="+
								_parent._ele.getKey()+" store="+_parent._ele._savedCursor.getKey());
							}

							if((_flags&NULLVALUE)!=0) {
								o = null;
							}
							else {
								throw new DataException("BAC.0004.0010");
							}
						}
						else {
							// IData values from the store are wrapped in a TData
							if(o!=null) {
								// An IData from the store (any IData when volatile) is reused as
								// an existing TData wrapper or wrapped in a new registered one, in
								// the same way as createElement.
								if(_parent._root._parent._td.isBackingStoreType(o) ||
								(_parent._root._parent._td._storeType==VOLATILE && o instanceof IData) ) {

									TData td = _parent._root._parent._td.findIDataRef((IData)o);
									if(td!=null) {
										o = td;
										if(DebugOn(DEBUG12)) {
											log("BackingValueData.getValue() reusing TData for root key "+_parent._root.getRootKey());
										}
									}
									else {
										if(DebugOn(DEBUG9)) {
											log("BackingValueData.getValue() creating new TData for root key "+_parent._root.getRootKey());
										}
										o = new TData(_parent._root._parent._td, _parent._root._parent,
										_parent._ele._savedCursor.getKey(), (IData)o,	true);

										((TData)o).setElement(_parent._ele);
										_parent._root._parent._td.addIDataRef((TData)o);
									}
								}
							}

							// The refreshed value is held softly again, so it can be reclaimed and
							// reloaded later.
							_value = new SoftReference(o);

							if(DebugOn(DEBUG9)) {
								log("BackingValueData.getValue() refreshed SoftReference for key "+
								_parent._ele._savedCursor.getKey());
							}
						}
					}
				}
			}
			else {
				o = _value;
			}

			if(o instanceof ValueRef) {
				o = ((ValueRef)o).getNode().getValue(readonly);
			}

			if(o==null&&(_flags&NULLVALUE)==0) {
				throw new DataException("BAC.0004.0009");
			}

			return o;
		}

		/**
		 * Returns null when the element is already deleted at commit, has no parent, or its key no
		 * longer matches the store cursor. A reclaimed soft value is refilled from the store as a
		 * side effect. The clone is destroyed after the lock is released.
		 */
		Object getValueReference() throws DataException {
			Object o = null;
			IDataSharedCursor cursor = null;

			synchronized(this) {
				if(_parent!=null) {

					Element thisNode = _parent._ele;

					if(DebugOn(DEBUG9)) {
						log("getValueRef: element key="+thisNode.getKey());
					}

					if((thisNode._state&DELETED)!=0) {
						return null;
					}

					if(DebugOn(DEBUG9)) {
						log("getValueRef: positioned node key="+
						thisNode.getKey() + " cursor key="+
						_parent._ele._savedCursor.getKey());
					}

					cursor = _parent._ele._savedCursor.getCursorClone();

					if(thisNode.getKey().equals(cursor.getKey())) {
						if((_flags&SOFTREF)!=0 && ((SoftReference)_value).get() == null) {
							_value = new SoftReference(cursor.getValue());
						}
						o = cursor.getValueReference();
					}
					else {
						if(DebugOn(DEBUG9)) {
							log("BackingValueData.getValue() keys do not match cache="+
							thisNode.getKey()+" store="+_parent._ele._savedCursor.getKey());
						}
					}
				}
				else {
					if(DebugOn(DEBUG9)) {
						log("getValueRef: can not key value ref because parent is null");
					}
				}
			}

			if(cursor!=null) {
				cursor.destroy();
			}
			return o;
		}
	}

	/**
	 * Base of Root and Element. It holds the list links, the owning transaction _txn, the _state
	 * bits, the count of cursors positioned here (guarded by cLock) and a saved cursor on the
	 * backing store that marks the entry's position there.
	 */
	abstract class Node  {
		TxnDataIndex _index = null;
		Node _next;
		Node _prev;
		ITransaction _txn;
		int _state = 0;
		Object cLock = new Object();
		short _cursors = 0;
		IDataSharedCursor _savedCursor;

		/**
		 * Roots count as persisted; Element answers from its PERSISTNODE flag.
		 */
		boolean nodeIsPersisted() {
			return true;
		}

		/**
		 * Only replaces the reference; a previous saved cursor is not destroyed here, so the
		 * caller owns that.
		 */
		void saveCursor(IDataSharedCursor cursor) {
			_savedCursor = cursor;
		}

		void releaseCursor() {
			if(_savedCursor!=null) {
				_savedCursor.destroy();
				_savedCursor = null;
			}
		}

		final boolean isPending() {
			return ((_state&NOPENDING)!=0 ? true : false);
		}

		/*
		* Check to see if environment has been manipulated yet
		*/
		final boolean processed() {
			// True once the commit pass has applied something (INSERTED, UPDATED, DELETED or
			// UNLOCKED).
			if((_state&(INSERTED+UPDATED+DELETED+UNLOCKED))!=0) {
				return true;
			}
			return false;
		}

		/**
		 * Decides visibility for a cursor. Destroyed nodes and nodes pending any delete are
		 * hidden, even from the deleting transaction. Nodes with no pending bit are visible, and
		 * read-locked or update-pending nodes are visible to all (readers see the image chosen by
		 * KVNode). A pending insert is visible only to its own transaction: a node inserted by A
		 * is skipped by B's next().
		 */
		final boolean canAccess(Root root, ITransaction txn) throws DataException {
			if((_state&DESTROYED)!=0) {
				return false;
			}

			/*
			 * If a ref delete or marked for delete, then ignore
			* */
			if(((_state&(DELETEREF+PENDING_DELETE))!=0)) {
				return false;
			}

			/*
			 * If nothing is pending, then caller can access
			* */
			if(((_state&NOPENDING)==0)) {
				return true;
			}

			/*
			 * If pending insert, check to see if txn is the caller
			* */
			if((_state&(PENDING_INSERT+PENDING_INSERTDATA)) != 0 && txn == _txn){
				return true;
			}

			/*
			 * Read locks and pending updates stay readable
			* */
			if((_state&PENDING_READLOCK) != 0) {
				return true;
			}

			if((_state&(PENDING_UPDATE)) != 0) {
				return true;
			}
			return false;
		}

		/**
		 * Keeps one pending status with a priority. NOCHANGE does nothing, NOPENDING clears all
		 * pending bits, and PENDING_DELETE replaces any other status. Otherwise an existing
		 * insert, delete or update is kept. Example: a read-locked node that is then updated
		 * becomes PENDING_UPDATE, while a node inserted in the same transaction stays
		 * PENDING_INSERT, so commit inserts its latest value.
		 */
		void setStatus(int status) {
			if(status==NOCHANGE) return;

			if(status==NOPENDING) {
				_state &= ~status;
			}
			else if(status==PENDING_DELETE) {
				_state &= ~NOPENDING;
				_state |= status;
			}
			else if((_state&(PENDING_INSERT+PENDING_INSERTDATA))!=0) {
				// a pending insert must be maintained
			}
			else if((_state&(PENDING_DELETE))!=0) {
				// already flagged for delete, ignore
			}
			else if((_state&(PENDING_UPDATE))!=0) {
				// pending update is kept
			}
			else {
				_state &= ~NOPENDING;
				_state |= status;
			}
		}

		/**
		 * Builds a label from the pending bits and the processed bits; it is used only in log and
		 * error messages.
		 */
		String getStatusDisplay() {
			String s = "";
			if((_state&NOPENDING)!=0) {
				s = "NO";
			}
			else if((_state&PENDING_INSERT)!=0) {
				s = "INSERT";
			}
			else if((_state&PENDING_INSERTDATA)!=0) {
				s = "INSERTDATA";
			}
			else if((_state&PENDING_DELETE)!=0) {
				s = "DELETE";
			}
			else if((_state&PENDING_UPDATE)!=0) {
				s = "UPDATE";
			}
			else {
				s = "UNKNOWN STATUS";
			}
			if((_state&DELETEREF)!=0) {
				s +=  "-refdelete";
			}

			if((_state&INSERTED)!=0) {
				s +=  "(INSERTED)";
			}
			else if((_state&UPDATED)!=0) {
				s += "(UPDATED)";
			}
			else if((_state&DELETED)!=0) {
				s += "(DELETED)";
			}
			else {
				 s += "(PENDING)";
			}
			return s;
		}

		/**
		 * List accessors and keys are only meaningful in Root (list head) or Element (key); the
		 * base versions do nothing or return null or -1.
		 */
		void setFirst(Node node) {};

		Node getFirst() { return null; };

		void setLast(Node node) {};

		Node getLast() { return null; };

		int getSize() { return -1; };

		void incr() {};

		void decr() {};

		String getKey() { return null; };

		void setKey(String key) {};

		/**
		 * Clears pending and processed bits so the node is plain for the next transaction.
		 */
		void commit() throws DataException {
			clearPendingState();
		};

		abstract void commit(ITransaction txn) throws DataException;

		abstract void rollback(ITransaction txn) throws DataException ;

		abstract void backingCommit(ITransaction txn, ITransaction backingTxn) throws TransactionException;

		abstract void nobackingCommit(ITransaction txn) throws TransactionException;

		abstract Root getRoot();

		abstract boolean isIndexed();

		abstract boolean useIndex();

		/**
		 * DESTROYED is not cleared, so a destroyed node stays unusable.
		 */
		private void clearPendingState() {
			_state &= ~(NOPENDING+DELETEREF+INSERTED+UPDATED+DELETED+UNLOCKED);
		}

		void rollback() {
			clearPendingState();
			return;
		};

		void setValue(Object value) throws DataException {

		};

		/**
		 * Releases the store cursor and, when some transaction owns the node, its lock.
		 */
		void destroy() {
			releaseCursor();
			if(_txn!=null) {
				luwUnlock(_txn);
			}
		};

		void setNext(Node node) {
			_next = node;
		}

		Node getNext() {
			return _next;
		}

		void setPrev(Node node) {
			_prev = node;
		}

		Node getPrev() {
			return _prev;
		}

		ITransaction getTransaction() {
			return _txn;
		}

		abstract void luwLock(ITransaction txn, int status) throws DataException;

		/**
		 * Only the owning transaction releases the lock; any other caller only logs. This does not
		 * post a Root's semaphore; unlockOwnedEntries does that.
		 */
		void luwUnlock(ITransaction txn) {
			if(txn==_txn) {
				if(DebugOn(DEBUG2)) {
					String k = null;
					String rk = null;

					if(this instanceof Root) {
						rk = ((Root)this).getRootKey();
					}
					if(this instanceof Element) {
						rk = ((Element)this).getRoot().getRootKey();
						k = ((Element)this).getKey();
					}

					log("luwUnlock: key="+rk+":"+k+"("+this.hashCode()+
					") releasing lock for transaction "+this._txn);
				}
				_txn = null;
			}
			else {
				if(DebugOn(DEBUG2)) {
					String k = null;
					String rk = null;

					if(this instanceof Root) {
						rk = ((Root)this).getRootKey();
					}
					if(this instanceof Element) {
						rk = ((Element)this).getRoot().getRootKey();
						k = ((Element)this).getKey();
					}

					log("luwUnlock: key="+rk+":"+k+"("+this.hashCode()+
					") transaction "+txn+" does not own lock, owned by transaction "+this._txn);
				}
			}
		};

		/**
		 * Unlinks this node, fixing the root's first and last, its size and its index. _next is
		 * left pointing into the list. The result is always true.
		 */
		boolean delete(Root root) {
			root.decr();
			if (_prev==null) {
				root.setFirst(_next);
			}
			else {
				_prev.setNext(_next);
			}
			if (_next==null) {
				root.setLast(_prev);
			}
			else {
				_next.setPrev(_prev);
			}

			if(root.isIndexed()) {
				root.getIndex().delete(this);
			}
			_prev = null;
			return true;
		}

		/**
		 * Inserting before a node means inserting after its predecessor; with no predecessor the
		 * node becomes the first.
		 */
		void insertBefore(Root root, Node node) {
			insert(root, node, _prev);
			return;
		}

		void insertAfter(Root root, Node node) {
			insert(root, node, this);
			return;
		}

		/**
		 * Example: for the list A<->C, insert(root, B, A) sets B.next=C, B.prev=A, A.next=B and
		 * C.prev=B, and the size goes from 2 to 3. A null afterThis puts the node at the front,
		 * and a node with no successor becomes the new last.
		 */
		private void insert(Root root, Node data, Node afterThis) {
			if (afterThis==null) {
				data.setNext(root.getFirst());
				data.setPrev(null);
				root.setFirst(data);
			}
			else {
				data.setNext(afterThis.getNext());
				data.setPrev(afterThis);
				afterThis.setNext(data);
			}
			if (data.getNext()!=null) {
				data.getNext().setPrev(data);
			}
			else {
				root.setLast(data);
			}

			if(root.isIndexed()) {
				if(afterThis==null) {
					root.getIndex().addAsFirst(data);
				}
				else {
					root.getIndex().insertAfter(afterThis, data);
				}
			}
			root.incr();
		}

		/**
		 * On an empty list the index is dropped, so a later keyed lookup rebuilds it through
		 * createIndex if the list has grown large enough.
		 */
		void addToEnd(Root root) {
			if (root.getSize()==0) {
				root.setFirst(this);
				root.setLast(this);
				this._next = null;
				this._prev = null;
				root._index = null;
			}
			else {
				this._prev = root.getLast();
				this._next = null;
				root.getLast().setNext(this);
				root.setLast(this);

				if(root.isIndexed()) {
					root.getIndex().addAsLast(this);
				}
			}
			root.incr();
		}

		void addToFront(Root root) {
			if (root.getSize()==0) {
				root.setFirst(this);
				root.setLast(this);
				this._next = null;
				this._prev = null;
				root._index = null;
			}
			else {
				this._prev = null;
				this._next = root.getFirst();
				root.getFirst().setPrev(this);
				root.setFirst(this);

				if(root.isIndexed()) {
					root.getIndex().addAsFirst(this);
				}
			}
			root.incr();
		}

		public boolean keyMatch(String k1) {
			return keyMatch(this.getKey(), k1);
		}

		public boolean keyMatch(Node e) {
			return keyMatch(this.getKey(), e.getKey());
		}

		/**
		 * Equality that tolerates null: two null keys match, and one null does not.
		 */
		private boolean keyMatch(String k1, String k2) {
			if (k1==k2) {
				return true;
			}

			if(k1==null||k2==null) return false;

			return k1.equals(k2);
		}

		/* counts the cursors positioned on this node */

		void startCursor() {
			// Counts cursors positioned on this node; _setCursor keeps the count.
			synchronized(cLock) {
				_cursors++;
			}
		}

		/**
		 * wakes a waiter once only one cursor is left
		 */
		void endCursor() {
			// Going below zero is an internal error and throws. Reaching 1 wakes a cursor in
			// waitLastCursor, since that remaining cursor may be the one waiting to delete.
			synchronized(cLock) {
				if (_cursors==0) {
					throw new BasisRuntimeException("BAC.0001.0035", new String[]{this.toString()});
				}
				_cursors--;
				if (_cursors==1) {
					cLock.notify();
				}
			}
		}

		/**
		 * A cursor deleting this node counts as one itself. Three rounds are always run, each
		 * waiting up to tm_deadlock only while more than one cursor remains. Example: another
		 * cursor that never moves costs about 750 ms, then DataDeadlockException.
		 */
		void waitLastCursor() throws DataException {
			int retry = 0;

			do  {
				synchronized(cLock) {
					if(_cursors>1) {
						try {
							cLock.wait(tm_deadlock);
						}
						catch (Exception e) {
							throw new DataException(e);
						}
					}
					retry++;
				}
			}
			while(retry<3);

			if(_cursors>1) {
				if(DebugOn(DEBUG13))
				log("waitLastCursor: Root key="+this.getRoot().getRootKey()+" entry key="+
				this.getKey()+" txn="+this.getTransaction());

				throw new DataDeadlockException("BAC.0004.0011");
			}
		}
	}

	/**
	 * List head of one TData and the unit of blocking lock. _txnMutex guards the ownership check
	 * and _txnLock parks waiters until a transaction releases its roots.
	 */
	class Root extends Node {
		LatchedSemaphore _txnLock = new LatchedSemaphore(true);
		WmMutex _txnMutex = new WmMutex();
		Node _first;
		Node _last;
		String _key;
		int _size = 0;
		TData _parent;

		/**
		 * The saved store cursor lets backingCommit clone it and go home to insert at the store's
		 * front when no earlier node has a store position.
		 */
		Root(String key, TData parent) throws DataException {
			super();
			_key = key;
			_parent = parent;
			IData data = _parent._backingStore;

			if(data!=null) {
				_savedCursor =  data.getSharedCursor();
			}
		}

		/**
		 * The loop fails when the caller was killed and grants the lock when it is free or already
		 * ours. Otherwise it records the waited-for root for the DeadlockManager, switches the
		 * caller's watches to wait time, releases the mutex and blocks on the semaphore until a
		 * committing transaction posts it, then checks again. The mutex is never held while
		 * blocking.
		 */
		void luwLock(ITransaction txn, int status) throws DataException {
			_txnMutex.lock();
			while(true) {
				if(((Txn)txn).isDead()) {
					_txnMutex.unlock();
					throw new DataDeadlockException("BAC.0004.0008");
				}

				if(this._txn==null || this._txn==txn ) {
					break;
				}

				try {
					/* keep deadlock detection living */
					((Txn)txn).setWaitingForNode(this);

					if(DebugOn(DEBUG2)) {
						String rk = null;

						rk = getRootKey();;

						log("luwLock: Root key="+rk+" transaction "+txn+" waiting on transaction "+this._txn);
						log("  ----->    waiting on transaction "+this._txn);
						dumpActiveTxns();
					}

					((Txn)txn).stopWatch();
					_txnMutex.unlock();
					_txnLock.semWaitReset();
					_txnMutex.lock();

					if(((Txn)txn).isDead()) {
						if(DebugOn(DEBUG2)) {
							String rk = null;
							rk = getRootKey();

							log("luwLock: deadlock on key="+rk+"("+this.hashCode()+
							") killed txn="+txn+", owning txn="+this._txn);
						}

						// A killed waiter posts the semaphore again, passing on the wakeup it
						// consumed so another waiter is not left blocked.
						_txnLock.semPost();
						_txnMutex.unlock();
						throw new DataDeadlockException("BAC.0004.0008");
					}
					((Txn)txn).startWatch();
				}
				catch(InterruptedException e) {
					if(((Txn)txn).isDead()) {
						if(DebugOn(DEBUG2)) {
							String rk = null;
							rk = getRootKey();;

							log("luwLock: deadlock on key="+rk+"("+this.hashCode()+
							") killed txn="+txn+", owning txn="+this._txn);
						}
						_txnLock.semPost();
						_txnMutex.unlock();
						throw new DataDeadlockException("BAC.0004.0008");
					}
					_txnLock.semPost();
					_txnMutex.unlock();
					throw new DataInterruptedException("BAC.0004.0007");
				}
			}

			((Txn)txn).setWaitingForNode(null);
			((Txn)txn).addOwnedEntry(this);

			// On grant the root is recorded as owned, so unlockOwnedEntries later releases it and
			// posts its semaphore, and it is added to the dirty lists before ownership is set and
			// the mutex released.
			setStatus(status);
			try {
				((Txn)txn).addToDirty(this);
			}
			catch (TransactionException e) {
				throw new DataException(e);
			}
			_txn = txn;
			_txnMutex.unlock();

			if(DebugOn(DEBUG2)) {
				String rk = null;
				rk = getRootKey();

				log("luwLock: key="+rk+"("+this.hashCode()+
				") lock granted to transaction "+_txn);
			}
		}

		/**
		 * Example: with the default minimum of 10000, a list of 10001 entries uses an index and
		 * one of 10000 does not.
		 */
		boolean useIndex() {
			return _size>_parent._td.getHashMin() ? true : false;
		}

		boolean isIndexed() {
			return _index!=null ? true : false;
		}

		TxnDataIndex getIndex() {
			return _index;
		}

		/**
		 * Builds the index from the current list order; callers check isIndexed before using
		 * indexFirst, indexLast or updateKey.
		 */
		void createIndex() {
			if(_index==null) {
				_index = new TxnDataIndex(this._first);
			}
		}

		void updateKey(Node ele, String oldkey) {
			this._index.updateKey(ele, oldkey);
		}

		Node indexFirst(String key) {
			return _index.first(key);
		}

		Node indexLast(String key) {
			return _index.last(key);
		}

		void setFirst(Node node) {
			_first = node;
		}

		Node getFirst() {
			return _first;
		}

		void setLast(Node node) {
			_last = node;
		}

		Node getLast() {
			return _last;
		}

		synchronized int getSize() {
			return _size;
		}

		synchronized void incr() {
			_size++;
		}

		synchronized void decr() {
			if(_size>0) {
				_size--;
			}
		}

		String getRootKey() {
			return _key;
		}

		Root getRoot() {
			return this;
		}

		/**
		 * Marks the root DESTROYED after releasing its store cursor and lock.
		 */
		void destroy() {
			super.destroy();
			_state |= DESTROYED;
		}
		/**
		 *
		 *  Load persisted image into TxnData cache
		 */
		private void buildCache() throws DataException {
			// Builds one Element per store entry in store order, each with its own clone of the
			// store cursor positioned on that entry, which later reloads and commits use. Values
			// after the 500th are not read now. Any existing cache is released first, and on a
			// DataException the half-built cache is released before rethrowing.
			int numEntries = 0;
			IDataSharedCursor cursor;  // back store cursor
			Object value = null;
			IData store = _parent._backingStore;
			if(store==null) return;

			releaseCache(); // clean up what may be in the cache already

			cursor = store.getSharedCursor();

			try {
				if(DebugOn(DEBUG3)) {
					log("buildCache: creating cache for root key="+_key);
				}

				while(cursor.next()) {
					numEntries++;
					String key = cursor.getKey();

					value = null;
					boolean cacheValue = false;

					if(numEntries<=INIT_CACHE_THRESHOLD) {
						value = cursor.getValue();
						cacheValue = true;
					}

					if(DebugOn(DEBUG3)) {
						log("buildCache: create cache node "+numEntries+
						", threshold="+INIT_CACHE_THRESHOLD+" for key="+key+", value="+value);
					}
					Node ele = createElement(key, value, cursor.getCursorClone(), cacheValue, true);
					ele.addToEnd(this);
				}
			}
			catch(DataException e) {
				cursor.destroy();
				cursor = null;
				releaseCache();
				throw e;
			}

			cursor.destroy();
			cursor = null;
		}

		/**
		 * Answers whether this root's cache may be released: false while the owning TData still
		 * has users, or while any nested live TData below it does. Reading values here may reload
		 * evicted entries from the store.
		 */
		boolean checkCache() throws DataException {
			boolean rc = true;
			Node node;
			Object o;

			if(DebugOn(DEBUG3)) {
				log("checkCache: checking cache for root key="+_key);
			}

			synchronized(this) {
				if(_parent.getUsage()>0) return false;

				node = getFirst();

				while(node!=null) {
					o = ((Element)node).getValue(true);
					if(o instanceof TData&& !((TData)o)._stale) {
						rc = ((TData)o).getRoot().checkCache();
						if(!rc) break;
					}
					node = node.getNext();
				}
			}
			return rc;
		}

		/**
		 * Releases nested TData caches first, then unlinks and destroys each node from the front
		 * until the list is empty, which also destroys each node's store cursor.
		 */
		void releaseCache() throws DataException {
			Node node;

			if(DebugOn(DEBUG3)) {
				log("releaseCache: releasing cache for root key="+_key);
			}

			synchronized(this) {
				node = getFirst();

				while(node!=null) {
					String key = ((Element)node).getKey();
					Object o = ((Element)node).getValue(true);

					if(o instanceof TData && !((TData)o)._stale) {
						((TData)o).getRoot().releaseCache();
					}

					if(DebugOn(DEBUG3)) {
						log("releaseCache: releasing cache node for key="+key+", value="+o);
					}

					node.delete(this);
					node.destroy();
					node = null;
					node = getFirst();
				}
			}
		}

		/**
		 * IData values of the store's class, or any IData when volatile, are stored as a TData
		 * wrapper, reusing the registered one when present. A new wrapper starts with usage 1 and
		 * is registered so it is built only once.
		 */
		Node createElement(String key, Object object, IDataSharedCursor cursor,
		boolean cacheValue, boolean persist) throws DataException {
			Object o = object;
			Element ele = null;
			boolean newTData = false;

			if(object!=null) {
				if(_parent._td.isBackingStoreType(object) ||
				(_parent._td._storeType==VOLATILE && object instanceof IData) ) {

					TData td = _parent._td.findIDataRef((IData)object);
					if(td!=null) {
						o = td;
					}
					else {
						o = new TData(_parent._td,
									_parent,
									key,
									(IData)object,
									true);

						newTData = true;
						// Adds TData to list so it only has to be built once
						// One TData per IData that is active
						_parent._td.addIDataRef((TData)o);
					}
				}
			}
			ele = new Element(this, key, o, cursor, cacheValue, persist);

			if(o instanceof TData&& !((TData)o)._stale) {
				((TData)o).setElement(ele);
			}

			return ele;
		}

		/**
		 * Releases the TData values held by the node and their children,
		 * or only read-locks their entries when luwlock is set.
		 */
		void checkTDataDelete(Element node, boolean luwlock) throws DataException {
			// Collects the live TData in the node's before and after images and all TData nested
			// below them, parent first and then depth first. With luwlock false, each is
			// force-released in reverse order (deepest collected first) and unlinked from the
			// node. With luwlock true, the collection step read-locks every nested element for the
			// node's transaction, and the release loop does nothing.
			Object o = null;
			Vector tdatas = new Vector();

			if(node==null) return;

			ValueData vd = node._kvnode._value;

			if(vd!=null) {
				o = vd.getValue(true);
				if(o instanceof TData&& !((TData)o)._stale) {
					tdatas.addElement(o);
					getAllTDatas((TData)o, tdatas, luwlock, node.getTransaction());
				}
			}

			vd = node._kvnode._newvalue;
			if(vd!=null) {
				o = vd.getValue(true);;
				if(o instanceof TData&& !((TData)o)._stale) {
					tdatas.addElement(o);
					getAllTDatas((TData)o, tdatas, luwlock, node.getTransaction());
				}
			}

			for(int i=tdatas.size(); i>=1; i--) {
				TData t = (TData)tdatas.elementAt(i-1);
				if(!t._stale) {
					if(!luwlock) {
						t.decrUsage(true);
						t.removeElement(node);
					}
				}
			}
		}

		/**
		 * Element.luwLock does not wait, so a nested element owned by another transaction makes
		 * this throw DataDeadlockException.
		 */
		private void getAllTDatas(TData data, Vector list, boolean luwlock, ITransaction txn) throws DataException {
			Object o = null;

			Element node = (Element)(data.getRoot()).getFirst();

			while(node!=null) {
				if(luwlock) {
					node.luwLock(txn, PENDING_READLOCK);
				}
				o = node.getValue(true);
				if(o instanceof TData&& !((TData)o)._stale) {
					list.addElement(o);
					getAllTDatas((TData)o, list, luwlock, txn);
				}
				o = null;
				node = (Element)node.getNext();
			}
		}

		/**
		 * Roots have no store image to write; their commit and rollback only clear pending bits,
		 * and the lock stays until unlockOwnedEntries.
		 */
		void backingCommit(ITransaction txn, ITransaction backingTxn) {

		}

		void nobackingCommit(ITransaction txn) {

		}

		void commit(ITransaction txn) {
			setStatus(NOPENDING);
		}

		void rollback(ITransaction txn) {
			setStatus(NOPENDING);
		}
	}

	class Element extends Node {
		KVNode _kvnode;

		/**
		 * A persistent store together with persist builds a backing KVNode flagged PERSISTNODE,
		 * whose changes backingCommit writes to the store; otherwise the entry lives only in
		 * memory. Cursor inserts pass a null key and value, so the before image is an empty
		 * marked-null image and the real key and value become the after image.
		 */
		Element(Root root, String key, Object object, IDataSharedCursor cursor,
		boolean cacheValue, boolean persist) throws DataException {
			super();
			_savedCursor = cursor;
			root._parent.checkIDataState();
			if(root._parent._td._storeType == PERSISTENT && persist) {
				_kvnode = new KVNode(key, object, root, this, cacheValue);
				_kvnode._flags |= PERSISTNODE;
			}
			else {
				_kvnode = new KVNode(key, object, root);
			}

			if(object instanceof TData) {
				((TData)object).setElement(this);
			}
		}

		boolean nodeIsPersisted() {
			return (_kvnode._flags&PERSISTNODE)!=0 ? true : false;
		}

		/**
		 * Unlike Root.luwLock this never waits: an element owned by another transaction fails at
		 * once with DataDeadlockException.
		 */
		void luwLock(ITransaction txn, int status) throws DataException {
			if(((Txn)txn).isDead()) {
				throw new DataDeadlockException("BAC.0004.0008");
			}

			if(this._txn!=null &&
			   this._txn!=txn ) {
				throw new DataDeadlockException("BAC.0004.0008");
			}

			((Txn)txn).setWaitingForNode(null);
			setStatus(status);

			try {
				((Txn)txn).addToDirty(this);
			}
			catch (TransactionException e) {
				throw new DataException(e);
			}
			this._txn = txn;	

			if(DebugOn(DEBUG2)) {
				String k = null;

				k = this.getKey();

				log("luwLock: key="+k+"("+this.hashCode()+
				") lock granted to transaction "+_txn);
			}
		}

		boolean isIndexed() {
			return false;
		}

		boolean useIndex() {
			return false;
		}

		String getKey() {
			return _kvnode.getKey();
		}

		String getRootKey() {
			return _kvnode._root.getRootKey();
		}

		Root getRoot() {
			return _kvnode._root;
		}

		Object getValue(boolean readonly) throws DataException {
			return _kvnode.getValue(readonly);
		}

		Object getValueForCommit(boolean readonly) throws DataException {
			return _kvnode.getValueForCommit(readonly);
		}

		Object getValueReference() throws DataException {
			return _kvnode.getValueReference();
		}

		ValueData getCacheRef() {
			return _kvnode.getCacheRef();
		}

		void setKey(String key) {
			_kvnode.setKey(key);
		}

		void setValue(Object value) throws DataException {
			_kvnode.setValue(value);
		}

		void commit() throws DataException {
			super.commit();
			_kvnode.commit();
		}

		/**
		 * Nodes owned by another transaction are ignored. A live pending node is promoted to its
		 * after image and unlocked. Any other case (a delete flag is set, or no pending bit
		 * remains) unlinks and destroys the node.
		 */
		void commit(ITransaction txn) throws DataException {
			if(getTransaction()!=txn) {
				return;
			}

			if(((_state&(DELETEREF+DELETED+PENDING_DELETE))==0)
			&& isPending() ) {
				if((_state&(DELETEREF))==0) {
					commit();
					luwUnlock(txn);
				}
			}
			else {
				luwUnlock(txn);
				delete(getRoot());
				destroy();
			}
		}

		/**
		 * First commit pass for a persisted node, writing its change through its store cursors.
		 * Any store cursor that supports transactions joins backingTxn, so the writes commit or
		 * abort with it.
		 */
		void backingCommit(ITransaction txn, ITransaction backingTxn) throws TransactionException {
			IDataSharedCursor cursor = _savedCursor;
			boolean lastdelref = false;
			Object o = null;
			ValueData vd = null;
			ValueData b4image = null;
			IDataSharedCursor saveCursor = null;
			IDataSharedCursor holdCursor = null;
			IDataSharedCursor refcursor = null;

			try {
				if(DebugOn(DEBUG8)) {
					log("Entry: single node commit key "+this.getKey());
				}

				if(getTransaction()!=txn) {
					if(DebugOn(DEBUG8)) {
						log("Skipping Node : key="+this.getKey());
					}
					return;
				}

				// The reference-delete branch runs once the node has been applied, or when nothing
				// else is pending. Example: a node inserted and then deleted in one transaction
				// sits in both the insert and ref-delete lists. The first visit takes the insert
				// branch (INSERTED), and the second, now processed, deletes the store entry again.
				if((_state&(DELETEREF))!=0 && (processed() || !isPending())) {
					if((_state&(DESTROYED+DELETED))==0) {
						vd = getCacheRef();
						saveCursor = _savedCursor;

						if(saveCursor.isTXNSupported()) {
							backingTxn.joinTXN(saveCursor);
						}

						o = vd.getValue(true);
						if(o instanceof TData&& !((TData)o)._stale) {
							((TData)o).getRoot().checkTDataDelete(this, false);
							if(DebugOn(DEBUG8)) {
								log("CheckTData : key="+this.getKey()+
								", usage="+((TData)o).getUsage()+", hash="+o.hashCode());
							}
						}

						// The store entry is deleted through the element's own cursor, which is
						// then destroyed because the entry no longer exists.
						saveCursor.delete();
						saveCursor.destroy();
						saveCursor = null;

						_state |= DELETED;

						if(DebugOn(DEBUG8)) {
							log("DELETEREF : key="+this.getKey());
						}
					}
				}
				else if((_state&(PENDING_INSERTDATA))!=0) {
					// Writes a new nested IData into the store and attaches it to the TData
					// created by insertDataBefore or insertDataAfter.
					String insdata = null;
					IData data = null;
					byte lastops; // for insert failed on last node
					try {
						// With an earlier node that has a store position, the insert goes after
						// it. Otherwise a clone of the root's cursor is sent home and the insert
						// goes before the first entry, so the new entry lands at the front.
						saveCursor = findPrevCursor(this);
						if(saveCursor==null)  {
							lastops=INSERTBEFORE;
							saveCursor = getRoot()._savedCursor.getCursorClone();
							saveCursor.home();
						}
						else {
							lastops=INSERTAFTER;
						}

						// Cloned before the insert. From the previous entry or from home, one
						// next() then moves it onto the new entry, and it becomes this element's
						// saved position.
						holdCursor = saveCursor.getCursorClone();

						if(saveCursor.isTXNSupported()) {
							backingTxn.joinTXN(saveCursor);
						}

						if(lastops==INSERTAFTER) {
							data = saveCursor.insertDataAfter(this.getKey());
							insdata = "after";
						}
						else {
							data = saveCursor.insertDataBefore(this.getKey());
							insdata = "before";
						}
						holdCursor.next();
						this.saveCursor(holdCursor);

						saveCursor.destroy();
						saveCursor = null;

						// The pending TData gets the new store IData as its backing store and a
						// cursor on it, and is registered so later lookups of that IData find it.
						o = this.getValueForCommit(true);

						((TData)o)._backingStore = data;

						((TData)o).getRoot().saveCursor(data.getSharedCursor());
						getRoot()._parent._td.addIDataRef((TData)o);

						_state |= INSERTED;
					}
					finally {
						// The clone adopted as _savedCursor is kept; any other leftover cursor is
						// destroyed.
						if(saveCursor!=null) {
							saveCursor.destroy();
							saveCursor = null;
						}
						if(holdCursor!=null) {
							if(holdCursor!=_savedCursor) {
								holdCursor.destroy();
								holdCursor = null;
							}
						}
					}

					if(DebugOn(DEBUG8)) {
						log("INSERTDATA "+insdata+" PASS 1: lastops="+lastops+
						", key="+this.getKey()+", storeref="+data);
					}
				}
				else if((_state&(PENDING_INSERT))!=0) {
					// Positioned as for INSERTDATA. The stored object is the raw referenced value
					// for a ValueRef, the backing IData for a live TData, and the value itself
					// otherwise. A stale TData writes nothing and is not marked INSERTED.
					o = this.getValueForCommit(true);
					String ins = null;
					byte lastops; // for insert failed on last node

					try {
						saveCursor = findPrevCursor(this);
						if(saveCursor==null)  {
							lastops=INSERTBEFORE;
							saveCursor = getRoot()._savedCursor.getCursorClone();
							saveCursor.home();
						}
						else {
							lastops=INSERTAFTER;
						}

						holdCursor = saveCursor.getCursorClone();

						if(saveCursor.isTXNSupported()) {
							backingTxn.joinTXN(saveCursor);
						}

						if(o instanceof ValueRef) {
							Object obj = ((ValueRef)o).getNode()._value;
							if (lastops==INSERTAFTER) {
								saveCursor.insertAfter(this.getKey(), obj);
								ins = "after";
							}
							else {
								saveCursor.insertBefore(this.getKey(), obj);
								ins = "before";
							}
							holdCursor.next();
							this.saveCursor(holdCursor);

							saveCursor.destroy();
							saveCursor = null;
							_state |= INSERTED;

							if(DebugOn(DEBUG8)) {
								log("INSERT "+ins+" PASS 1: lastops="+lastops+
								", key="+this.getKey()+", valueref="+o);
							}
						}
						else if(o instanceof TData) {
							TData savetd = (TData)o;

							if(!savetd._stale) {
								o = ((TData)o)._backingStore;

								if (lastops==INSERTAFTER) {
									saveCursor.insertAfter(this.getKey(), o);
									ins = "after";
								}
								else {
									saveCursor.insertBefore(this.getKey(), o);
									ins = "before";
								}
								getRoot()._parent._td.addIDataRef(savetd);
								_state |= INSERTED;

								holdCursor.next();
								this.saveCursor(holdCursor);
								saveCursor.destroy();
								saveCursor = null;

								if(DebugOn(DEBUG8)) {
									log("INSERT "+ins+" PASS 1: lastops="+lastops+", key="+
									this.getKey()+", IData value="+o);
								}
							}
						}
						else {
							if (lastops==INSERTAFTER) {
								saveCursor.insertAfter(this.getKey(), o);
								ins = "after";
							}
							else {
								saveCursor.insertBefore(this.getKey(), o);
								ins = "before";
							}
							_state |= INSERTED;

							holdCursor.next();
							this.saveCursor(holdCursor);
							saveCursor.destroy();
							saveCursor = null;
						}
					}
					finally {
						if(saveCursor!=null) {
							saveCursor.destroy();
							saveCursor = null;
						}
						if(holdCursor!=null) {
							if(holdCursor!=_savedCursor) {
								holdCursor.destroy();
								holdCursor = null;
							}
						}
					}

					if(DebugOn(DEBUG8)) {
						log("INSERT "+ins+" PASS 1: lastops="+lastops+
						", key="+this.getKey()+", value="+o);
					}
				}
				else if((_state&(PENDING_UPDATE))!=0) {
					// Skipped once UPDATED is set. A before image that holds a different TData
					// than the new value loses one usage and is unlinked from this element before
					// the store is changed.
					try {
						if((_state&UPDATED)==0) {

							vd = getCacheRef();
							b4image = _kvnode._value;  // don't use getter because this doesn't filter for transactions

							saveCursor = _savedCursor.getCursorClone();

							if(saveCursor.isTXNSupported()) {
								backingTxn.joinTXN(saveCursor);
							}

							if(!(b4image==null)&&(b4image!=vd)) {
								o = b4image.getValue(true);
								if(o instanceof TData&& !((TData)o)._stale) {
									((TData)o).decrUsage();
									((TData)o).removeElement(this);
								}
							}

							o = vd.getValue(true);

							// A ValueRef whose target changed in this transaction is written as
							// the target's store reference, read through the target element's
							// cursor; otherwise the target's raw value is written.
							if(o instanceof ValueRef) {
								if((_kvnode._flags&VALUECHANGED)!=0) {
									ValueData refnode = ((ValueRef)o).getNode();

									if((refnode._parent._flags&VALUECHANGED)!=0) {
										refcursor = refnode._parent._ele._savedCursor.getCursorClone();
										if(refcursor.isTXNSupported()) {
											backingTxn.joinTXN(refcursor);
										}

										if(refcursor!=null) {;
											o = refcursor.getValueReference();
											refcursor.destroy();
											refcursor = null;
										}
									}
									else
										o = refnode._value;

									saveCursor.setValue(o);
									_state |= UPDATED;
									if(DebugOn(DEBUG8)) {
										log("SETVALUE PASS 2: key="+this.getKey()+", value="+o);
									}
								}
							}
							else if(o instanceof TData) {
								TData savetd = (TData)o;

								if(!savetd._stale) {
									if((_kvnode._flags&VALUECHANGED)!=0) {
										// store the backing IData of the TData
										o = ((TData)o)._backingStore;
										if(DebugOn(DEBUG8)) {
											log("SETVALUE : key="+this.getKey()+", value"+o);
										}
										_kvnode._root._parent._td.addIDataRef(savetd);
										saveCursor.setValue(o);
										_state |= UPDATED;
									}
								}
							}

							// When a ValueRef or TData value was already written, UPDATED is set
							// and this block is skipped. Otherwise a changed key is written first,
							// then a changed value.
							if((_state&(UPDATED))==0) {
								if((_kvnode._flags&KEYCHANGED)!=0) {
									if(DebugOn(DEBUG8)) {
										log("SETKEY : key="+this.getKey());
									}
									saveCursor.setKey(this.getKey());
									_state |= UPDATED;
								}
								if((_kvnode._flags&VALUECHANGED)!=0) {
									if(DebugOn(DEBUG8)) {
										log("SETVALUE : key="+this.getKey()+", value"+o);
									}
									saveCursor.setValue(o);
									_state |= UPDATED;
								}								
							}
							saveCursor.destroy();
							saveCursor = null;
						}
					}
					finally {
						if(saveCursor!=null) {
							saveCursor.destroy();
							saveCursor = null;
						}
						if(refcursor!=null) {
							refcursor.destroy();
							refcursor = null;
						}	
					}
				}
				else if((_state&(PENDING_DELETE))!=0) {
					// Deletes the entry through the element's own cursor and then sends it home,
					// so it is no longer positioned on the removed entry. The cursor itself is
					// destroyed with the node in the second pass.
					if((_state&DELETED)==0) {
						vd = getCacheRef();
						saveCursor = _savedCursor;

						if(saveCursor.isTXNSupported()) {
							backingTxn.joinTXN(saveCursor);
						}
						saveCursor.delete();
						saveCursor.home();
						saveCursor = null;

						_state |= DELETED;

						if(DebugOn(DEBUG8)) {
							log("DELETE : key="+this.getKey()+", root key="+this.getRootKey());
						}
					}
				}
				else if((_state&(PENDING_READLOCK))!=0) {
					// A read lock has nothing to write; UNLOCKED only marks the node as applied.
					_state |= UNLOCKED;
				}
				else {
					if(DebugOn(DEBUG8)) {
						o = this.getValue(true);
						if(o instanceof TData&& !((TData)o)._stale) {
							o = ((TData)o)._backingStore;
						}
						log("Default : ["+this.getStatusDisplay()+"]: key="+
						this.getKey()+", value="+o);
					}
				}
			}
			catch (Exception e) {
				// Every failure becomes a TransactionException, which makes commitTXN roll back
				// all dirty nodes and abort the store transaction.
				if(DebugOn(DEBUG8)) {
					Object oo = null;
					try {
						oo = this.getValue(true);
						if(oo instanceof TData&& !((TData)oo)._stale) {
							oo = ((TData)oo)._backingStore;
						}
					}
					catch (Exception ee) { }
					log("Exception on key="+this.getKey()+" store "+oo);
				}
				throw new TransactionException(e);
			}
		}

		/**
		 * First pass for volatile or non-persisted nodes. It uses the same branch order as
		 * backingCommit but only sets the processed bits, so the second pass unlinks or promotes
		 * the node.
		 */
		void nobackingCommit(ITransaction txn) throws TransactionException {
			try {
				if(DebugOn(DEBUG8)) {
					log("Entry: single node commit key "+this.getKey());
				}

				if(getTransaction()!=txn) {
					if(DebugOn(DEBUG8)) {
						log("Skipping Node : key="+this.getKey());
					}
					return;
				}

				if((_state&(DELETEREF))!=0 && (processed() || !isPending())) {
					if((_state&(DESTROYED+DELETED))==0) {
						_state |= DELETED;
						if(DebugOn(DEBUG8)) {
							log("DELETEREF : key="+this.getKey());
						}
					}
				}
				else if((_state&(PENDING_INSERTDATA))!=0) {
					_state |= INSERTED;
				}
				else if((_state&(PENDING_INSERT))!=0) {
					_state |= INSERTED;
				}
				else if((_state&(PENDING_UPDATE))!=0) {
					if((_state&UPDATED)==0) {
						_state |= UPDATED;
					}
				}
				else if((_state&(PENDING_DELETE))!=0) {
					if((_state&DELETED)==0) {
						_state |= DELETED;
					}
				}
				else if((_state&(PENDING_READLOCK))!=0) {
					_state |= UNLOCKED;
				}
			}
			catch (Exception e) {
				throw new TransactionException(e);
			}
		}

		/**
		 * Walks back past nodes with no store position, such as uncommitted inserts. Example: for
		 * A(cursor)<->B(pending insert)<->C, C gets a clone of A's cursor. A clone is returned so
		 * the insert does not move A's saved position, and null is returned when no earlier node
		 * has one.
		 */
		private IDataSharedCursor findPrevCursor(Node node) throws DataException {
			IDataSharedCursor cursor = null;
			Node n = node;

			while (cursor==null) {
				n = n.getPrev();
				if(n==null) {
					break;
				}
				cursor = n._savedCursor;
			}
			// null when no previous node has a store cursor
			if(cursor!=null) {
				cursor = cursor.getCursorClone();
			}
			return cursor;
		}

		void rollback() {
			super.rollback();
			_kvnode.rollback();
		}

		/**
		 * A pending insert never reached the store, so it is removed outright, after
		 * force-releasing any TData it holds. Any other node only discards its after image and
		 * pending bits.
		 */
		void rollback(ITransaction txn) throws DataException {
			if(getTransaction()!=txn) {
				return;
			}
			if((_state&(PENDING_INSERT+PENDING_INSERTDATA))!=0) {
				this.getRoot().checkTDataDelete(this, false);
				delete(getRoot());
				destroy();
			}
			else {
				rollback();
			}
			luwUnlock(txn);
		}

		/**
		 * Releases the store cursor and lock, clears both images and marks the node DESTROYED, so
		 * cursors still on it fail in checkCursorState.
		 */
		void destroy() {
			super.destroy();
			_kvnode.destroy();
			_state |= DESTROYED;
		}
	}

	/**
	 * The shared cursor handed to callers and also a transaction resource. Each operation checks
	 * the cursor, read-locks the Root (possibly blocking), then locks the node it touches. _now is
	 * the current node, counted through startCursor and endCursor; null means the home position
	 * before the first node.
	 */
	final class Cursor implements ITxnDataCursor, IDataSharedCursor, ITransactionResource {
		/**
		 * Inside Cursor, DESTROYED names this byte, not the node flag. Both equal 2, so the node
		 * test in checkCursorState checks the same bit.
		 */
		private final static byte ACTIVE = 1;
		private final static byte DESTROYED = 2;
		Node _now;
		Root _root;
		Txn _txn;
		byte _state = ACTIVE;
		boolean _stale = false;

		Cursor(Root root, Node now) {
			init(root, now);
		}

		void init(Root root, Node now) {
			_root = root;
			_setCursor(now);
		}

		void makeStale() {
			_stale = true;
		}

		void clearTransaction() {
			_txn = null;
		}

		ITransaction getTransaction() {
			return _txn;
		}

		void setTransaction(ITransaction txn) {
			_txn = (Txn)txn;
		}

		public void setErrorMode(int m) { }

		public DataException getLastError() {
			return null;
		}

		public boolean hasMoreErrors() {
			return false;
		}

		/**
		 * Home is before the first node, so a following next() returns the first accessible node.
		 */
		public void home() throws DataException {
			_setCursor(null);
		}

		/**
		 * Taking the root lock first means that an element already locked by another transaction
		 * is seen as a deadlock right away rather than waited on.
		 */
		public String getKey() throws DataException {
			String key = null;

			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now==null) {
					throw new DataException("BAC.0004.0012");
				}
				_now.luwLock(_txn, PENDING_READLOCK);
				key = _now.getKey();
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return key;
		}

		/**
		 * readonly false and unwrap true mean encoded values are decoded, so each call returns a
		 * fresh copy.
		 */
		public Object getValue() throws DataException {
			return getValue(false, true);
		}

		Object getValue(boolean readonly, boolean unwrap) throws DataException {
			Object o = null;
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now==null) {
					throw new DataException("BAC.0004.0013");
				}
				_now.luwLock(_txn, PENDING_READLOCK);
				o = ((Element)_now).getValue(readonly);
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return checkValueRefOut(o, readonly, unwrap);
		}

		/**
		 * Returns a ValueRef to the current image (raising its usage); a value that is already a
		 * ValueRef is passed through unchanged.
		 */
		public Object getValueReference() throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now==null) {
					throw new DataException("BAC.0004.0014");
				}
				_now.luwLock(_txn, PENDING_READLOCK);
				Object o = ((Element)_now).getValue(true);

				if(!(o instanceof ValueRef)) {
					o =  new ValueRef(((Element)_now).getCacheRef());
				}
				checkTransactionState(true);
				return o;
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		/**
		 * The index is built on first need. The node's old key is read before setKey so the index
		 * can move the node from the old key's list to the new one.
		 */
		public void setKey(String key) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(!_root.isIndexed() && _root.useIndex()) {
					_root.createIndex();
				}
				if(_now==null) {
					throw new DataException("BAC.0004.0015");
				}
				_now.luwLock(_txn, PENDING_UPDATE);
				String oldkey = _now.getKey();
				_now.setKey(key);

				if(_root.isIndexed()) {
					_root.updateKey(_now, oldkey);
				}
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		/**
		 * The value goes through checkValueRefIn, so mutable objects are stored as an encoded
		 * copy.
		 */
		public void setValue(Object value) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now==null) {
					throw new DataException("BAC.0004.0015");
				}
				_now.luwLock(_txn, PENDING_UPDATE);
				_now.setValue(checkValueRefIn(value));
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		/**
		Move the pointer to the next element after the deleted one.
		*/
		public boolean delete() throws DataException {
			// Waits until this cursor is the only one on the node, then read-locks both neighbours
			// before relinking the cursor.
			boolean more=false;
			try {
				checkCursorState();
				if(_now==null) {
					throw new DataException("BAC.0004.0015");
				}
				_root.luwLock(_txn, PENDING_READLOCK);
				_now.waitLastCursor();
				Node node = _now.getPrev();
				if(node!=null) {
					node.luwLock(_txn, PENDING_READLOCK);
				}

				node = _now.getNext();
				if(node!=null) {
					node.luwLock(_txn, PENDING_READLOCK);
				}

				// The cursor moves to the next node not pending a delete or reference delete, or,
				// when none follows, back to the nearest such node before. Example: in A,B,C with
				// the cursor on C, delete leaves it on B and returns false.
				Node tmp = _now;

				_setCursor(_now.getNext());
				more=false;

				while(_now!=null && (_now._state&(DELETEREF+PENDING_DELETE)) != 0) {
					_setCursor(_now.getNext());
				}

				if(_now!=null) {
					more=true;
				}
				else {
					_setCursor(tmp.getPrev());
					while(_now!=null && (_now._state&(DELETEREF+PENDING_DELETE)) != 0) {
						_setCursor(_now.getPrev());
					}
				}

				// ValueRef and TData values, and nodes already pending in this transaction other
				// than by a read lock, are deleted as references (DELETEREF with NOCHANGE). Others
				// become PENDING_DELETE.
				Object o = ((Element)tmp).getValueForCommit(true);
				if((o instanceof ValueRef) || (o instanceof TData) ||
				(tmp.isPending()&& (tmp._state&PENDING_READLOCK)==0)) {
					tmp._state |= DELETEREF;
					tmp.luwLock(_txn, NOCHANGE);
				}
				else {
					tmp.luwLock(_txn, PENDING_DELETE);
				}

				// Nested TData elements are read-locked now; they are released when the commit
				// pass processes the reference delete.
				if(o instanceof TData) {
					_root.checkTDataDelete((Element)tmp, true);
				}

				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return more;
		}

		/**
		 * Same as insertBefore, except that the new element is kept only in memory even in a
		 * persistent store.
		 */
		public void insertBeforeVolatile(String key, Object value) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now!=null) {
					Node node = _now.getPrev();
					if(node!=null) {
						node.luwLock(_txn, PENDING_READLOCK);
					}
					_now.luwLock(_txn, PENDING_READLOCK);
				}
				Object o = checkValueRefIn(value);
				_insertBefore(key, o, PENDING_INSERT, false);
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		public void insertBefore(String key, Object value) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now!=null) {
					Node node = _now.getPrev();
					if(node!=null) {
						node.luwLock(_txn, PENDING_READLOCK);
					}
					_now.luwLock(_txn, PENDING_READLOCK);
				}
				Object o = checkValueRefIn(value);
				_insertBefore(key, o, PENDING_INSERT, true);
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		/**
		 * The element is created empty, so the key and value become its after image. At home the
		 * node goes to the front of the list. The cursor moves onto the new node before it is
		 * locked with status.
		 */
		private void _insertBefore(String key, Object value, int status, boolean persist) throws DataException {
			Node node = new Element(_root, null, null, null, true, persist);
			node.setKey(key);
			node.setValue(checkValueRefIn(value));
			if(_now!=null) {
				_now.insertBefore(_root, node);
				_setCursor(node);
			}
			else {
				_setCursor(node);
				_now.addToFront(_root);
			}
			_now.luwLock(_txn, status);
		}

		public void insertAfterVolatile(String key, Object value) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now!=null) {
					Node node = _now.getNext();
					if(node!=null) {
						node.luwLock(_txn, PENDING_READLOCK);
					}
					_now.luwLock(_txn, PENDING_READLOCK);
				}
				Object o = checkValueRefIn(value);
				_insertAfter(key, o, PENDING_INSERT, false);
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		public void insertAfter(String key, Object value) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now!=null) {
					Node node = _now.getNext();
					if(node!=null) {
						node.luwLock(_txn, PENDING_READLOCK);
					}
					_now.luwLock(_txn, PENDING_READLOCK);
				}
				Object o = checkValueRefIn(value);
				_insertAfter(key, o, PENDING_INSERT, true);
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		/**
		 * At home the new node goes to the end of the list.
		 */
		private void _insertAfter(String key, Object value, int status, boolean persist) throws DataException {
			Node node = new Element(_root, null, null, null, true, persist);
			node.setKey(key);
			node.setValue(checkValueRefIn(value));
			if(_now!=null) {
				_now.insertAfter(_root, node);
				_setCursor(node);
			}
			else {
				_setCursor(node);
				_now.addToEnd(_root);
			}
			_now.luwLock(_txn, status);
		}

		/**
		 * The new child TData has no backing store yet, so addIDataRef records nothing. For a
		 * persisted insert, backingCommit later attaches the store IData it creates and registers
		 * it.
		 */
		public IData insertDataBeforeVolatile(String key) throws DataException {
			IData nd = null;
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now!=null) {
					Node node = _now.getPrev();
					if(node!=null) {
						node.luwLock(_txn, PENDING_READLOCK);
					}
					_now.luwLock(_txn, PENDING_READLOCK);
				}
				nd = new TData(_root._parent._td, _root._parent, key);
				_root._parent._td.addIDataRef((TData)nd);
				_insertBefore(key, nd, PENDING_INSERTDATA, false);
				((TData)nd).setElement((Element)_now);
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}

			return nd;
		}


		public IData insertDataBefore(String key) throws DataException {
			IData nd = null;
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now!=null) {
					Node node = _now.getPrev();
					if(node!=null) {
						node.luwLock(_txn, PENDING_READLOCK);
					}
					_now.luwLock(_txn, PENDING_READLOCK);
				}
				nd = new TData(_root._parent._td, _root._parent, key);
				_root._parent._td.addIDataRef((TData)nd);
				_insertBefore(key, nd, PENDING_INSERTDATA, true);
				((TData)nd).setElement((Element)_now);
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}

			return nd;
		}


		public IData insertDataAfterVolatile(String key) throws DataException {
			IData nd = null;

			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now!=null) {
					Node node = _now.getNext();
					if(node!=null) {
						node.luwLock(_txn, PENDING_READLOCK);
					}
					_now.luwLock(_txn, PENDING_READLOCK);
				}
				nd = new TData(_root._parent._td, _root._parent, key);
				_root._parent._td.addIDataRef((TData)nd);
				_insertAfter(key, nd, PENDING_INSERTDATA, false);
				((TData)nd).setElement((Element)_now);
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}

			return nd;
		}


		public IData insertDataAfter(String key) throws DataException {
			IData nd = null;

			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now!=null) {
					Node node = _now.getNext();
					if(node!=null) {
						node.luwLock(_txn, PENDING_READLOCK);
					}
					_now.luwLock(_txn, PENDING_READLOCK);
				}

				nd = new TData(_root._parent._td, _root._parent, key);
				_root._parent._td.addIDataRef((TData)nd);
				_insertAfter(key, nd, PENDING_INSERTDATA, true);
				((TData)nd).setElement((Element)_now);
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}

			return nd;
		}

		/**
		 * Past the last node the cursor returns to home and the call returns false, so a further
		 * next() starts again at the first node.
		 */
		public boolean next() throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);

				if(_now==null) {
					_setCursor(_root.getFirst());
				}
				else {
					_setCursor(_now.getNext());
					if(_now==null) {
						checkTransactionState(true);
						return false;
					}
				}

				while(_now!=null && !_now.canAccess(_root, _txn)) {
					_setCursor(_now.getNext());
				}
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}

			return _now==null?false:true;
		}

		public boolean next(String key) throws DataException {
			Node tmp = null;

			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);

				if(_now==null) {
					if(!_next(_root.getFirst(), key)) {
						checkTransactionState(true);
						return false;
					}
				}
				else {
					if(!_next(_now.getNext(), key)) {
						checkTransactionState(true);
						return false;
					}
				}

				while(_now!=null && !_now.canAccess(_root, _txn)) {
					if(!_next(_now.getNext(), key)) {
						checkTransactionState(true);
						return false;
					}
				}
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}

			return _now==null?false:true;
		}

		/**
		 * When an index exists and walk already carries the key, the index supplies the next node
		 * with that key after walk. Otherwise the list is scanned forward; a null key on either
		 * side ends the search unless both are null.
		 */
		private boolean _next(Node walk, String key) throws DataException {
			if(_root._index==null && _root.useIndex()) {
				_root.createIndex();
			}

			/* index traversal logic */
			if(_root._index!=null&&walk!=null&&walk.keyMatch(walk.getKey(), key)) {
				Node n = _root._index.seek(walk, true);
				if(n!=null) {
					_setCursor(n);
					return true;
				}
				return false;
			}

			/* walking a list logic */
			while(walk!=null) {
				String s = walk.getKey();

				if(key==null || s==null) {
					if(key!=s) {
						return false;
					}
				}

				if(s==key || s.equals(key)) {
					if (walk.canAccess(_root, _txn)) {
						break;
					}
				}
				walk = walk.getNext();
			}
			if(walk==null) {
				return false;
			}
			_setCursor(walk);
			return true;
		}

		public boolean previous() throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				if(_now==null) {
					_setCursor(_root.getLast());
				}
				else {
					_setCursor(_now.getPrev());
					if(_now==null) {
						checkTransactionState(true);
						return false;
					}
				}
				while(_now!=null && !_now.canAccess(_root, _txn)) {
					_setCursor(_now.getPrev());
				}

				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}

			return _now==null?false:true;
		}

		public boolean previous(String key) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);

				if(_now==null) {
					if(!_previous(_root.getLast(), key)) {
						checkTransactionState(true);
						return false;
					}
				}
				else {
					if(!_previous(_now.getPrev(), key)) {
						checkTransactionState(true);
						return false;
					}
				}

				while(_now!=null && !_now.canAccess(_root, _txn)) {
					if(!_previous(_now.getPrev(), key)) {
						checkTransactionState(true);
						return false;
					}
				}
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return _now==null?false:true;
		}

		/**
		 * Backward counterpart of _next. A matching key is accepted only when canAccess is true.
		 */
		private boolean _previous(Node walk, String key) throws DataException {
			// Builds the index on first need, as _next does.
			if(!_root.isIndexed() && _root.useIndex()) {
				_root.createIndex();
			}

			if(_root.isIndexed() && walk!=null&&walk.keyMatch(walk.getKey(), key)) {
				Node n = _root.getIndex().seek(walk, false);
				if(n!=null) {
					_setCursor(n);
					return true;
				}
				return false;
			}

			while(walk!=null) {
				if(key==null || walk.getKey() == null) {
					if(key!=walk.getKey()) {
						return false;
					}
				}
				if((walk.getKey()==key || key.equals(walk.getKey())) && walk.canAccess(_root, _txn)) {
					break;
				}
				walk = walk.getPrev();
			}
			if(walk==null) {
				return false;
			}
			_setCursor(walk);
			return true;
		}

		/**
		 * Skips nodes that canAccess rejects; returns false and stays at home when none is left.
		 */
		public boolean first() throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				_setCursor(_root.getFirst());

				while(_now!=null && !_now.canAccess(_root, _txn)) {
					_setCursor(_now.getNext());
				}
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}

			return _now==null?false:true;
		}

		/**
		 * With an index, the first node in the key's list is taken as it is. Without one, the list
		 * is searched from its head.
		 */
		public boolean first(String key) throws DataException {
			try {
				checkCursorState();

				_root.luwLock(_txn, PENDING_READLOCK);

				if(!_root.isIndexed() && _root.useIndex()) {
					_root.createIndex();
				}

				if(_root.isIndexed()) {
					Node el = _root.indexFirst(key);
					if(el!=null) {
						_setCursor(el);
						return true;
					}
					return false;
				}
				else {
					if(!_next(_root.getFirst(), key)) {
						checkTransactionState(true);
						return false;
					}

					while(_now!=null && !_now.canAccess(_root, _txn)) {
						if(!_next(_root.getFirst(), key)) {
							checkTransactionState(true);
							return false;
						}
					}
					checkTransactionState(true);
				}
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}

			return _now==null?false:true;
		}

		public boolean last() throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);
				_setCursor(_root.getLast());

				while(_now!=null && !_now.canAccess(_root, _txn)) {
					_setCursor(_now.getPrev());
				}
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return _now==null?false:true;
		}

		/**
		 * Mirrors first(String) from the list tail.
		 */
		public boolean last(String key) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);

				if(!_root.isIndexed() && _root.useIndex()) {
					_root.createIndex();
				}

				if(_root.isIndexed()) {
					Node el = _root.indexLast(key);
					if(el!=null) {
						_setCursor(el);
						return true;
					}
					return false;
				}
				else {
					if(!_previous(_root.getLast(),key)) {
						checkTransactionState(true);
						return false;
					}

					while(_now!=null && !_now.canAccess(_root, _txn)) {
						if(!_previous(_root.getLast(),key)) {
							checkTransactionState(true);
							return false;
						}
					}
					checkTransactionState(true);
				}
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return _now==null?false:true;
		}

		/**
		 * Repeated calls do nothing. Moving to null releases the node's cursor count, so a pending
		 * delete is not blocked by a destroyed cursor.
		 */
		public void destroy() {
			if(_state!=DESTROYED) {
				_setCursor(null);
				_state = DESTROYED;
				_root._parent.removeCursor(this);
			}
		}

		/**
		 * Looks ahead for an accessible next node, then restores the saved position (home when it
		 * started at home).
		 */
		public boolean hasMoreData() throws DataException {
			boolean rc = false;
			Node save = null;

			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);

				if(_now==null) {
					_setCursor(_root.getFirst());
				}
				else {
					save = _now;
					_setCursor(_now.getNext());
				}
				while(_now!=null && !_now.canAccess(_root, _txn)) {
					_setCursor(_now.getNext());
				}
				rc = _now==null?false:true;
				_setCursor(save);
				checkTransactionState(true);
			}
			catch (DataException e) {
				checkTransactionState(false);
				throw e;
			}
			catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return rc;
		}

		/**
		 * The clone starts on the same node and joins the same transaction, so it can be used
		 * inside the current unit of work. A destroyed cursor yields null.
		 */
		public IDataSharedCursor getCursorClone() {
			Cursor cur;

			if (isDestroyed())
				return null;

			cur = new Cursor(_root, _now);
			try {
				if (_txn!=null) {
					_txn.joinTXN(cur);
				}
			}
			catch(TransactionException e){
				throw new BasisRuntimeException(e);
			}
			return cur;
		}

		public String toString() {
			if(_now==null) return new StringBuffer("Cursor:").append(this.hashCode()).
				append(":").append("null ").toString();
			return new StringBuffer("Cursor:").append(this.hashCode()).
			append(":").append(_now.getKey()).append(" ").toString();
		}

		/**
		 * Checked in order: destroyed cursor, cursor on a destroyed node, stale cursor, no
		 * transaction.
		 */
		void checkCursorState() throws DataException {
			if(isDestroyed()) {
				if(DebugOn(DEBUG1))
				log("checkCursorState: cursor has been destroyed");
				throw new DataException("BAC.0004.0016");
			}

			if (_now!=null && (_now._state&DESTROYED)!=0) {
				if(DebugOn(DEBUG1))
				log("checkCursorState: internal error, destroyed node not unlinked");
				throw new DataException("BAC.0004.0017");
			}

			if(isStale()) {
				throw new DataException("BAC.0004.0021");
			}

			if(_txn==null) {
				throw new DataNoActiveTxnException("BAC.0004.0018");
			}
		}

		/**
		 * Called with true after each successful operation and false on failure; it does nothing.
		 */
		void checkTransactionState(boolean commit) throws DataException {
		}

		boolean isDestroyed() {
			return _state==DESTROYED;
		}

		boolean isStale() {
			return _stale;
		}

		/**
		 * A cursor belongs to at most one transaction at a time; it is detached again by
		 * txnCommitted or txnAborted.
		 */
		public void txnJoin(ITransaction t) throws TransactionException {
			if(isDestroyed()) {
				if(DebugOn(DEBUG4))
				log("txnJoin: exception; cursor has been destroyed");
				throw new TransactionException("BAC.0003.0026");
			}

			if(_txn!=null) {
				if(DebugOn(DEBUG4))
				log("txnJoin: exception; already in a transaction");
				throw new TransactionException("BAC.0003.0027");
			}
			_txn = (Txn)t;
		}

		/**
		 * Aborting and committing both just detach the cursor; the Txn has already handled the
		 * node images.
		 */
		public void txnAborted() throws TransactionException {
			txnCommitted();
		}

		public void txnCommitted() throws TransactionException {
			_txn = null;
		}

		/**
		 * Creates a Txn owned by the calling thread, joins this cursor to it and registers it as
		 * active with the TxnData, and so with the DeadlockManager.
		 */
		public ITransaction startTXN() throws TransactionException {
			ITransaction txn = null;
			synchronized(this) {
				if(isDestroyed()) {
					throw new TransactionException("BAC.0003.0026");
				}
				txn = new Txn();
				txn.joinTXN(this);
			}
			addActiveTrans(txn);
			return txn;
		}

		public boolean isTXNSupported() {
			return true;
		}

		/**
		 * A TData without a parent, such as the root from getData, cannot be stored as a value. A
		 * ValueRef whose element is pending a delete is refused. Numbers, Strings and the other
		 * types isMutable excludes are stored as they are; any other object is encoded to bytes,
		 * so later changes by the caller do not reach the stored copy.
		 */
		private Object checkValueRefIn(Object obj) throws DataException {
			Object o = obj;
			if (o instanceof TData) {
				TData d = (TData)o;
				TData p = d._parent;
				if(p==null) {
					throw new DataException("BAC.0004.0019");
				}
			} else if (o instanceof ValueRef) {
				ValueData vd = ((ValueRef)o).getNode();
				if(vd!=null) {
					Element e = vd._parent._ele;
					if(e!=null&&(e._state&(PENDING_DELETE+DELETEREF))!=0) {
						throw new DataException("BAC.0004.0020");
					}
				}
			} else if(isMutable(o)&& !(o instanceof CoderWrapper)) {
				o = new CoderWrapper(encode(o));
			}
			return o;
		}

		/**
		 * Encoded values are decoded only when unwrap is set; ValueRefs are resolved to their
		 * target's value.
		 */
		private Object checkValueRefOut(Object obj, boolean readonly, boolean unwrap) throws DataException {
			Object o = obj;
			if(o instanceof ValueRef) {
				o =  ((ValueRef)o).getNode().getValue(readonly);
			}
			else {
				if(o instanceof CoderWrapper && unwrap) {
					o = decode(((CoderWrapper)o).getObject());
				}
			}
			return o;
		}

		/**
		 * A new reference manager is used for each encode and decode, so no state carries over
		 * between values.
		 */
		private Object encode(Object obj) throws DataException {
			byte[] b = null;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				new BinaryCodec().encode(obj, baos, new SimpleReferenceManager());
				b = baos.toByteArray();
				baos.close();
			}
			catch(Exception e) {
				throw new DataException(e);
			}
			return b;
		}

		private Object decode(Object obj) throws DataException {
			Object o = null;
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream((byte[])obj);
				o = new BinaryCodec().decode(bais, new SimpleReferenceManager());
				bais.close();
			}
			catch(Exception e) {
				throw new DataException(e);
			}
			return o;
		}

		private boolean isMutable(Object obj) {
			if(obj==null ||
			obj instanceof Number ||
			obj instanceof String ||
			obj instanceof TxnData ||
			obj instanceof TData ||
			obj instanceof ValueRef )
				return false;

			return true;
		}

		/**
		 * The new node is counted before the old one is released. Moving to the same node does
		 * nothing, so counts are not changed twice.
		 */
		private void _setCursor(Node node) {
			if(node == _now) {
				return;
			}

			if(node != null) {
				node.startCursor();
			}
			if(_now!=null) {
				_now.endCursor();
			}
			_now = node;
		}

	}

	/**
	 * One unit of work. Locked nodes are filed by kind in the insert, update, delete and
	 * ref-delete lists, owned roots are kept for unlocking, and _waitForNode and the two watches
	 * feed the DeadlockManager. _started is set in the constructor and cleared when commitTXN
	 * ends.
	 */
	class Txn implements ITransaction {
		int txnID;
		boolean aborted;
		/**
		 * Resources joined to this transaction (cursors and their clones); processCursors notifies
		 * and empties the list at the end.
		 */
		Vector tc;
		Vector _dirty = new Vector();
		Vector _inserts = new Vector();
		Vector _updates = new Vector();
		Vector _deletes = new Vector();
		Vector _deleteRefs = new Vector();
		Hashtable _ownedEntries = new Hashtable();
		Node _waitForNode;
		StopWatch _stopWatch = new StopWatch();
		StopWatch _waitWatch = new StopWatch();
		boolean _killed = false;
		boolean _started = false;
		boolean _criticalSection = false;
		private Thread _owningThread = null;

		Txn() {
			txnID = getTxnId();
			aborted = false;
			tc = new Vector(3);
			_waitForNode = null;
			_started = true;
			_owningThread = Thread.currentThread();
		}

		void dumpOwnedNodes() {
			String k = null;
			String rk = null;

			Enumeration enumeration = _ownedEntries.elements();
			while(enumeration.hasMoreElements()) {
				Node n = (Node)enumeration.nextElement();

				if(n instanceof Root) {
					rk = ((Root)n).getRootKey();
				}

				if(n instanceof Element) {
					rk = ((Element)n).getRoot().getRootKey();
					k = ((Element)n).getKey();
				}

				log("     owned node: key="+rk+":"+k);
			}
		}

		int getOwnedNodesSize() {
			return _ownedEntries.size();
		}

		public synchronized String toString() {
			return "txn{id="+txnID+(aborted?" aborted":" ok") +" started="+_started+" lifetime="+
			_stopWatch.getDuration()+" deadlock="+_killed+"}";
		}

		/**
		 * A node goes into the first matching list, and DELETEREF nodes are also added to the
		 * ref-delete list, so one node can be visited more than once in commit. Read-locked nodes
		 * go into the update list so commit also releases them. A node matching none of these
		 * throws.
		 */
		synchronized void addToDirty(Node node) throws TransactionException {
			// ref deletes are tracked in their own list
			if(((node._state & DELETEREF) != 0) && !_deleteRefs.contains(node)) {
				_deleteRefs.addElement(node);
			}

			if((node._state&(PENDING_INSERT+PENDING_INSERTDATA)) != 0) {
				if(!_inserts.contains(node)) {
					_inserts.addElement(node);
				}
			}
			else if((node._state&(PENDING_DELETE)) != 0 && (node._state & DELETEREF) == 0) {
				if(!_deletes.contains(node)) {
					_deletes.addElement(node);
				}
			}
			else if((node._state&(PENDING_UPDATE)) != 0) {
				if(!_updates.contains(node)) {
					_updates.addElement(node);
				}
			}
			else if((node._state&(PENDING_READLOCK)) != 0) {
				if(!_updates.contains(node)) {
					_updates.addElement(node);
				}
			}
			else if ((node._state & DELETEREF) != 0) {
				// has already been added to the ref delete list
			}
			else {
				throw new TransactionException("BAC.0001.0038", COREBUNDLE,
				new String[]{node.getStatusDisplay()+"", node.getKey()},
				"RuntimeException: internal error - unexpected dirty node; status={2}, key={3}");
			}
		}

		public boolean commitTXN() throws TransactionException {
			return commitTXN(false);
		}

		/**
		 * A killed transaction refuses to commit unless freshkill, which the DeadlockManager
		 * passes. The root is taken from the first dirty node, and its TData chain is walked up to
		 * the nearest backing store; a store transaction is started when that store supports one.
		 * Each node then gets its first pass (or rollback when aborted), the store commits, and a
		 * second pass promotes or unlinks nodes in memory. Returns false when aborted.
		 */
		public boolean commitTXN(boolean freshkill) throws TransactionException {
			ITransaction txn = null;
			Node node = null;
			Root root = null;
			IDataSharedCursor storeCursor = null;
			IData storeIData = null;
			Enumeration dirtyNodes = null;

			if(_killed && !freshkill) {
				throw new TransactionException("BAC.0004.0008", COREBUNDLE);
			}

			if(!_started) {
				throw new TransactionException("BAC.0001.0039", COREBUNDLE);
			}

			synchronized(_commitLock) {
				try {
					/* keeps the deadlock manager from aborting this transaction */
					_criticalSection = true;

					// The update list holds read-locked nodes too, so merging brings them in to be
					// released.
					mergeDirty();
					dirtyNodes = _dirty.elements();
					while(dirtyNodes.hasMoreElements()) {
						node = (Node)dirtyNodes.nextElement();

						if (!aborted) {
							if(txn == null) {
								if(root==null) {
									root = node.getRoot();
								}
								TData parent = root._parent;
								while(storeIData==null) {
									storeIData = parent._backingStore;
									if(storeIData!=null) {
										continue;
									}
									parent = parent._parent; // could get null
									if(parent == null) break;
								}
								if(storeIData==null) {
									if(DebugOn(DEBUG8)) {
										log("commitTXN: root key="+root._parent._key+", usage="+
										root._parent.getUsage()+", store="+storeIData);
									}
									// No backing store anywhere up the chain is an error only when
									// the TData is still referenced by a live element of a
									// persistent TxnData.
									if(root._parent.isNotDeleted()&&(root._parent._td._storeType==PERSISTENT)) {
										throw new TransactionException("BAC.0001.0042", COREBUNDLE);
									}
								}
								else {
									storeCursor = storeIData.getSharedCursor();
									if(storeCursor.isTXNSupported()) {
										txn = storeCursor.startTXN();
									}
									storeCursor.destroy();
									storeCursor = null;
									storeIData = null;
								}
							}

							if(DebugOn(DEBUG6) && node instanceof Root) {
								Object x = null;
								String k = "<NULL>";
								String y;
								IDataSharedCursor c = node._savedCursor;
								try {
									x = c.getValue();
								}
								catch (Exception e) {
									x = e;
								}
								y =	x==null?"NULL VALUE":x.getClass().getName();
								try {
									k = c.getKey();
								}
								catch (Exception e) {
									k = "<BAD CURSOR>";
								}
								log("commitTXN: before commit fsdata key="+k+", value="+y);
								if(node instanceof Element) {
									x = ((Element)node).getValueForCommit(true);
									y =	x==null?"NULL VALUE":x.getClass().getName();
									log("commitTXN: before commit ["+node.getStatusDisplay()+"] txdata root="+
									node.getRoot().getRootKey()+" key="+node.getKey()+", value="+y);
								}
								else {
									log("commitTXN: before commit [ROOT"+node.getStatusDisplay()+"] txdata root="+
									node.getRoot().getRootKey()+" key="+node.getKey()+", value="+y);
								}
							}

							// Nodes of a stale TData are skipped; their cache has already been
							// released.
							if (!node.getRoot()._parent._stale) {
								// commit single node
								if(node.getRoot()._parent._td._storeType==PERSISTENT && node.nodeIsPersisted()) {
									node.backingCommit(this, txn);
								}
								else {
									node.nobackingCommit(this);
								}
							}
						}
						else {
							node.rollback(this);
						}
					}

					// The store commits after every first-pass write and before any in-memory
					// commit, so a store failure goes to the catch block while the memory images
					// are still uncommitted and can be rolled back.
					if(txn!=null) {
						txn.commitTXN();

						if(DebugOn(DEBUG6)) {
							Object x = null;
							String k = "<NULL>";
							String y;
							int dsize = _dirty.size();
							for(int j=0; j<dsize;j++) {
								x = null;
								k = "<NULL>";
								node = (Node)_dirty.elementAt(j);
								IDataSharedCursor c = node._savedCursor;
								try {
									x = c.getValue();
								}
								catch (Exception e) {
									x = e;
								}
								y =	x==null?"NULL VALUE":x.getClass().getName();
								try {
									k = c.getKey();
								}
								catch (Exception e) {
									k = "<BAD CURSOR>";
								}
								log("commitTXN: after commit fsdata key="+k+", value="+y);
								if(node instanceof Element) {
									x = ((Element)node).getValueForCommit(true);
									y =	x==null?"NULL VALUE":x.getClass().getName();
									log("commitTXN: after commit txdata root="+node.getRoot().getRootKey()+
									" key="+node.getKey()+", value="+y);
								}
								else {
									log("commitTXN: ROOT after commit txdata root="+node.getRoot().getRootKey()+
									" key="+node.getKey()+", value="+y);
								}
							}
						}

						txn = null;
					}

					// Second pass, run only for a commit; rollbacks were already done in the first
					// loop.
					if (!aborted) {
						dirtyNodes = _dirty.elements();
						while(dirtyNodes.hasMoreElements()) {
							node = (Node)dirtyNodes.nextElement();
							node.commit(this);
						}
					}
					processCursors(aborted);
				}
				catch(Throwable e) {
					// Rolls back every node in every list, each failure ignored so the rest still
					// run, then aborts the store transaction and the cursors and rethrows.
					String func = "commitTXN()";
					if(aborted) 
						func = "abortTXN()";

					if(DebugOn(DEBUG8)) {
						log("Exception: key="+root.getRootKey()+" storeIData="+storeIData);
					}

					for(int i=0; i<_dirty.size(); i++) {
						try {
							node = (Node)_dirty.elementAt(i);
							node.rollback(this);
						}
						catch (Throwable ee) {
							// ignore
						}
					}
					_dirty.removeAllElements();

					for(int i=0; i<_inserts.size(); i++) {
						try {
							node = (Node)_inserts.elementAt(i);
							node.rollback(this);
						}
						catch (Throwable ee) {
							// ignore
						}
					}
					_inserts.removeAllElements();

					for(int i=0; i<_updates.size(); i++) {
						try {
							node = (Node)_updates.elementAt(i);
							node.rollback(this);
						}
						catch (Throwable ee) {
							//ignore
						}
					}
					_updates.removeAllElements();

					for(int i=0; i<_deletes.size(); i++) {
						try {
							node = (Node)_deletes.elementAt(i);
							node.rollback(this);
						}
						catch (Throwable ee) {
							//ignore
						}
					}
					_deletes.removeAllElements();

					for(int i=0; i<_deleteRefs.size(); i++) {
						try {
							node = (Node)_deleteRefs.elementAt(i);
							node.rollback(this);
						}
						catch (Throwable ee) {
							//ignore
						}
					}
					_deleteRefs.removeAllElements();

					if(txn!=null) {
						try {
							txn.abortTXN();
						}
						catch (Throwable ee) {
							//ignore
						}
						txn = null;
					}
					try {
						processCursors(true);
					}
					catch (Exception ee) {
						// the cursors blew up
					}

					throw new TransactionException(e);
				}
				finally {
					// Runs on every path. The transaction is marked ended and removed from the
					// active list, and its owned roots are unlocked and their semaphores posted so
					// waiters in luwLock can go on.
					if(txn!=null) {
						try {
							txn.abortTXN();
							txn = null;
						}
						catch (Throwable ee) {
							_criticalSection = false;
							throw new TransactionException(ee);
						}
					}
					_waitForNode = null;
					_stopWatch.reset();
					_waitWatch.reset();
					_dirty.clear();
					_started = false;
					removeActiveTrans(this);
					_owningThread = null;
					unlockOwnedEntries();
					_criticalSection = false;
				}
			}

			return aborted?false:true;
		}

		/**
		 * Each owned root is unlocked and its semaphore posted once, waking a transaction blocked
		 * in Root.luwLock.
		 */
		void unlockOwnedEntries() {
			Enumeration enumeration = _ownedEntries.elements();
			while(enumeration.hasMoreElements()) {
				Root r = (Root)enumeration.nextElement();
				r.luwUnlock(this);
				r._txnLock.semPost();
			}
			_ownedEntries.clear();
		}

		/**
		 * Live cursors are sent home first so they no longer hold a node's cursor count, then each
		 * resource is told of the outcome and the list is emptied.
		 */
		void processCursors(boolean aborted) throws TransactionException, DataException {
			int sz = tc.size();
			for(int i=0; i<sz; i++) {
				ITransactionResource r = (ITransactionResource)tc.elementAt(i);
				if((r instanceof Cursor&&!((Cursor)r).isDestroyed())) {
					((Cursor)r).home();
				}

				if(!aborted) {
					r.txnCommitted();
				}
				else {
					r.txnAborted();
				}
			}
			tc.removeAllElements();
		}

		/**
		 * Merges in a fixed order: inserts, updates, deletes, then reference deletes. A node
		 * inserted and then deleted in one transaction is therefore written before it is removed.
		 */
		private void mergeDirty() {
			_dirty.removeAllElements();

			for(int i=0; i<_inserts.size(); i++) {
				_dirty.addElement(_inserts.elementAt(i));
			}
			_inserts.removeAllElements();

			for(int i=0; i<_updates.size(); i++) {
				_dirty.addElement(_updates.elementAt(i));
			}
			_updates.removeAllElements();

			for(int i=0; i<_deletes.size(); i++) {
				_dirty.addElement(_deletes.elementAt(i));
			}
			_deletes.removeAllElements();

			for(int i=0; i<_deleteRefs.size(); i++) {
				_dirty.addElement(_deleteRefs.elementAt(i));
			}
			_deleteRefs.removeAllElements();
		}

		/**
		 * Two nulls are equal, one null is not.
		 */
		private boolean compareString(String k1, String k2) {
			boolean rc = false;

			if(k1!=null&&k2!=null) {
				if (k1.equals(k2)) {
					rc = true;
				}
			}

			if(k1==null&&k2==null) {
				rc = true;
			}
			return rc;
		}

		public void abortTXN() throws TransactionException {
			abortTXN(false);
		}

		/**
		 * Does nothing when the transaction has already ended. Otherwise it reuses commitTXN with
		 * aborted set, so each dirty node is rolled back instead of written.
		 */
		public void abortTXN(boolean freshkill) throws TransactionException {
			if(_killed && !freshkill) {
				throw new TransactionException("BAC.0004.0008", COREBUNDLE);
			}

			if(!_started) {
				return;
			}
			aborted = true;
			commitTXN(freshkill);
		}

		/**
		 * Only a started transaction accepts resources; the resource's own txnJoin may still
		 * refuse.
		 */
		public void joinTXN(ITransactionResource cur) throws TransactionException {
			if(!_started) {
				throw new TransactionException("BAC.0003.0028");
			}
			synchronized(this) {
				tc.addElement(cur);
				cur.txnJoin(this);
			}
		}

		/**
		 * Only Root.luwLock records entries, so the table holds roots, keyed by the root itself.
		 */
		void addOwnedEntry(Node node) {
			synchronized(this) {
				if(_ownedEntries.get(node)==null) {
					_ownedEntries.put(node, node);
				}
			}
		}

		void removeOwnedEntry(Node node) {
			synchronized(this) {
				_ownedEntries.remove(node);
			}
		}

		Node getWaitingForNode() {
			return _waitForNode;
		}

		void setWaitingForNode(Node node) {
			synchronized(this) {
				_waitForNode = node;
			}
		}

		void setDeadlock() {
			synchronized(this) {
				_killed = true;
			}
		}

		long getLUWtime() {
			return _stopWatch.getDuration();
		}

		long getWaitDuration() {
			return _waitWatch.getDuration();
		}

		long getLUWWaitTime() {
			return _waitWatch.getDuration();
		}

		/**
		 * These bracket the blocking wait in Root.luwLock; the DeadlockManager compares the wait
		 * watch with the LUW limit.
		 */
		void stopWatch() {
			_stopWatch.stop();
			_waitWatch.start();
		}

		void startWatch() {
			_stopWatch.start();
			_waitWatch.clear();
		}

		boolean isDead() {
			return _killed;
		}

		/**
		 * A transaction counts as active while it is not blocked waiting for a root.
		 */
		boolean isActive() {
			return _waitForNode==null;
		}

		/**
		 * True only for roots this transaction has locked, since only roots are recorded; null is
		 * never owned.
		 */
		boolean owns(Node node) {
			synchronized(this) {
				if((node)==null) {
					return false;
				}
				return _ownedEntries.get(node) != null;
			}
		}

		/**
		 * A transaction collected while started rolls back its lists and aborts its cursors. Any
		 * roots it still owns are then force-unlocked and their semaphores posted, so other
		 * transactions are not left blocked.
		 */
		protected void finalize() throws IOException {
			Node node = null;
			if(_started) {
				if(DebugOn(DEBUG13))
				log("finalize: for txn="+this.toString());
				try {
					for(int i=0; i<_dirty.size(); i++) {
						try {
							node = (Node)_dirty.elementAt(i);
							node.rollback(this);
						}
						catch (Throwable ee) {
							// ignore
						}
					}
					_dirty.removeAllElements();

					for(int i=0; i<_inserts.size(); i++) {
						try {
							node = (Node)_inserts.elementAt(i);
							node.rollback(this);
						}
						catch (Throwable ee) {
							// ignore
						}
					}
					_inserts.removeAllElements();

					for(int i=0; i<_updates.size(); i++) {
						try {
							node = (Node)_updates.elementAt(i);
							node.rollback(this);
						}
						catch (Throwable ee) {
							//ignore
						}
					}
					_updates.removeAllElements();

					for(int i=0; i<_deletes.size(); i++) {
						try {
							node = (Node)_deletes.elementAt(i);
							node.rollback(this);
						}
						catch (Throwable ee) {
							//ignore
						}
					}
					_deletes.removeAllElements();

					for(int i=0; i<_deleteRefs.size(); i++) {
						try {
							node = (Node)_deleteRefs.elementAt(i);
							node.rollback(this);
						}
						catch (Throwable ee) {
							//ignore
						}
					}
					_deleteRefs.removeAllElements();

					processCursors(true);
				}
				catch (Exception e) {
					// the cursors blew up
				}
			}

			Enumeration enumeration = _ownedEntries.elements();
			while(enumeration.hasMoreElements()) {
				String k = null;
				String rk = null;
				Node n = (Node)enumeration.nextElement();

				if(n instanceof Root) {
					rk = ((Root)n).getRootKey();
				}

				if(n instanceof Element) {
					rk = ((Element)n).getRoot().getRootKey();
					k = ((Element)n).getKey();
				}

				log("     finalized forced unlock of owned node: key="+rk+":"+k);
				n.luwUnlock(this);
				if(n instanceof Root) {
					((Root)n)._txnLock.semPost();
				}
			}
		}
	}

	/**
	 * Pins a ValueData by raising its usage count, so destroying the owning node does not clear an
	 * image that is still referenced.
	 */
	class ValueRef {
		ValueData _node;

		ValueRef(ValueData node) {
			_node = node;
			_node.incrUsage();
		}

		ValueData getNode() {
			return _node;
		}

	}

	// Index from a key to the list of nodes carrying that key, in list order
	final class TxnDataIndex {
		/**
		 * Each key maps to a LinkedList of the nodes with that key, in list order; first and last
		 * read the ends of that list.
		 */
		private TreeMap map = new TreeMap();
		private static final boolean debug = false;

		/**
		 * Builds the index by inserting each node after its predecessor, which keeps each key's
		 * list in list order.
		 */
		public TxnDataIndex(Node first) {
			if(first==null) return;

			insertNew(first);
			Node e = first.getNext();

			while(e!=null) {
				insertAfter(e.getPrev(), e);
				e = e.getNext();
			}
		}

		public Node first(String key) {
			LinkedList l = (LinkedList)map.get(key);
			if(l==null) {
				return null;
			}
			return (Node)l.getFirst();
		}

		public Node last(String key) {
			LinkedList l = (LinkedList)map.get(key);
			if(l==null) {
				return null;
			}
			return (Node)l.getLast();
		}

		/**
		 * Returns the neighbour of current within its key's list; null when current is not indexed
		 * or is at that end.
		 */
		public Node seek(Node current, boolean snext) {
			int idx;

			LinkedList l = ((LinkedList)map.get(current.getKey()));
			if(l!=null) {
				idx = l.indexOf(current);
				if(idx>-1) {
					if(snext) 	idx++;
					else		idx--;

					if(idx>-1&&idx<l.size()) {
						return (Element)l.get(idx);
					}
				}
			}
			return null;
		}

		public void delete(Node e) {
			delete(e, null);
		}

		/**
		 * The old key is passed after a key change, because the node's own key no longer finds its
		 * list. A list left empty is removed.
		 */
		public void delete(Node e, String key) {
			if(key==null) {
				key = e.getKey();
			}
			LinkedList l = (LinkedList)map.get(key);
			if(l!=null) {
				l.remove(e);
				if(l.size()==0) {
					map.remove(key);
				}
			}
		}

		/**
		 * When prev has the same key, e goes right after prev in that list; otherwise insert finds
		 * its place among earlier nodes with the key.
		 */
		public void insertAfter(Node prev, Node e) {
			LinkedList l;
			int n;

			if(e.keyMatch(prev)) {
				l = (LinkedList)map.get(prev.getKey());
				if(l!=null) {
					n = l.indexOf(prev);
					if(n>-1) {
						l.add(n+1, e);
					}
					else {
						l.addFirst(e);
					}
				}
				else {
					insertNew(e);
				}
			}
			else {
				insert(e);
			}
		}

		private void insertNew(Node e) {
			LinkedList l = new LinkedList();
			l.addFirst(e);
			map.put(e.getKey(), l);
		}

		public void addAsFirst(Node e) {
			LinkedList l = (LinkedList)map.get(e.getKey());
			if(l!=null) {
				l.addFirst(e);
			}
			else {
				insertNew(e);
			}
		}

		public void addAsLast(Node e) {
			LinkedList l = (LinkedList)map.get(e.getKey());
			if(l!=null) {
				l.addLast(e);
			}
			else {
				l = new LinkedList();
				l.addLast(e);
				map.put(e.getKey(), l);
			}
		}

		public void updateKey(Node e, String oldKey) {
			if(!e.keyMatch(oldKey)) {
				delete(e, oldKey);
				insert(e);
			}
		}

		/**
		 * Walks the main list backwards to the nearest earlier node with the same key and places e
		 * after it, or at the front when there is none. Example: in X(k), Y(j), Z(k), inserting Z
		 * finds X, so k's list becomes X, Z.
		 */
		private void insert(Node e) {
			LinkedList l;
			Node k;
			int n;
			boolean found = false;

			l = (LinkedList)map.get(e.getKey());
			if(l!=null) {
				if(l.size()>0) {
					k = e.getPrev();

					while(k!=null) {
						if(k.keyMatch(e)) {
							n = l.indexOf(k);
							if(n>-1) {
								l.add(n+1, e);
								found = true;
							}
							break;
						}
						k = k.getPrev();
					}

					if(!found) {
						l.addFirst(e);
					}
				}
				else {
					l.addFirst(e);
				}
			}
			else {
				insertNew(e);
			}
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(this.getClass().getName());
			sb.append(": ");
			LinkedList l;
			Iterator items;

			Iterator lists = map.values().iterator();
			while(lists.hasNext()) {
				sb.append("[");
				l = (LinkedList)lists.next();
				items = l.iterator();
				while(items.hasNext()) {
					sb.append("<");
					sb.append(items.next());
					sb.append("<");
				}
				sb.append("] ");
			}
			return sb.toString();
		}
	}

	/**
	 * Background thread that periodically looks for deadlocked
	 * transactions in the registered TxnData and aborts one of them.
	 */
	static class DeadlockManager extends Thread {
		/**
		 * _done ends the loop. _interval is the sleep in milliseconds between scans; it can grow
		 * to the largest LUW limit seen and never shrinks. owner supplies the debug check and
		 * logging.
		 */
		boolean _done;
		long _interval;
		private final TxnData owner;

		/**
		  * List of all of the registered TxnData
		 */
		Vector _txndata;

		public DeadlockManager(TxnData owner) {
			this.owner = owner;
			_done = false;
			_interval = 30000;  /* 30 seconds */
			_txndata = new Vector();

			_txndata = new Vector();
		}

		/**
		 * Each round sleeps, then scans each registered TxnData under its commit lock, so no
		 * commit of it runs during the scan. Other exceptions are logged and scanning continues,
		 * while an interrupt ends the thread.
		 */
		public void run () {
			Txn txn1 = null;
			Txn txn2 = null;
			boolean skip = false;
			boolean foundOwningTxn = false;
			Object delay = new Object();
			TxnData data = null;
			long limitdur = -1;

			while(!_done) {
				try {
					synchronized(delay) {
						delay.wait(_interval);
					}
					for(int k=0; k<_txndata.size(); k++) {
						data = (TxnData)_txndata.elementAt(k);

						if(data.isMaxLUWEnabled()) {
							limitdur = data.getMaxLUWDuration();
							// Example: a limit of 60000 is larger than the default 30000, so scans
							// then happen every 60000.
							if(limitdur>_interval) {
								_interval = limitdur;  // increase interval to match limit
							}
						} else limitdur = -1;

						synchronized(data._commitLock) {
							if(owner.DebugOn(DEBUG11)) {
								owner.log("DeadlockManager: starting.....");
							}

							skip = false;
							foundOwningTxn = false;
							Node node = null;
							int size = data._activeTxns.size();
							boolean checkDeadlock = false;

							// Without a waiting transaction there is no cycle to find, and the
							// rest of the scan for this TxnData is skipped.
							for(int i=0; i<size; i++) {
								txn1 = (Txn)data._activeTxns.elementAt(i);
								// Detection runs when some transaction is waiting. With the LUW
								// limit enabled, that transaction must have waited at least that long.
								if(!txn1.isActive() &&
								   (limitdur<=0 ||
								   txn1.getWaitDuration()>=limitdur)) {
									checkDeadlock = true;
									break;
								}
							}
							if(checkDeadlock) {
								for(int i=0; i<size; i++) {
									txn1 = (Txn)data._activeTxns.elementAt(i);

									// With the limit enabled, a running transaction whose lifetime
									// exceeds the limit and that owns a root some waiting
									// transaction wants is aborted, unless it is inside commit.
									if(!txn1.isDead() && txn1.isActive() && data.isMaxLUWEnabled()) {
										boolean foundone = false;
										long maxdur = txn1.getLUWtime();

										if(limitdur>0 && maxdur > limitdur ) {
											for(int j=0; j<size; j++) {
												txn2 = (Txn)data._activeTxns.elementAt(j);
												node = txn2.getWaitingForNode();

												if(txn1==txn2||txn2.isDead()||txn2.isActive()) {
													continue;
												}

												if(txn1.owns(node) && !txn1._criticalSection) {
													txn1.setDeadlock();
													txn1.abortTXN(true);
													foundone = true;
													break;		 
												}
											}
										}

										if(foundone) continue;
									}

									// Cycle check: txn1 waits on a root owned by txn2, and txn2
									// waits on a root owned by txn1. The one with the longer LUW
									// time is aborted. Example: A (500) and B (200) wait on each
									// other, so A is killed.
									if(!txn1.isDead() && !txn1.isActive()) {
										node = txn1.getWaitingForNode();

										for(int j=0; j<size; j++) {
											txn2 = (Txn)data._activeTxns.elementAt(j);

											// owns has a precondition to prevent null pointer exceptions
											if(txn1==txn2||txn2.isDead()||txn2.isActive()||!txn2.owns(node)
													||!txn1.owns(txn2.getWaitingForNode())) {
												if(txn1!=txn2) {
													if(txn2.owns(node)) {
														foundOwningTxn = true;
													}
												}
												continue;
											}

											/*  at this point a circular deadlock has been identified */

											long dur1 = txn1.getLUWtime();
											long dur2 = txn2.getLUWtime();

											if(dur1>dur2) {
												if(owner.DebugOn(DEBUG11)) {
													String rootkey = null;
													if(node instanceof Element) {
														rootkey = ((Element)node).getRootKey();
													}
													if(node instanceof Root) {
														rootkey = ((Root)node).getRootKey();
													}

													owner.log("DeadlockManager: root="+rootkey+
													", node="+node.getKey()+", txn "+txn1);
												}
												if(!txn1._criticalSection) {
													txn1.setDeadlock();
													txn1.abortTXN(true);
												}
											}
											else {
												if(owner.DebugOn(DEBUG11)) {
													String rootkey = null;
													if(node instanceof Element) {
														rootkey = ((Element)node).getRootKey();
													}
													if(node instanceof Root) {
														rootkey = ((Root)node).getRootKey();
													}

													owner.log("DeadlockManager: root="+rootkey+
													", node="+node.getKey()+", txn "+txn2);
												}
												if(!txn2._criticalSection) {
													txn2.setDeadlock();
													txn2.abortTXN(true);
												}
											}
											skip = true;
											break;
										}

										// When no transaction in the list owns the waited-for root
										// but it still has an owner, the lock is force-released
										// and the semaphore posted to wake the waiter.
										if(!foundOwningTxn&&!skip) {
											/* clear the deadlocked node with a forced unlock detach */
											if(node.getTransaction()!=null) {
												node.luwUnlock(node.getTransaction());
												skip = true;
												((Root)node)._txnLock.semPost();
											}
										}
									}

									if(skip) break;
								}
							}
						}
					}

					if(owner.DebugOn(DEBUG11)) {
						owner.log("DeadlockManager: going back to sleep.....");
					}
				}
				catch(InterruptedException e) {
					if(owner.DebugOn(DEBUG11)) {
						owner.log("DeadlockManager: interrupted shutdown="+_done);
					}
					_done = true;
				}
				catch(Exception e) {
					if(owner.DebugOn(DEBUG11)) {
						owner.log("DeadlockManager: continuing after exception:"+e.getClass().getName()+":"+e.getMessage());
					}
				}
			}
		}

		/**
		 * Registered instances are scanned on every round until they unregister in close.
		 */
		public void register(TxnData data) {
			_txndata.addElement(data);
		}

		public void unregister(TxnData data) {
			_txndata.removeElement(data);
		}

		/**
		 * Takes effect after the current sleep ends; an interrupt stops the thread sooner.
		 */
		public void shutdown() {
			_done = true;
		}
	}

}
