package com.wm.util;

import java.util.Enumeration;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

/**
 * The <code>JNDIReaderWriter</code> class represents a small adapter which
 * can navigate a JNDI directory structure and convert attributes into Values.
 * The reader supports configuration of specific attribute names
 * to return against a specific DirContext.
 * Values can also be written into the directory as long as the user has 
 * appropriate access.
 */
public class JNDIReaderWriter
{

	/**
	 * Tracks the set of configured attributes which we should read from the
	 * directory. If this is null, we will read and convert all
	 * attributes.
	 */
	protected Values attribNames = null;

	/**
	 * Constructs a <code>JNDIReaderWriter</code>.
	 */
	public JNDIReaderWriter() 
	{
	}

    /**
     * Add the named attribute to the set of attributes to be returned 
     * from a configured DirContext or Attributes.
     * If only specific attribute names are added, only those attribute
     * values will be aquired and converted.
     * If no attributes are added, then all attributes are
     * aquired and converted.
     */
	public void returnAttribute(String name)
	{
		// A null set means every attribute is read, so the set is created only on the first name
		// added.
		if (attribNames == null)
			attribNames = new Values();
		// Name maps to itself, so adding the same name twice keeps a single entry.
		attribNames.put(name, name);
	}

    /**
     * Configure the set of attributes to be returned 
     * from a configured DirContext or Attributes.
     * If only specific attribute names are added, only those attribute
     * values will be aquired and converted.
     * If no attributes are added, then all attributes are
     * aquired and converted.<br>
     * This method removes any attribute names configured previously.<br>
     */
	public void returnAttributes(String[] attribs)
	{
		// Passing null or an empty array leaves the set null, which means every attribute is read.
		attribNames = null;
		if (attribs != null)
			for(int i=0; i<attribs.length; i++)
				returnAttribute(attribs[i]);
	}

    /**
     * Returns the configured set of attribute names to be returned.
     */
	public String[] getAttributes()
	{
		return attribNames == null ? null : attribNames.getValueKeys();
	}
	
    /**
     * Removes the named attribute from the set of attributes to be returned 
     * from a configured DirContext or Attributes. 
     * @see #returnAttribute(String).
     */
	public void ignoreAttribute(String name)
	{
		if (attribNames != null)
			attribNames.remove(name);
	}

    /**
     * Removes all attributes from the list of returned attributes. 
     * This means that all attributes will be returned in a read operation. 
     */
	public void removeAllAttributes()
	{
		attribNames = null;
	}

	/**
	 * Returns a read Values object from a DirContext reference.
	 * All configured attribute values for the DirContext are read in.
	 */
	public Values read(DirContext ctx)
	{
		Values v = null;
		if (ctx != null)
		{
			try
			{
				// The empty name asks for the attributes of the context itself.
				Attributes attribs = ctx.getAttributes("");
				v = read(attribs);
			}
			catch(NamingException e)
			{
				// Errors come back inside the result under $error and $errorType rather than being
				// thrown; a null ctx gives null.
				v = new Values();
				v.put("$error", e.getMessage());
				v.put("$errorType", e.getClass().getName());
			}
		}
		return v;
	}

	/**
	 * Returns a read Values object from an Attributes reference.
	 */
	public Values read(Attributes attribs)
	{
		Values v = null;
		if (attribs != null)
		{
			try
			{
				if (attribNames != null)
				{
					Attribute a;
					String name;
					v = new Values();
					Enumeration enumeration = attribNames.keys();
					while (enumeration.hasMoreElements())
					{
						name = (String) enumeration.nextElement();
						a = attribs.get(name);
						// A requested attribute that the entry lacks is still stored, with a null
						// value.
						v.put(name, objectFromAttribute(a));
					}
				}
				else
					v = valuesFromAttributes(attribs);
			}
			catch(NamingException e)
			{
				// If a failure comes partway through the loop, the error keys are added to the
				// values read so far.
				if (v == null)
					v = new Values();
				v.put("$error", e.getMessage());
				v.put("$errorType", e.getClass().getName());
			}
		}
		return v;
	}

	/**
	 * Returns the Values read for each SearchResult entry.
	 * If a SearchResult holds a DirContext object, that context is read;
	 * otherwise the attributes of the SearchResult are read.
	 */
	public Values[] readAttributes(Enumeration enumeration)
	{
		Values[] output = null;
		if (enumeration != null)
		{
			try
			{
				List l = new List();
				while (enumeration.hasMoreElements())
				{
					Values v = null;
					SearchResult sr = (SearchResult)enumeration.nextElement();
					// find if the search result has a DirContext object
					Object o = sr.getObject();
					if(o != null && o instanceof DirContext)
					{
						DirContext dc = (DirContext)o;
						// read returns null for a null context or attributes, in which case the
						// put below throws and the catch replaces the whole result with one error
						// entry.
						v = read(dc);
					}
					else
					{
						Attributes attribs = sr.getAttributes();
						v = read(attribs);
					}
					// push the search result name
					v.put("$name", sr.getName());
					l.addElement(v);
				}
				// read complete
				if (l.size() > 0)
				{
					output = new Values[l.size()];
					l.copyInto(output);
				}
			}
			catch(Exception e)
			{
				output = new Values[1];
				output[0] = new Values();
				output[0].put("$error", e.getMessage());
				output[0].put("$errorType", e.getClass().getName());
			}
		}
		return output;
	}

	/**
	 * Returns the bound objects for the given Enumeration of SearchResult entries.
	 */
	public Object[] readObjects(Enumeration enumeration)
	{
		Object[] o = null;
		if (enumeration != null)
		{
			try
			{
				List l = new List();
				while (enumeration.hasMoreElements())
				{
					SearchResult sr = (SearchResult)enumeration.nextElement();
					l.addElement(sr.getObject());
				}
				if (l.size() > 0)
				{
					o = new Object[l.size()];
					l.copyInto(o);
				}
			}
			catch(Exception e)
			{
				// On failure the array's runtime type is Values[], unlike the Object[] returned on
				// success.
				o = new Values[1];
				((Values[])o)[0] = new Values();
				((Values[])o)[0].put("$error", e.getMessage());
				((Values[])o)[0].put("$errorType", e.getClass().getName());
			}
		}
		return o;
	}

	/**
	 * Returns the read Values objects for each SearchResult returned by this
	 * enumeration, including the result name and any bound object.
	 */
	public Values[] read(Enumeration enumeration)
	{
		Values[] output = null;
		List list = new List();
		if (enumeration != null)
		{
			try
			{
				Object o;
				while (enumeration.hasMoreElements())
				{
					SearchResult sr = (SearchResult)enumeration.nextElement();
					Attributes attribs = sr.getAttributes();
					o = sr.getObject();
					// Unlike readAttributes, the attributes are always read here, and any bound
					// object is added under $object.
					Values v = read(attribs);
					v.put("$name", sr.getName());
					if (o != null)
						v.put("$object", o);
					list.addElement(v);
				}
				if (list.size() > 0)
				{
					output = new Values[list.size()];
					list.copyInto(output);
				}
			}
			catch(Exception e)
			{
				output = new Values[1];
				output[0] = new Values();
				output[0].put("$error", e.getMessage());
				output[0].put("$errorType", e.getClass().getName());
			}
		}
		return output;
	}

    /**
     * Writes the object into the specified context.
     * Any error will be returned as part of the output, and any write
     * access errors must be handled by the caller.  Read-write access would be 
     * initially configured from within the DirContext.
     */
	public Values write(DirContext ctx, String name, Object obj)
	{
		return write(ctx, name, obj, null);
	}

	/**
     * Writes the object into the specified context with the specified Attributes.
     * Any error will be returned as part of the output, and any write
     * access errors must be handled by the caller.  Read-write access would be
     * initially configured from within the DirContext.
     */
	public Values write(DirContext ctx, String name, Object obj, Attributes a)
	{
		Values v = null;
		try
		{
			// try lookup first
			boolean overwrite = true;
			try
			{
				ctx.lookup(name);
			}
			catch(Throwable t)
			{
				// item not found or bad name, either way we can bind
				overwrite = true;
			}

			if (overwrite)
				ctx.rebind(name, obj, a);
			else
				ctx.bind(name, obj, a);
		}
		catch (NamingException e)
		{
			v = new Values();
			v.put("$error", e.getMessage());
			v.put("$errorType", e.getClass().getName());
		}
		// null means success; only a NamingException produces a Values holding the error.
		return v;
	}

	/** 
	 * Returns a single object representing the attribute in the input.<br>
	 * Multivalued attributes will be returned as byte[][] if the first value
	 * is a byte[], otherwise as String arrays.<br>
	 * @param a the attribute to convert
	 * @return single value, or array, or null if attribute was empty.
	 * @throws NamingException on error reading the attribute value from the directory.
	 */
	public static Object objectFromAttribute(Attribute a) throws NamingException
	{
		Object o = null;
		if (a != null)
		{
			NamingEnumeration ne  = a.getAll();
			// An attribute with no values gives null, the same as a missing attribute.
			if (ne.hasMore())
			{
				Object first = ne.next();
				boolean bytes = first instanceof byte[];
				
				List l = new List();
				l.addElement(first);
				while(ne.hasMore())
					l.addElement(ne.next());
				if (l.size() == 1)
					o = first;
				else if (bytes)
				{
					byte[][] out = new byte[l.size()][];
					l.copyInto(out);
					o = out;
				}
				else
				{
					// copyInto throws ArrayStoreException if a later value is not a String, or not
					// a byte[] when the first one was.
					String[] out = new String[l.size()];
					l.copyInto(out);
					o = out;
				}
			}
		}
		return o;
	}

	/** 
	 * Returns the set of Values representing the attributes in the input.
	 * Each Attribute is keyed by the attribute ID.
	 * See objectFromAttribute.
	 * @param attribs the attributes to convert
	 * @return Values with an element per attribute contained in the input Attributes
	 * @throws NamingException on error reading the attributes from the directory
	 */
	public static Values valuesFromAttributes(Attributes attribs) throws NamingException
	{
		Values v = null;
		if (attribs != null)
		{
			v = new Values();
			String name;
			Attribute a;
			for (Enumeration iDs = attribs.getIDs(); iDs.hasMoreElements();)
			{
				name = (String)iDs.nextElement();
				a = attribs.get(name);
				v.put(name, objectFromAttribute(a));
			}
		}
		return v;
	}
}
