/*
 * Lowercases String keys with the configured locale on put and get, so "Key" and "KEY" reach one
 * entry. Keys of other types are used unchanged.
 */
package com.wm.util;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Simple utility subclass of Hashtable which stores and retrieves objects
 * using keys in a case-insensitive form.
 *
 */

public class KeyCaseInsensitiveMap extends Hashtable
{
	private static int DEFAULT_CAPACITY = 10;
	private Locale locale = Locale.getDefault();

	public KeyCaseInsensitiveMap(Locale keyNamesLocale, int initialCapacity) 
	{
		super(initialCapacity);
		locale = keyNamesLocale;
	}

	public KeyCaseInsensitiveMap(int initialCapacity) 
	{
		this(Locale.getDefault(), initialCapacity);
	}

	public KeyCaseInsensitiveMap() 
	{
		this(Locale.getDefault(), DEFAULT_CAPACITY);
	}

	/**
	 * The copied keys are already lowercase, but this instance's locale is the default one, not
	 * the source map's.
	 */
	public KeyCaseInsensitiveMap(KeyCaseInsensitiveMap map)
	{
		super(map);
	}

	public Object get(Object key)
	{
		// With an English locale, get("Name") looks up "name".
		String s = (key instanceof String) ? ((String)key).toLowerCase(locale) : null;
		return super.get((s != null) ? s : key);
	}

	public Object put(Object key, Object value)
	{
		String s = (key instanceof String) ? ((String)key).toLowerCase(locale) : null;
		return super.put((s != null) ? s : key, value);
	}
}
