package com.wm.util;

import java.util.Enumeration;

/**
 * A hashtable-like map of keys to values with a simple, fast
 * internal implementation. The table is never resized.
*/
public class FastHash implements Cloneable {
    transient FastHashEntry table[];
    transient int count; 
    int threshold;
    float loadFactor;

    /**
     * Constructs a new, empty hashtable with the specified initial 
     * capacity and the specified load factor.
     */
    public FastHash(int initialCapacity, float loadFactor) {
        // Capacity must be positive because every lookup takes the hash modulo table.length, and a
        // zero-length table would make that modulus throw ArithmeticException.
        if ((initialCapacity <= 0) || (loadFactor <= 0.0)) {
            throw new IllegalArgumentException();
        }
        // Setup the table using the initial capacity and the load factor
        this.loadFactor = loadFactor;
        table = new FastHashEntry[initialCapacity];
        // The product is truncated toward zero, so the default 101 and 0.75 give a threshold of
        // 75.
        threshold = (int) (initialCapacity * loadFactor);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial capacity
     * and default load factor (0.75).
     */
    public FastHash(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    /**
     * Constructs a new, empty hashtable with a default capacity and load
     * factor of 0.75.
     */
    public FastHash() {
        this(101, 0.75f);
    }
    
    /**
     * Constructs a hashtable sized to the given array, holding each
     * array element as a key mapped to null.
     */
    public FastHash(Object args[]) {
    	// Size the table to the number of elements, with at least one bucket.
    	int size = (args != null) ? args.length : 0;
    	// Chains absorb collisions, so a load factor of 1.0 simply sizes the table to one bucket
    	// per element.
    	loadFactor = 1.0f;
        table = new FastHashEntry[Math.max(size, 1)];
        threshold = size;
    	// Next, if you have args, enter the elements of the array
    	// using put().
        if (args != null) {
        	for(int i=0;i<args.length;i++) {
        		// Equal elements collapse into one key, so size() can end up smaller than
        		// args.length, and a null element throws from hashCode().
        		put(args[i], null);
        	}
        }
    }
    
    /**
     * Returns the number of keys in this hashtable.
     */
    public int size() {
        return count;
    }

    /**
     * Tests if this hashtable maps no keys to values.
     */
    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Returns an enumeration of the hashtable's keys.
     */
    public Enumeration keys() {
        return new FastHashEnumerator(table, true);
    }

    /**
     * Returns an enumeration of the values in this hashtable.
     */
    public Enumeration elements() {
        return new FastHashEnumerator(table, false);
    }

    /**
     * Tests if some key maps into the specified value in this hashtable.
     *
     * @exception  NullPointerException  if the value is <code>null</code>.
     */
    public boolean contains(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }

        // Every bucket is scanned, so this costs time in proportion to the table length plus the
        // entry count.
        FastHashEntry tab[] = table;
        int i = tab.length;
        while (i-- > 0) {
            for (FastHashEntry e = tab[i] ; e != null ; e = e.next) {
                if (equals(e.value, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests if the specified object is a key in this hashtable.
     */
    public boolean containsKey(Object key) {
        FastHashEntry tab[] = table;
        int hash = key.hashCode();
        // Masking off the sign bit keeps the index non-negative: a hash of -7 becomes 2147483641,
        // which lands in bucket 27 of 101.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (FastHashEntry e = tab[index] ; e != null ; e = e.next) {
            if ((e.hash == hash) && equals(e.key, key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the key value that matches the given String or null if it doesn't exist.
     */
    public Object findEntry(String key, int hash) {
        FastHashEntry tab[] = table;
        int index = (hash & 0x7FFFFFFF) % tab.length;
        // Loop through all the keys at the given index
        FastHashEntry entry = null;
        for (entry = tab[index]; entry != null; entry=entry.next) {                
                // If the hash and the name match up, return the key.
            	if ((entry.hash == hash) && equals(entry.key.toString(), key)) {
                    return entry.key;
                }
        }

        return null;
    }    
    
    /**
     * Returns the value to which the specified key is mapped in this map.
     */
    public Object get(Object key) {
        FastHashEntry tab[] = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (FastHashEntry e = tab[index] ; e != null ; e = e.next) {
            if ((e.hash == hash) && equals(e.key, key)) {
                return e.value;
            }
        }
        return null;
    }

    /**
     * Maps the specified <code>key</code> to the specified 
     * <code>value</code> in this hashtable. The key cannot be 
     * <code>null</code>. <p>
     *
     * The value can be retrieved by calling the <code>get</code> method 
     * with a key that is equal to the original key.
     *
     * @return     the previous value of the specified key in this hashtable, 
     *             or <code>null</code> if it did not have one.
     */
    public Object put(Object key, Object value) {
        FastHashEntry tab[] = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (FastHashEntry e = tab[index] ; e != null ; e = e.next) {
            // An existing key keeps its entry and position and only has its value replaced, so
            // count is unchanged.
            if ((e.hash == hash) && equals(e.key, key)) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        // the entry in the front of the bucket list that will point to the
        // entry we are going to add.
        FastHashEntry e = new FastHashEntry(hash, key, value, tab[index]);
        tab[index] = e;
        count++;
        return null;
    }

    /**
     * Removes the key (and its corresponding value) from this hashtable. 
     * This method does nothing if the key is not present in the hashtable.
     */
    public Object remove(Object key) {
        FastHashEntry tab[] = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        FastHashEntry e = tab[index];
		// prev follows one entry behind e so that a match in mid-chain can be unlinked; with no
		// predecessor, the bucket head is replaced.
		FastHashEntry prev = null;
        for ( ; e != null ; e = e.next) {
            if ((e.hash == hash) && equals(e.key, key)) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[index] = e.next;
                }

                count--;
                return e.value;
            }
            prev = e;    
        }
        return null;
   }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public void clear() {
        FastHashEntry tab[] = table;
        int index = tab.length;

        // Only the buckets are cleared, so the table keeps its original length.
        while (--index >= 0) {
            tab[index] = null;
        }
        count = 0;
    }

    /**
     * Creates a shallow copy of this hashtable. The keys and values 
     * themselves are not cloned. 
     */
    public Object clone() {
        try { 
            FastHash t = (FastHash)super.clone();
            // Each chain is copied, so puts and removes on the clone leave this table untouched,
            // while keys and values stay shared between the two.
            t.table = new FastHashEntry[table.length];
            int index = table.length;
            while (index-- > 0) {
            	t.table[index] = (table[index] != null) 
            						? (FastHashEntry)table[index].clone()
            						: null;
            }
            return t;
        } catch (CloneNotSupportedException e) {
            // this should never happen, because we are Cloneable
		    throw new InternalError();
        }
    }
    
    /**
     * Tests if two objects are equal, based on their equals() methods,
     * rather than the == operator.
     * 
     * @param lhs   the first object to compare
     * @param rhs   the second object to compare
     */
    protected boolean equals(Object lhs, Object rhs)
    {
    	return (lhs.equals(rhs));
    }
    
	public String toString() {
		// Pairing assumes keys() and elements() visit entries in the same order, so the i-th key
		// goes with the i-th value. An empty table gives max = -1 and prints "{}".
		int max = size() - 1;
		
		StringBuffer buf = new StringBuffer();
		Enumeration k = keys();
		Enumeration e = elements();
		Object o1 = null;
		Object o2 = null;
		
		buf.append("{");
		for (int i = 0; i <= max; i++) {
			o1 = k.nextElement();
			o2 = e.nextElement();
		    buf.append((o1 != null) ? o1.toString() : "null" );
		    buf.append('=');
			buf.append((o2 != null) ? o2.toString() : "null" );
		    if (i < max) buf.append(", ");
		}
		buf.append("}");
		return buf.toString();
	}
    
}
