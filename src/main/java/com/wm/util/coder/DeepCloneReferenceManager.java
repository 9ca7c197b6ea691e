package com.wm.util.coder;

import java.util.HashMap;

/**
 * Keeps the objects behind references while a document is copied by encoding and decoding it,
 * so that the copy holds the same objects; unknown keys give a plain RemoteReference.
 */
public class DeepCloneReferenceManager implements ReferenceManager
{
    private final HashMap refs = new HashMap();

    public DeepCloneReferenceManager()
    {
    }

    public synchronized Object get(String key)
    {
        Object o = refs.get(key);
        // A stored null counts as absent.
        return o != null ? o : new RemoteReference(key);
    }

    public synchronized void put(String key, Object value)
    {
        refs.put(key, value);
    }

    public synchronized void cleanup()
    {
        // Drops all kept objects; later gets give plain RemoteReferences until put is called
        // again.
        refs.clear();
    }
}
