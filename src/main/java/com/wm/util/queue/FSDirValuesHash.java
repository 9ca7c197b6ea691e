package com.wm.util.queue;

import com.wm.util.Values;
import com.wm.util.queue.resources.ValuesHashExceptionBundle;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * FSDirValuesHash is a file-system backed implementation of DirValuesHash.
 *
 * Each contained ValuesHash is an FSValuesHash stored in its own file under
 * the root directory and tracked by an FSDirHashEntry.  The mapping from keys
 * to those files is itself persisted in an FSValuesHash index file and
 * mirrored in an in-memory index.
 */
public class FSDirValuesHash implements DirValuesHash {

    /*
     * persistent index: maps each key to a Values holding the filename of
     * the FSValuesHash that backs it.
     */
    FSValuesHash  _dirIdxVHash = null;

    /*
     * the _dirIdx tracks the in-memory index of entries contained in this  file system
     * hash table.  each entries points to a DIRHashEntry object that contains a ValuesHash
     * and its associated backing file as well as hashtable key; memory index is
     * hashed by this key name.
     */
    Hashtable _dirIdx = null;

    /** root of filesystem storage dir */
    String _rootpath = null;

    /** root of filesystem File object */
    File _rootfile = null;

    /** log every index/hash update to disk (if on) */
    boolean _syncWrites = false;

    // dirvaluehash directory storage name
    final static String DIRVALUEHASH_PERSIST = "DirValuesHash.dat";

    // filename key word for values hash
    final static String FSVH_FILENAME_KYWD = "filename";

    /*
     * Constructor is private.  Creates the root directory if needed, opens the
     * persistent index and loads the in-memory index from it.
     */
    private FSDirValuesHash(String root) throws IOException, ValuesHashException {
        // default to the current directory when no root is given
        if (root == null) {
            // A null root defaults to the current directory, for example "./" on Unix.
            _rootpath = new String("." + File.separatorChar);
        } else {
            _rootpath = root;
        }
        _rootfile = new File(_rootpath);
        // mkdirs failure is not checked; later file opens will then fail.
        if (!_rootfile.exists()) _rootfile.mkdirs();

        // initialize the persistent and memory indexes
        _dirIdx=new Hashtable();
        _dirIdxVHash=FSValuesHash.create(_rootfile, DIRVALUEHASH_PERSIST);
        // Loads the in-memory index from the file and fails if any listed file is missing.
        readIndex();
    }

    /**
     * return the contained ValuesHash if it exists, null if not.<p>
     *
     * @param key the key of the ValuesHash to return.
     * @returns the ValuesHash associated with the key, null if not found.
     */
    public ValuesHash get(String key) throws ValuesHashException {

        synchronized(this) {
            // Keys must have length 1 to 65533.
            if(key == null || key.length() == 0 || key.length() >= 65534)
                throw new ValuesHashException(ValuesHashExceptionBundleClass(),
                        ValuesHashExceptionBundle.VH_INVALID_KEY, "");
            FSDirHashEntry _entry=(FSDirHashEntry)_dirIdx.get(key);
            if ((_entry!=null))  {
                return _entry._valuesHash;
            }
            return null;
        }
    }

    /**
     * create a new ValuesHash associated with the given key.<p>
     *
     * @param key the key of the ValuesHash to be created.
     * @returns the created ValuesHash.
     * @throws ValuesHashException if the key is not unique.
     */
    public ValuesHash createValuesHash(String key) throws ValuesHashException {
        FSDirHashEntry newentry=null;
        // Validated before locking; the duplicate check below is done under the lock so two
        // creators cannot both pass it.
        if(key == null || key.length() == 0 || key.length() >= 65534)
            throw new ValuesHashException(ValuesHashExceptionBundleClass(),
                    ValuesHashExceptionBundle.VH_INVALID_KEY, "");
        synchronized(this) {
            try {
                if (_dirIdx.containsKey(key)) throw new ValuesHashException(ValuesHashExceptionBundleClass(), ValuesHashExceptionBundle.VH_DUPLICATE_KEY, "");

                // hash this key -> filename for persistence
                // note: the persistent ValuesHash filename is not available until after the new FSDHE is created
                newentry=new FSDirHashEntry(this, key);
                Values v = new Values();
                v.put(FSVH_FILENAME_KYWD, newentry.getFilename());
                // The persistent index is written before the in-memory one; if this put throws,
                // the new entry's file stays on disk but no index refers to it.
                _dirIdxVHash.put(key, v);

                // add this key to the in-memory index
                _dirIdx.put(key, newentry);
            }
            catch(IOException ioe) {
                throw new ValuesHashException(ioe);
            }

        }

        // Read outside the lock; this is the hash created above for the new key.
        return newentry._valuesHash;
    }

    /**
     * delete the ValuesHash associated with the given key.<p>
     *
     * @param key the key of the ValuesHash to delete.
     * @throws ValuesHashException if the key cannot be found.
     */
    public void delete(String key) throws ValuesHashException {
        if(key==null || key.length()==0 || key.length() >= 65534)
            throw new ValuesHashException(ValuesHashExceptionBundleClass(),
                    ValuesHashExceptionBundle.VH_INVALID_KEY, "");
        synchronized(this)
        {
            FSDirHashEntry _entry=(FSDirHashEntry)_dirIdx.get(key);
            if (_entry == null) throw new ValuesHashException(ValuesHashExceptionBundleClass(), ValuesHashExceptionBundle.VH_NO_VALUESHASH_FOUND, "");

            // remove from directory, release the entry
            _entry.delete();
            _dirIdxVHash.remove(key);
            _dirIdx.remove(key);
        }
    }

    /**
     * return the keys to all the ValuesHash objects in the containing folder.<p>
     *
     * @returns a enumeration of String keys for contents (ie. ValuesHash
     * keys of derived objects in the folder).
     */
    public Enumeration keys() { return _dirIdx.keys(); }

    /**
     * convenience method for index size
     */
    public int size() { return _dirIdx.size(); }

    /**
     * glue to mark synchronous writes for this instance.
     */
    public void setSyncWrites(boolean sync) {
        // delegate to underlying VHs
        _syncWrites=sync;
        // Existing entries are updated too; entries created later copy the flag in initParent.
        _dirIdxVHash.setSyncWrites(sync);
        Enumeration enumeration = _dirIdx.elements();
        while (enumeration.hasMoreElements()) {
            FSDirHashEntry entry = (FSDirHashEntry)enumeration.nextElement();
            entry.setSyncWrites(sync);
        }
    }

    public String toString() {
        return "(memory index entries=" + _dirIdx.size() + ", initial context=" + _rootpath + ")";
    }

    ////////////////////
    // STATIC METHODS //
    ////////////////////

    /*
     * Return either a valid DirValuesHash or an exception if something went wrong.
     */
    public static FSDirValuesHash create(String filename) throws IOException, ValuesHashException {
        return new FSDirValuesHash(filename);
    }

    /*
     * read the persistent index and create objects for non-empty entries (ie. populate the in-memory index).
     */
    private void readIndex() throws IOException, ValuesHashException {
        // read back values stored in the values hash, create DIRHashEntry's hash into dirIdx map
        Enumeration enumeration = _dirIdxVHash.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String)enumeration.nextElement();

            Values v = _dirIdxVHash.get(key);
            // Keys with no stored values are skipped.
            if (v != null) {
                String fname = v.getString(FSVH_FILENAME_KYWD);

                // integrity check: the backing file must exist
                if (!exists(fname)) {
                    throw new ValuesHashException(ValuesHashExceptionBundleClass(), ValuesHashExceptionBundle.VH_DIRVH_CORRUPTED, "", new Object [] { fname, key});
                }
                FSDirHashEntry e = new FSDirHashEntry(this, key, fname);
                _dirIdx.put(key, e);
            }
        }
    }

    /**
     * true if the named file exists in the root directory.
     */
    private boolean exists(String fname) {
        File f = new File(_rootfile, fname);
        return f.exists();
    }
    static Class valuesHashExceptionBundleClass;
    /**
     * used in exceptions thrown here with encoded strings.
     */
    static Class ValuesHashExceptionBundleClass() {
        if (valuesHashExceptionBundleClass == null) {
            // Looked up lazily and cached; a race can only repeat the same lookup.
            valuesHashExceptionBundleClass = classForName("com.wm.util.queue.resources.ValuesHashExceptionBundle");
        }
        return valuesHashExceptionBundleClass;
    }
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            // A missing bundle class is turned into an error rather than a checked exception.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
