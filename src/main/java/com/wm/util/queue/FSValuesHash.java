/*
 * Stores string-keyed Values records in one random-access file. The file holds a magic and version
 * header, then a chain of entries, each with a header and an encoded body. At open, readIndex
 * scans that chain to rebuild the in-memory key index and the free list; get, put, add and remove
 * then look up entries in memIdx and read or rewrite them in place. Freed entries are merged with
 * free neighbours and reused by later writes; otherwise new data is appended after lastEntry. get,
 * put, add, remove, clear, elements and close hold the object's lock, since each file access first
 * seeks the single shared file position.
 */
package com.wm.util.queue;

import com.wm.util.ByteOutputBuffer;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.queue.resources.ValuesHashExceptionBundle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class FSValuesHash implements ValuesHash {

  /**
   * The version is written after the magic bytes, and readIndex refuses a file whose stored
   * version differs, so a file written with one coder can't be reopened with the other.
   */
  static final int 
    RPCBINCODER2_version = 2,
    IDATABINCODER_version = 3;

  static final byte[] magic = { 'w', 'M', 'F', 'S', 'V', 'H' };

  RandomAccessFile file;
  InputStream fileInput;
  OutputStream fileOutput;
  /**
   * Maps each key String to the FSHashEntry of its current record; free entries are never put in
   * it.
   */
  Hashtable memIdx;
  String name;
  File lfile;
  /**
   * Free entries available for reuse; getFreeEntry scans it in order, and mergeFree removes the
   * entries it absorbs.
   */
  Stack freeList;
  /**
   * Largest size the free list has reached; only toString reports it.
   */
  int maxFree;
  /**
   * Offset just past the magic bytes and version int, where the first entry starts.
   */
  long startOffset;

  int version = RPCBINCODER2_version;

  /**
   * Tail of the entry chain; appended entries start at its getNextEntryOffset.
   */
  FSHashEntry lastEntry;
  
  boolean syncWrites;
  int logIndent;
  /**
   * Zero or less disables the limit checked in writeEntry.
   */
  long sizeLimit;

  int hdr_version;

  private FSValuesHash(File root, String filename) throws IOException {
    this(root, filename, false);
  }//end constructor
  
  private FSValuesHash(File root, String filename, boolean useIdataEncoding) throws IOException 
  {
    if (useIdataEncoding == true)
      version = IDATABINCODER_version;

    lfile = (root != null) ? new File(root, filename) : new File(filename);
    name = filename;
    syncWrites = false;
    logIndent = 0;
    file = new RandomAccessFile(lfile, "rw");
    // Both streams share the descriptor, and so the file position, with file: a seek on file
    // decides where fileInput reads and fileOutput writes.
    fileInput = new FileInputStream(file.getFD());
    fileOutput = new FileOutputStream(file.getFD());

    memIdx = new Hashtable();
    freeList = new Stack();

    readIndex();
  }//end constructor
  
  /**
   * retrieve a Value for name
   */
  public Values get(String key) throws ValuesHashException {
    try {
      synchronized (this) {
	FSHashEntry entry = (FSHashEntry)memIdx.get(key);
	if (entry != null) {
	  return readEntry(entry);
	}
      } //synchronized
    } catch (IOException e) {
      throw new ValuesHashException(e);
    } //catch (IOException)

    return null;
  } //get

  /**
   * Put a new pair in the hash set. If it already exists, replace it
   */
  public void put(String key, Values data) throws ValuesHashException {
    try 
    {
        // Null or zero length or too big keys are bad.
        //
        if(key == null || key.length() == 0 || key.length() >= 0xfffe)
        {
            throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_INVALID_KEY, "");
        }
	// The new record is written before the old one is freed, so the replacement can't land in the
	// old record's space, and a failed write leaves the old record indexed.
	synchronized (this) {
	  FSHashEntry newentry = writeEntry(key, data);
	  remove(key);
	  memIdx.put(key, newentry);
	}
    } catch (IOException e) {
      throw new ValuesHashException(e);
    } //catch (IOException)
  } //put


  /**
   * add a new pair to the hash if the key does not already exist
   */
  public boolean add(String key, Values data) throws ValuesHashException {
      
    try {

        //Null or zero length or too big keys are bad.
        //
      if(key == null || key.length() == 0 || key.length() >= 0xfffe)
      {
          throw new ValuesHashException(ValuesHashExceptionBundle.class, ValuesHashExceptionBundle.VH_INVALID_KEY, "");
      }
      
      synchronized (this) {
          
        // Unlike put, an existing key leaves the stored record untouched and makes add return
        // false.
        FSHashEntry entry = (FSHashEntry)memIdx.get(key);
        if (entry != null)
	  return false;
    
        FSHashEntry newentry = writeEntry(key, data);
        memIdx.put(key, newentry);
        
        return true;
        
      } //synchronized
      
    } catch (IOException e) {
      throw new ValuesHashException(e);
    } //catch (IOException)
  
  } //add

  /**
   * Remove a pair from the hash
   */
  public boolean remove(String key) throws ValuesHashException {
    try {
      synchronized (this) {
        
        FSHashEntry entry = (FSHashEntry)memIdx.get(key);
	if (entry != null) {
	  memIdx.remove(key);
	  entry.setClear();
	  addFreeEntry(entry);
	  // If the previous entry is already free, merging from it absorbs this entry and any free
	  // ones after it; otherwise merging starts here. Example: free 30, removed 50, free 20 become
	  // one free block of 100 at the first one's offset.
	  if (entry.last != null && entry.last.isFree())
	    mergeFree(entry.last);
	  else
	    mergeFree(entry);
	} else
	  return false;
      } //synchronized
    } catch (IOException e) {
      throw new ValuesHashException(e);
    } //catch (IOException)
    return true;
  } //remove

  /**
   * clear the hash, this is somewhat destructive, try not to do it.
   */
  public void clear() throws IOException {
    synchronized (this) {
      
      // Makes one free entry spanning everything from startOffset to the end of the last entry, so
      // the file never shrinks.
      // An empty store has nothing to free; a 0-length entry would make readIndex loop.
      if (lastEntry != null) {
	FSHashEntry first = new FSHashEntry(null, startOffset, lastEntry.getNextEntryOffset() - startOffset);
	lastEntry = first;
	writeHeader(first);
      }
      freeList = new Stack();
      
      memIdx.clear();
    } //synchronized
  } //clear

  public void setSizeLimit(long size) {
    sizeLimit = size;
  } //setSizeLimit

  public void setSyncWrites(boolean sync) {
    syncWrites = sync;
  } //setSyncWrites

  public void close() throws IOException {
    synchronized (this) {
      file.getFD().sync();
      file.close();
    } //synchronized
  } //close

  public Enumeration keys() {
    return memIdx.keys();
  } //keys

  /**
   * Reads every entry from disk while holding the lock; on the first read error it stops and
   * returns what it has so far.
   */
  public Enumeration elements() {
    Vector v = new Vector();
    synchronized (this) {
    Enumeration en = memIdx.elements();
    while (en.hasMoreElements()) {
      FSHashEntry entry = (FSHashEntry)en.nextElement();
      if (entry == null)
	continue;
      try {
	Values ret = readEntry(entry);
	v.addElement(ret);
      } catch (Exception localException) {
	break;
      } //catch
    } //while
    } //synchronized
    return v.elements();
  } //elements

  public String getName() {
    return name;
  } //getName

  public int size() {
    return memIdx.size();
  } //size

  public String toString() {
    return "(entries=" + memIdx.size()
      + ", freeBlocks=" + freeList.size()
      + ", maxFree=" + maxFree
      + ", bytes=" + ((lastEntry != null) ? ""+lastEntry.getNextEntryOffset() : "0")
      + ", sync=" + syncWrites
      + ", file=" + lfile
      + ")";
  } //toString

  /**
   * Seeks to the body, reads getBodyLength bytes and decodes them with the coder matching version;
   * the length is cast to int, so a body must fit in an int.
   */
  private Values readEntry(FSHashEntry entry) throws IOException {
    Values ret = null;
    RPCBinCoder2 coder = null;
    IDataBinCoder idc = null;
    file.seek(entry.getBodyOffset());
    byte[] buf = new byte[(int)entry.getBodyLength()];
    fileInput.read(buf, 0, buf.length);
    ByteArrayInputStream bais = new ByteArrayInputStream(buf);
    if (version == IDATABINCODER_version)
    {
        idc = new IDataBinCoder();
        ret = Values.use(idc.decode(bais));
    }
    else
    {    
        coder = new RPCBinCoder2();
        ret = coder.decode(bais);
    }
    return ret;
  } //readEntry

  /**
   * The body is encoded first because its size, together with the key bytes, gives the entry
   * length through calcLength. The record then either takes a free entry or is appended after
   * lastEntry.
   */
  private FSHashEntry writeEntry(String key, Values data) throws IOException {
    RPCBinCoder2 coder = null;
    IDataBinCoder idc = null;

    ByteOutputBuffer bob = new ByteOutputBuffer();

    if (version == IDATABINCODER_version)
    {
        idc = new IDataBinCoder();
        idc.encode(bob, data.getIData());
    }
    else
    {    
        coder = new RPCBinCoder2();
        coder.encode(bob, data);
    }

    boolean newlast = false;
    byte[] kb = key.getBytes();
    long size = FSHashEntry.calcLength(kb, bob.size());
    FSHashEntry entry = getFreeEntry(size);

    if (entry != null) {
      // A larger free entry is split: the record keeps the first size bytes, and the remainder
      // becomes a new free blank merged with any free entries after it. Example: a free 100 taking
      // a record of 70 leaves a 30-byte blank.
      if (entry.length > size) {
	long freespace = entry.length - size;
	entry.key = kb;
	entry.length = size;
	FSHashEntry blank = createEntry(null, entry.getNextEntryOffset(), freespace);

	blank.next = entry.next;
	if (entry.next != null)
	  entry.next.last = blank;
	entry.next = blank;
	blank.last = entry;
	addFreeEntry(blank);
	mergeFree(blank);
	// When the split entry was the tail, the blank is now the tail.
	if (entry == lastEntry)
	  lastEntry = blank;
      } else
	entry.key = kb;
    } 
    else
    {
        // Only appends are checked, and against the end before this entry is added; writes into
        // reused free entries are not checked.
        if((sizeLimit > 0) && (lastEntry != null) && (lastEntry.getNextEntryOffset() > sizeLimit)) 
        {
          throw new IOException("hash file size exceeded: " + sizeLimit);
        }
        
        // With no entries yet, the record starts at the current end of the file, which right after
        // writeMagic is startOffset.
        long newend = (lastEntry != null) ? lastEntry.getNextEntryOffset() : file.length();
        entry = createEntry(kb, newend, size);
        newlast = true;

        if (lastEntry != null) 
        {
            lastEntry.next = entry;
            entry.last = lastEntry;
        }
        lastEntry = entry;
     }

    file.seek(entry.getBodyOffset());
    bob.writeToStream(fileOutput);
    fileOutput.flush();

    if (newlast) 
    {
      // A new tail is followed by a header with no key and length -1. It is written before the
      // record's own header, so that header reaches the file only after both the body and this end
      // marker.
      FSHashEntry last = createEntry(null, entry.getNextEntryOffset(), -1);
      writeHeader(last);
    }
    
    writeHeader(entry);
    
    return entry;
  } //writeEntry

  void writeHeader(FSHashEntry entry) throws IOException {
    entry.write(file);
    if (syncWrites)
      file.getFD().sync();
  } //writeHeader

  void mergeFree(FSHashEntry entry) throws IOException {
    // Example: an entry of 30 followed by free 40 and free 10 grows to 80. The absorbed entries
    // leave the free list and drop out of the chain.
    if (entry.next != null && entry.next.isFree()) {
      FSHashEntry next = entry.next;
      //absorb every following free entry into this one
      while (next != null && next.isFree()) {

	entry.length += next.length;
	removeFreeEntry(next);
	next = next.next;
	entry.next = next;
	
      } //while
      
      //relink the following used entry, or make this the tail
      if (next != null)
        next.last = entry;
      else
        lastEntry = entry;
      
    } //if
    
    // Rewritten even when nothing was absorbed, so the block's current length and free state reach
    // the file.
    writeHeader(entry);
    
  } //mergeFree

  private void addFreeEntry(FSHashEntry entry) {
    freeList.push(entry);
    maxFree = Math.max(maxFree, freeList.size());
  } //addFreeEntry

  /**
   * First fit: an entry qualifies only if it matches exactly or exceeds the request by more than
   * 20, so a split never leaves a blank of 20 or less. For a request of 80, a free 95 is skipped
   * and a free 101 is taken.
   */
  private FSHashEntry getFreeEntry(long size) {
    for (int index = 0; index < freeList.size(); index++) {
      FSHashEntry entry = (FSHashEntry)freeList.elementAt(index);
      if (entry.length == size || entry.length > size + 20) {
	freeList.removeElementAt(index);
	return entry;
      }
    }
    return null;
  } //getFreeEntry

  private void removeFreeEntry(FSHashEntry entry) {
    freeList.removeElement(entry);
  } //removeFreeEntry

  private void readMagic()
    throws IOException
  {
    // Any mismatch in the first six bytes rejects the file; the int that follows is kept in
    // hdr_version for readIndex to compare.
    byte[] hdr_magic = new byte[magic.length];
    file.seek(0);
    file.readFully(hdr_magic);
    for (int i = 0; i < magic.length; i++)
      if (magic[i] != hdr_magic[i])
        throw new IOException("Invalid Archive Header. Magic mismatch.");

    hdr_version = file.readInt();
  }

  private void writeMagic()
    throws IOException
  {
    file.seek(0);
    file.write(magic);
    file.writeInt(version);
    file.getFD().sync();
  }

  private void readIndex() throws IOException {
    synchronized (this) {
      // An empty file gets a fresh header with this instance's version. A non-empty file must
      // carry the same version, and the file is closed before a mismatch is reported.
      if (file.length() == 0) {
        writeMagic();
      }
      else {
        readMagic();
        if (hdr_version != version) {
            file.close();
            throw new IOException("Archive version mismatch: " + hdr_version + " != " + version);
        }
      }

      // In both branches the pointer now sits just past the version int.
      startOffset = file.getFilePointer();
      FSHashEntry last = null;
      FSHashEntry next = null;
      int numread = 0;
      while (true)
      {
	// Entries are read in file order, each linked to the previous one, until read returns null;
	// the last one read becomes lastEntry.
	next = FSHashEntry.read(file);
	if (next != null) 
	{
	  numread++;
	  next.last = last;
	  if (last != null)
	    last.next = next;
	    
	  if(next.offset < 0)
	  {
	    throw new IOException("Bogus entry header: " + next);
	  }
	  
	  // Free entries go to the free list for reuse, and used entries go to the key index.
	  if (next.isFree()) 
	  {
	    addFreeEntry(next);
	  } 
	  else 
	  {
	    if (memIdx.get(next.key) == null)
	       memIdx.put(new String(next.key), next);
	  }
	   
	  // Jumping to getNextEntryOffset skips the body, so bodies are not read during the scan.
	  file.seek(next.getNextEntryOffset());
	  last = next;
	  lastEntry = next;
	}
	else
	  break;
      }

  
    } //synchronized
  } //readIndex

  public static FSValuesHash create(String filename) throws IOException {
    return new FSValuesHash(null, filename);
  } //create

  public static FSValuesHash create(File root, String filename) throws IOException {
    return new FSValuesHash(root, filename);
  } //create

  public static FSValuesHash create(String filename, boolean useIdataEncoding) throws IOException {
    return new FSValuesHash(null, filename, useIdataEncoding);
  } //create

  public static FSValuesHash create(File root, String filename, boolean useIdataEncoding) throws IOException {
    return new FSValuesHash(root, filename, useIdataEncoding);
  } //create

  public FSHashEntry createEntry(byte[] key, long offset, long length) {
      return new FSHashEntry(key, offset, length);
  }

  public void log(String msg) {
    System.out.print(Thread.currentThread().getName() + "," + hashCode() + ") ");
    for (int i = 0; i < logIndent; i++) System.out.print("   ");
    System.out.println(msg);
    System.out.flush();
  } //log

  /**
   * Rewinds to the head through last links, then logs every entry; a '*' marks an entry whose
   * successor's last link doesn't point back to it.
   */
  private void printHash(FSHashEntry entry) {
    while (entry.last != null) entry = entry.last;
    int len = 0;
    StringBuffer buf = new StringBuffer("---( HASH: ");
    while (entry != null) {
      if (entry.next != null && entry.next.last != entry)
	buf.append("*");
      buf.append(entry.toString());
      entry = entry.next;
      len++;
      if (entry != null)
	buf.append(" , ");
    } //while
    log("len=" + len + " )-" + buf.toString());
  } //printHash

} //class
