package com.wm.util.coder;

// Internal hash table used by the coder. Key hash codes are
// cached with each entry. The table is rehashed only once,
// when the entry count reaches the table size.
final class IDataCoderHash
{
  /**
   * There are 113 buckets to start and 113 * 16 + 1 = 1809 after the single rehash.
   */
  IDataCoderHashEntry[] hash = new IDataCoderHashEntry[113];
  int count = 0;
  boolean rehashed = false;

  void put(Object key, int value)
  {
    int       hc;
    int       idx;
    IDataCoderHashEntry[] h = hash; // local cache to avoid synch
    IDataCoderHashEntry   e; 

    hc = key.hashCode();
    // Masking the sign bit keeps the index non-negative for negative hash codes.
    idx = (hc & 0x7FFFFFFF) % h.length;

    // String keys are compared with equals(); all other keys
    // are compared by identity.
    boolean useEqMethod = false;
    if ( key instanceof String ) {
      useEqMethod = true;
    }
    
    if ( useEqMethod ) {
      for (e = h[idx] ; e != null ; e = e.next) {
        if ((e.hc==hc) && e.key.equals(key)) {
            e.value = value;
            return;
        } 
      }
    } else {
      for (e = h[idx] ; e != null ; e = e.next) {
        if ((e.hc==hc) && (e.key == key)) {
            e.value = value;
            return;
        } 
      }
    }

    // Growth happens only once. After that, count keeps rising and chains just get longer.
    if (count >= h.length && rehashed==false) {
      rehash();
      rehashed = true;
      // The bucket is recomputed because the table length changed.
      idx = (hc & 0x7FFFFFFF) % hash.length;
    }

    e = new IDataCoderHashEntry();
    e.hc = hc;
    e.key = key;
    e.value = value;

    e.next = hash[idx];
    hash[idx] = e;
    count++;
  }
    
  int get(Object key)
  {
    int  hc;
    int  idx;
    IDataCoderHashEntry[] h = hash; // local cache to avoid synch
    IDataCoderHashEntry   e;
    
    hc = key.hashCode();
    idx = (hc & 0x7FFFFFFF) % h.length;

    // See put(): String keys use equals(), other keys identity.
    boolean useEqMethod = false;
    if ( key instanceof String ) {
      useEqMethod = true;
    }
    
    if ( useEqMethod ) {
      for (e = h[idx] ; e != null ; e = e.next) {
        if ((e.hc==hc) && e.key.equals(key)) {
            return e.value;
        } 
      }
        // -1 means absent, so stored values must be non-negative to be told apart from a miss.
        return -1;
      
    } else {
      for (e = h[idx] ; e != null ; e = e.next) {
        if ((e.hc==hc) && (e.key == key)) {
            return e.value;
        }
      }
      return -1;
    }
  }
    
  // Grow the table to sixteen times its size plus one
  protected void rehash() {
    int oldCapacity = hash.length;
    IDataCoderHashEntry[] oldTable = hash;

    int newCapacity = oldCapacity * 16 + 1;
    IDataCoderHashEntry[] newTable = new IDataCoderHashEntry[newCapacity];

    hash = newTable;

    for (int i = oldCapacity ; i-- > 0 ;) {
        for (IDataCoderHashEntry old = oldTable[i] ; old != null ; ) {
            IDataCoderHashEntry e = old;
            old = old.next;

            // Entries are redistributed by recomputing hashCode rather than using the cached hc.
            int index = (e.key.hashCode() & 0x7FFFFFFF) % newCapacity;
            e.next = newTable[index];
            newTable[index] = e;
        }
    }
  }
}
