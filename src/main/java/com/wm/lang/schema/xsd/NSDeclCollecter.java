package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.schema.util.HashSet;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The <code>NSDeclCollecter</code> hashtable collects namespace declarations,
 * mapping namespace uris to unique prefixes.
 */
final class NSDeclCollecter extends Hashtable
{
    /**
     * Set of prefixes.
     */
    HashSet _prefixes;

    /**
     * Default prefix.
     */
    final String DEFAULT_PREFIX = "ns";

    /**
     * Default Constructor
     */
    NSDeclCollecter()
    {
        // 11 is only an initial capacity; _prefixes mirrors every prefix stored as a value.
        super(11);
        _prefixes = new HashSet();
    }

    /**
     * Adds a namespace uri with its prefix, keeping prefixes unique.
     * If value (prefix) is <code>null</code> the default prefix &quot;ns&quot; is used.
     * If the prefix is already in use, a number is appended to it
     * (starting with 1) until a free prefix is found.
     * Whenever a <code>null</code> key is given, <code>null</code> will be returned.
     * If the uri is already contained, its existing prefix is returned.
     *
     * @param key <code>Object</code> Is the Uri of the namespace.
     * @param value <code>Object</code> Is the Prefix of the namespace.
     * @return <code>Object</code> The previous value of the superclass put, or the
     * prefix already associated with the given Uri (key).
     */
    public synchronized Object put(Object key, Object value)
    {
        // A null uri is ignored rather than rejected, because Hashtable itself would throw on a
        // null key.
        if (key == null)
            return null;
        // The same uri can be contained max once
        if(containsKey(key))
            return get(key);
        // The value must be a String or null, or the cast throws ClassCastException.
        String prefix = (String)value;
        if (prefix == null)
            prefix = DEFAULT_PREFIX;
        String givenPrefix = prefix;
        // Check if the prefix is already in use, then generate a free one.
        if (_prefixes.contains(prefix))
        {
            // Numbering restarts at 1 for each collision. For example, with "ns" and "ns1" taken,
            // "ns" becomes "ns2".
            int suffix = 1;
            prefix = givenPrefix + suffix;
            while(_prefixes.contains(prefix))
            {
                suffix++;
                prefix = givenPrefix + suffix;
            }
        }
        // Remember each prefix used
        _prefixes.add(prefix);
        // Returns null here, since containsKey above ruled out an existing entry.
        return super.put(key, prefix);
    }

    /**
     * Method to transfer this hashtable into an IData object.
     *
     * @return IData The constructed namespace set, or <code>null</code> if no
     * namespace was mapped.
     */
    IData getIData()
    {
        // Null rather than an empty IData when nothing was collected.
        if (size() < 1)
            return null;
        // Each row is a {uri, prefix} pair, with rows in Hashtable enumeration order.
        Object [][] table = new Object[size()][2];
        int i=0;
        Object uri;
        for (Enumeration uris = keys(); uris.hasMoreElements();)
        {
            uri = uris.nextElement();
            table[i][0] = uri;
            table[i++][1] = get(uri);
        }
        return IDataFactory.create(table);
    }

}
