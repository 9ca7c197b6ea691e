package com.wm.util.queue;

import java.io.File;
import java.io.IOException;

/**
 *
 * This entity keeps track of a ValuesHash file in the file system.
 *
 * The implementation is really simple:  each entry is backed by a 
 * ValuesHash with an associated filename in the rootdir
 */
class FSDirHashEntry {
    String _key = null;
    
    String _filename = null;
    
    /** ValuesHash used to read/write */
    FSValuesHash _valuesHash = null;
    
    /** FSDirValuesHash owning us */
    FSDirValuesHash _parent = null;
    
    File _vhFile = null;
    
    /** 
     * a new FSDirHashEntry to track a new VH.  without a parent only the
     * filename is set up; the holder must then call setParent.
     * 
     * 
     * @param   key         the string key string of this hash table
     * @exception   IOException
     */
    public FSDirHashEntry(FSDirValuesHash parent, String key) throws IOException {
        _key = key;
        _parent = parent;
        
        // start with a unique name
        long stamp = System.currentTimeMillis();
        // two entries made in one millisecond must not share a file
        while (_parent != null && new File(_parent._rootfile, "VH" + stamp).exists())
            stamp++;
        _filename = new StringBuffer("VH").append(new Long(stamp).toString()).toString();
   
        // only get the filename:  if parent is there continue
        if (_parent !=null) {
            // Without a parent, only key and filename are set; setParent must be called before the
            // entry is used.
            initParent();
        }   
    }
       
    /** 
     * a FSDirHashEntry to track an existing VH.  without a parent only the
     * filename is set up; the holder must then call setParent.
     * 
     * 
     * @param   key         the string key string of this hash table
     * @param   filename    the file name of this hash table
     * @exception   IOException
     */
    public FSDirHashEntry(FSDirValuesHash parent, String key, String filename) throws IOException {
        _key = key;
        _parent = parent;
        _filename = filename;
        
        if (_parent !=null) {
            initParent();
        }   
    }
           
    public void setParent(FSDirValuesHash parent) throws IOException {
        _parent = parent;
        
        // do some work if there is a parent AND we have a filename
        if (_parent !=null && _filename != null) {
            initParent();
        }
    }
    
    /**
     *  creates the vhFile and valuesHash and sets the syncWrites flag
     */
    private void initParent() throws IOException {
        _vhFile = new File(_parent._rootfile, _filename);
        // Opens or creates the backing hash under the parent's root directory.
        _valuesHash = FSValuesHash.create(_parent._rootfile, _filename);
        
        // if the parent is synced then sync us
        if (_parent._syncWrites) {
            _valuesHash.setSyncWrites(_parent._syncWrites);
        }
    }
    
    public void delete() {
        //close this vh file
        _key = null;
        try {
            // A close failure is ignored so the backing file is still deleted.
            _valuesHash.close();
        } catch (IOException ioe) {
            // ignored so that the file is still deleted
        }
        _valuesHash = null;
        
        // delete the vh file
        _vhFile.delete();
        _vhFile = null;
        _filename = null;
        
    }
    
    
    public String getKey() {
        return _key;
    }
    
    public String getFilename() {
        return _filename;
    }
    
    public void setSyncWrites(boolean sync) {
        // Fails if initParent has not run, since the hash is still null.
        _valuesHash.setSyncWrites(sync);
    }
    
    public String toString() {
        if (_key == null) return "key=[:no key]";

        StringBuffer sb = new StringBuffer();
        sb.append("key=[").append(_key);
        sb.append("], filename=[").append(_filename).append("]");
        return sb.toString();
    }    
}
