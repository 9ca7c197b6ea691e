package com.wm.util;

/**
 * An entry in a bucket chain of a FastHash, holding the key's hash,
 * the key, its value and the next entry in the chain.
 */

class FastHashEntry {
	int hash;
    Object key;
    Object value;
    FastHashEntry next;

    /**
     * Creates an entry.
     *
     * @param hash   the hash code of the key
     * @param key    the key
     * @param value  the value
     * @param next   the next entry in the chain, or null
     */
    public FastHashEntry(int hash, Object key, Object value, FastHashEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    /**
     * Creates a copy of this entry and of the rest of its chain.
     * The keys and values themselves are not cloned.
     *
     * @return a copy of the entry chain
     */
    public Object clone() { 
    	// The rest of the chain is cloned recursively, so recursion depth grows with chain length.
    	// Keys and values are shared with the original.
    	return new FastHashEntry(hash, key, value, (next != null) ? (FastHashEntry)next.clone() : null);
    }
}
