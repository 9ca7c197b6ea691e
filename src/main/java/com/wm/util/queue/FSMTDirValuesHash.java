package com.wm.util.queue;

import com.wm.util.Values;
import com.wm.util.queue.resources.ValuesHashExceptionBundle;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Directory of named MTValuesHash stores under one root folder: a persistent index maps each key
 * to a VH file, and _dirIdx caches the opened entries for the lifetime of this object.
 */
public class FSMTDirValuesHash implements MTDirValuesHash
{
    FSMTValuesHash _dirIdxVHash = null;
    // in-memory cache of key -> FSMTDirHashEntry
    Hashtable _dirIdx = null;

    String _rootpath = null;
    File _rootfile = null;
    boolean _syncWrites = false;

    int _maxLockDuration = -1;   // milliseconds. Setting this does not do anything unless timeout process started
    int _indefLockWait = -1;     // milliseconds

    Thread _lockBreaker = null;

    static long _nextHandle = 2;
    static Object _sync = new Object();

    // persistent index file for FSMTDirValuesHash (maps keys to VHs)
    static final String DIRVALUEHASH_PERSIST = "DirValuesHash.dat";    // index file name
    // index field holding the file name of a VH
    static final String FSVH_FILENAME_KYWD = "filename";

    /**
     * Lock settings are applied before the lock timeout thread is built, because that thread reads
     * _maxLockDuration once in its constructor to pick its sleep interval. Non-positive arguments
     * leave both settings at -1.
     */
    private FSMTDirValuesHash(String root, int maxLock, int lockWait)
        throws IOException,
               ValuesHashException
    {
        if (maxLock > 0) setMaxLockDuration(maxLock);
        if (lockWait > 0) setIndefLockWait(lockWait);

        // ensure that directory exists
        if (root == null) _rootpath = new String("."+File.separatorChar);
        else _rootpath = root;
        _rootfile = new File(_rootpath);
        // The mkdirs result is not checked; if the folder still does not exist, the failure shows
        // up when the index store is created below.
        if (!_rootfile.exists()) _rootfile.mkdirs();

        // initialize the index of the key-vhfilename map
        _dirIdx = new Hashtable();
        // The index lives in the same root folder as the VH files it points to.
        _dirIdxVHash = FSMTValuesHash.create(_rootfile, DIRVALUEHASH_PERSIST, "RootContext");

        // read the entire index from disk
        readIndex();

        // Daemon thread, so it does not keep the JVM alive; it is started for every instance, even
        // with no max lock duration set.
        _lockBreaker = new VHLockTimeoutMgr(this);
        _lockBreaker.setDaemon(true);
        _lockBreaker.start();
    }

    // VHs are cached by key and kept until deleted
    public MTValuesHash get(String key) throws ValuesHashException
    {
        synchronized(this)
        {
            // Keys must be 1 to 65533 characters; the same check guards createValuesHash and
            // delete.
            if (key == null || key.length() == 0 || key.length() >= 65534)
                throw new ValuesHashException(ValuesHashExceptionBundle.class,
                    ValuesHashExceptionBundle.VH_INVALID_KEY, "");


            FSMTDirHashEntry entry = (FSMTDirHashEntry)_dirIdx.get(key);

            // a miss in the cache may be a key that is in the persistent index
            // but not loaded yet, so read the index again
            if (entry == null) {
                // Falls back to the on-disk index, so a key written to the index but not yet
                // cached is still found; returns null only when the index has no entry either.
                entry = readIndex(key);
            }

            return ((entry != null) ? entry._valuesHash: null);

        }
    }

    public MTValuesHash createValuesHash(String key)
        throws ValuesHashException
    {

        // index entry
        FSMTDirHashEntry newentry = null;
        // Each index write runs in its own local transaction, separate from any caller
        // transaction.
        MTTxContext ctx = new MTLocalTxContext();   // local tx to store this entry

        if (key == null || key.length() == 0 || key.length() >= 65534)
            throw new ValuesHashException(ValuesHashExceptionBundle.class,
                ValuesHashExceptionBundle.VH_INVALID_KEY, "");

        synchronized(this)
        {
            try
            {
                // Duplicate detection uses only the in-memory cache, so the cache must hold every
                // indexed key for this check to hold.
                if (_dirIdx.containsKey(key))
                    throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_DUPLICATE_KEY, "");
                // create the entry for this index
                newentry = new FSMTDirHashEntry(this, key);

                // persist the key -> filename mapping in the index
                Values v = new Values();
                v.put(FSVH_FILENAME_KYWD, newentry.getFilename());
                // The index is written before the cache, so an IOException here leaves the cache
                // unchanged.
                _dirIdxVHash.put(ctx, key, v);

               // cache this new entry here
                _dirIdx.put(key, newentry);

            }
            catch (IOException e)
            {
                throw new ValuesHashException(e);
            }

        }   // end synchronized

        // Outside the lock; newentry is a local, so a concurrent delete cannot make it null here.
        return newentry._valuesHash;

    }

    // delete a named ValuesHash
    public void delete(String key)
        throws ValuesHashException
    {
        // Order matters: the VH file is removed first, then the index entry, then the cache entry.
        // A failure in the index removal leaves the cache entry with its file already gone.
        MTTxContext ctx = new MTLocalTxContext();   // local tx to store this entry

        if (key == null || key.length() == 0 || key.length() >= 65534)
            throw new ValuesHashException(ValuesHashExceptionBundle.class,
                ValuesHashExceptionBundle.VH_INVALID_KEY, "");

        synchronized(this)
        {
            FSMTDirHashEntry entry = (FSMTDirHashEntry)_dirIdx.get(key);
            if (entry == null) throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_NO_VALUESHASH_FOUND, "");

            // close the associated FSVH and delete the vh file
            entry.delete();

            // remove the entry from the persistent index
            _dirIdxVHash.remove(ctx, key);

            // remove this entry here
            _dirIdx.remove(key);

        }   // end synchronized

    }

    /**
     * Reads the cache without this object's lock; Hashtable's own locking covers single calls
     * only.
     */
    public Enumeration keys()
    {
        return _dirIdx.keys();
    }


    public int size()
    {
        return _dirIdx.size();
    }

    /**
     * Stored so that entries opened later (initParent) pick up the same setting.
     */
    public void setSyncWrites(boolean sync)
    {
        _syncWrites = sync;
        _dirIdxVHash.setSyncWrites(sync);
        Enumeration iter = _dirIdx.elements();
        while (iter.hasMoreElements())
        {
            FSMTDirHashEntry entry = (FSMTDirHashEntry)iter.nextElement();
            entry.setSyncWrites(sync);
        }
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("(memory index entries=");
        sb.append(_dirIdx.size());
        sb.append(", initial context=");
        sb.append(_rootpath);
        sb.append(")");
        return sb.toString();
    }

    public static FSMTDirValuesHash create(String filename)
        throws IOException,
               ValuesHashException
    {
        return new FSMTDirValuesHash(filename, -1, -1);
    }

    public static FSMTDirValuesHash create(String filename, int maxLock, int lockWait)
        throws IOException,
               ValuesHashException
    {
        return new FSMTDirValuesHash(filename, maxLock, lockWait);
    }

    public void setMaxLockDuration(int dur)
    {
        _maxLockDuration = dur;
    }

    public void setIndefLockWait(int wait)
    {
        _indefLockWait = wait;
    }


    /**
     * Used only at construction, before the lock thread starts, so it writes _dirIdx without
     * locking.
     */
    private void readIndex() 
        throws IOException, ValuesHashException
    {
        Values v = null;
        FSMTDirHashEntry e = null;
        MTTxContext ctx = new MTLocalTxContext();   // local tx to read the index

        Enumeration iter = _dirIdxVHash.keys(ctx);
        while (iter.hasMoreElements()) {
            String key = (String)iter.nextElement();
            v = _dirIdxVHash.get(ctx, key);
            if (v != null) {
                String fname = v.getString(FSVH_FILENAME_KYWD);
                if (!exists(fname)) {
                    Object[] args = { fname, key };
                    throw new ValuesHashException(ValuesHashExceptionBundle.class,
                        ValuesHashExceptionBundle.VH_DIRVH_CORRUPTED, "", args);
                }
                e = new FSMTDirHashEntry(this, key, fname);
                _dirIdx.put(key, e);
            }
        }

    }

    /**
     * Reads the index outside the object lock; only the cache insert is synchronized. The caller
     * get() already holds the lock, so the nested synchronized re-enters it.
     */
    private FSMTDirHashEntry readIndex(String key) 
        throws ValuesHashException
    {
        FSMTDirHashEntry e = null;
        MTTxContext ctx = new MTLocalTxContext();   // local tx to read the index

        try {
            Values v = _dirIdxVHash.get(ctx, key);
            if (v != null) {
                String fname = v.getString(FSVH_FILENAME_KYWD);
                if (!exists(fname)) {
                    Object[] args = { fname, key };
                    throw new ValuesHashException(ValuesHashExceptionBundle.class,
                        ValuesHashExceptionBundle.VH_DIRVH_CORRUPTED, "", args);
                }
                e = new FSMTDirHashEntry(this, key, fname);
                synchronized(this) {
                    _dirIdx.put(key, e);
                }
            }
        }
        catch(IOException ioe)
        {
            throw new ValuesHashException(ioe.getMessage());
        }

        return e;
    }

    /**
     * File names in the index are relative to the root folder.
     */
    private boolean exists(String fname)
    {
        File f = new File(_rootfile, fname);
        return f.exists();
    }

    /**
     * Every _sleepInterval milliseconds, frees locks held longer than the max lock duration on
     * every cached VH.
     */
    static class VHLockTimeoutMgr extends Thread {
        private int _sleepInterval;
        private boolean _state;
        private final FSMTDirValuesHash dirValuesHash;

        public VHLockTimeoutMgr(FSMTDirValuesHash dirValuesHash) {
            this.dirValuesHash = dirValuesHash;
            // if max_lock_duration not configured, sleep the default long
            _sleepInterval = 10*60*1000;    // default: every 10 min
            _state = true;

            // if max lock duration set, sleep at one fourth of it and monitor for expired locks
            if (dirValuesHash._maxLockDuration > 0) {
                // Example: a 60000 ms max lock duration gives a 15000 ms check, so a lock is freed
                // at most about a quarter of the limit after it expires. A duration of 1 to 3
                // gives 0, and wait(0) blocks until shutdown notifies.
                _sleepInterval = dirValuesHash._maxLockDuration / 4;
            }
        }

        public synchronized void shutdown() {
            _state = false;
            notify();
        }

        public void run() {
            while (_state) {
                synchronized(this) {
                    try {
                        // Wakes on timeout or on shutdown's notify; an interrupt is ignored, and
                        // the loop condition decides whether to run again.
                        this.wait(_sleepInterval);
                    } catch (InterruptedException ie) { }
                }

                // if lock timeout is off, do nothing 
                if (dirValuesHash._maxLockDuration > 0) {
                    synchronized(dirValuesHash) {
                        // release expired locks of each cached entry
                        Enumeration iter = dirValuesHash._dirIdx.elements();
                        while (iter.hasMoreElements()) {
                            FSMTDirHashEntry e = (FSMTDirHashEntry)iter.nextElement();
                            e._valuesHash.releaseExpiredLocks(dirValuesHash._maxLockDuration);
                        }
                    }
                }
            }
        }
    }


    // util class used for caching the VHs

    class FSMTDirHashEntry
    {
        String _key = null;
        String _filename = null;
        FSMTValuesHash _valuesHash = null;
        FSMTDirValuesHash _parent = null;
        File _vhFile = null;

        public FSMTDirHashEntry(FSMTDirValuesHash parent, String key)
            throws IOException, ValuesHashException
        {
            _key = key;
            _parent = parent;

            // serialize generation of unique file names
            synchronized(_sync)
            {
                // incorporate the current time to help build uniqueness
                String postfix = new Long(System.currentTimeMillis()).toString();
                String prefix = Long.toString(++_nextHandle);
                // Example: handle 3 at time 1000 gives "VH31000". The digits are run together with
                // no separator.
                _filename = new StringBuffer("VH").append(prefix).append(postfix).toString();
            }

            // if possible, open the backing VH
            if (_parent != null) initParent();

        }

        public FSMTDirHashEntry(FSMTDirValuesHash parent, String key, String filename)
            throws IOException, ValuesHashException
        {
            _key = key;
            _parent = parent;
            _filename = filename;

            // if possible, open the backing VH
            if (_parent != null) initParent();
        }

        public void setParent(FSMTDirValuesHash parent)
            throws IOException, ValuesHashException
        {
            _parent = parent;
            // A VH is opened only when a file name is already known.
            if (_parent != null && _filename != null) initParent();
        }

        private void initParent()
            throws IOException, ValuesHashException
        {
            _vhFile = new File(_parent._rootfile, _filename);
            _valuesHash = FSMTValuesHash.create(_parent._rootfile, _filename, _key);
            if (_parent._syncWrites) _valuesHash.setSyncWrites(_parent._syncWrites);
            // Reads the outer instance's _indefLockWait through the inner class, not through
            // _parent.
            if (_parent._indefLockWait > 0) _valuesHash.setIndefLockWait(_indefLockWait);
        }

        /**
         * Leaves the entry unusable: the key, VH and file fields become null, so a later
         * setSyncWrites or lock sweep on it would throw.
         */
        public void delete()
        {
            _key = null;
            try {
                _valuesHash.close();
            } catch (IOException ioe) { }   // ignored
            _valuesHash = null;
            _vhFile.delete();
            _vhFile = null;
            _filename = null;
        }


        public String getKey()
        {
            return _key;
        }

        public String getFilename()
        {
            return _filename;
        }

        public void setSyncWrites(boolean sync)
        {
            _valuesHash.setSyncWrites(sync);
        }

        public String toString()
        {
            if (_key == null) return new String("key=[:no key]");

            StringBuffer sb = new StringBuffer();
            sb.append("key=[");
            sb.append(_key);
            sb.append("], filename=[");
            sb.append(_filename);
            sb.append("]");
            return sb.toString();
        }
    }

}
