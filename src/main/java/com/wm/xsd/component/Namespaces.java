package com.wm.xsd.component;

import com.wm.util.Name;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates the prefix/namespace pairs needed to render out an element or type whose scope
 * relies on a container besides its immediate parent. Also functions as a pool of preserved 
 * prefix-namespace pairs, since a container such as a schema can declare multiple 
 * namespaces, some of which may not be used by any of the components the container holds.
 * <p>
 * A collection class provides access to the stored pairs by namespace.
 */
public class Namespaces implements Cloneable
	{
	
	private List _prefixes;
	private Map _uriPrefixPairs;
	
	private static final Name DEFAULT_PREFIX = Name.create("ns");
	private static final Name XML = Name.create("xml");
	private static final Name XSD = Name.create("xsd");
	private static final Name XML_NAMESPACE = Name.create("http://www.w3.org/XML/1998/namespace");
	private static final Name XML_SCHEMA_NAMESPACE = Name.create("http://www.w3.org/2001/XMLSchema");
	
	Namespaces() {
		_prefixes = new ArrayList();
		_uriPrefixPairs = new HashMap();
		
		// add xml namespace
		put(XML_NAMESPACE, XML);
	
		// add xml schema namespace
		put(XML_SCHEMA_NAMESPACE, XSD);
		}
	
	public boolean contains(Name uri)
		{
		return _uriPrefixPairs.containsKey(uri);
		}
	
	/**
	 * If no mapping for the given URI exists, adds a new one to the list of namespace-prefix
	 * and returns null; otherwise, leaves the map intact and returns the existing prefix.
	 * If the prefix is already taken, a numeric suffix starting at 2 is appended to it.
	 * @param uri If null, nothing is added and null is returned.
	 * @param prefix May be null
	 */
	public Name put(Name uri, Name prefix)
		{
		if (uri == null) return null;
		if (_uriPrefixPairs.containsKey(uri)) return (Name) _uriPrefixPairs.get(uri);
		
		Name candidatePrefix = prefix;
		if (candidatePrefix == null) candidatePrefix = DEFAULT_PREFIX;
		Name givenPrefix = candidatePrefix;
		
		// With "ns" and "ns2" taken, a request for "ns" yields "ns3".
		if (_prefixes.contains(candidatePrefix))
			{
			int suffix = 2;
			candidatePrefix = Name.create(givenPrefix.toString() + suffix);
			while(_prefixes.contains(candidatePrefix))
				{
				candidatePrefix = Name.create(givenPrefix.toString() + (++suffix));
				}
			}
		_prefixes.add(candidatePrefix);
		// The map had no entry for uri, so this returns null on every new mapping.
		return (Name)_uriPrefixPairs.put(uri, candidatePrefix);
		}
	
	public Name getPrefix(Name uri)
		{
		if(uri == null)
			{
			return null;
			}
		return (Name)_uriPrefixPairs.get(uri);
		}
	
	/**
	 * Remove an element from the collection using its namespace as the key
	 * @param uri
	 * @return Returns the prefix from the object that was removed. 
	 */
	public Name remove(Name uri)
		{
		if(uri == null)
			{
			return null;
			}

		Name prefix = getPrefix(uri);
		// The prefix is freed for reuse; removing an unknown uri removes a null prefix, which
		// leaves the list unchanged.
		_prefixes.remove(prefix);
		return (Name)_uriPrefixPairs.remove(uri);
		}
	
	public String toString()
		{
		return _uriPrefixPairs.toString();
		}
	
	/**
	 * Returns a copy with its own prefix list and namespace-prefix map.
	 */
	public Object clone() {
		Namespaces c = null;
		try {
			c = (Namespaces)super.clone();
			// The list and map are copied, but the Name keys and values inside them are shared.
			c._prefixes = (List)((ArrayList)_prefixes).clone();
			c._uriPrefixPairs = (Map)((HashMap)_uriPrefixPairs).clone();
		} catch (CloneNotSupportedException e) {
			// cannot happen, this class is Cloneable
		}
		return c;
	}
	
	public static void main(String[] args) {
		Namespaces ns = XSComponentFactory.createNamespaces();
		Namespaces ns2 = (Namespaces)ns.clone();
		System.out.println(ns2);
	}
}
