package com.wm.util.codec;

import com.wm.util.coder.ReferenceManager;
import com.wm.util.coder.RemoteReference;

import java.util.HashMap;

/**
 * Keeps the objects put under each reference key and gives them back; a key it does not hold
 * gives a plain RemoteReference.
 */
public class SimpleReferenceManager implements ReferenceManager
{
    private final HashMap refs = new HashMap();

    public SimpleReferenceManager()
    {
    }

    public synchronized Object get(String key)
    {
        Object o = refs.get(key);
        // A stored null counts as absent and also gives a new RemoteReference.
        return o != null ? o : new RemoteReference(key);
    }

    public synchronized void put(String key, Object value)
    {
        // A later put under the same key replaces the earlier object.
        refs.put(key, value);
    }
}
