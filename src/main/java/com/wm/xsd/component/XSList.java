/*
 * Keys keep their first-insertion order in a list, while the values sit in a map under the same
 * keys.
 */
package com.wm.xsd.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A keyed list that keeps the order of insertion.
 */
class XSList
	{
	private List _keys = new ArrayList();
	private Map _values = new HashMap();

	/**
	 * An existing key gets its value replaced but keeps its place. For example, add(a,1),
	 * add(b,2), add(a,3) gives values 3, 2.
	 */
	void add(Object key, Object value)
		{
		if (!_values.containsKey(key))
			_keys.add(key);
		_values.put(key, value);
		}

	boolean contains(Object key)
		{
		return _values.containsKey(key);
		}

	Object get(Object key)
		{
		return _values.get(key);
		}

	Object remove(Object key)
		{
		_keys.remove(key);
		return _values.remove(key);
		}

	int size()
		{
		return _keys.size();
		}

	/**
	 * The array needs at least size() slots. It is filled in key order, and any extra slots are
	 * left untouched.
	 */
	Object[] toArray(Object[] a)
		{
		for (int i = 0; i < _keys.size(); i++)
			a[i] = _values.get(_keys.get(i));
		return a;
		}
	}
