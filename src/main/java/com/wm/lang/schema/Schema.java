/*
 * Declares the contract of a schema as three symbol spaces keyed by NCName: attributes, elements
 * and types. Each space has contains, get, array and Enumeration listing, put and remove, and
 * types also have separate simple and complex lookups. The target namespace qualifies every name.
 * The puts and setTargetNamespace may throw TNSException, the exception for a name clash within a
 * target namespace.
 */
package com.wm.lang.schema;

import com.wm.lang.ns.Namespace;

import java.util.Enumeration;

/**
 * A schema: the attribute, element and type declarations of one target namespace.
 */
public interface Schema extends ContentType
{
	public String getTargetNamespace();

	public void setTargetNamespace(String targetNamespace) throws TNSException;

	public Namespace getNamespace();

	public boolean containsAttribute(String ncName);

	public boolean containsElement(String ncName);

	public boolean containsType(String ncName);

	public boolean containsSimpleType(String ncName);

	public boolean containsComplexType(String ncName);

	public WmAttribute getAttribute(String ncName);

	public WmElement getElement(String ncName);

	public ContentType getType(String ncName);

	public SimpleType getSimpleType(String ncName);

	public ComplexType getComplexType(String ncName);

	/**
	 * Unlike the typed getters, get names no symbol space.
	 */
	public Object get(String ncName);

	public WmAttribute[] getAttributes();

	public WmElement[] getElements();

	public TypeDef[] getTypes();

	public Enumeration attributes();

	public Enumeration elements();

	public Enumeration types();

	public boolean isEmpty();

	public WmAttribute put(WmAttribute attribute) throws TNSException;

	public WmElement put(WmElement element) throws TNSException;

	public ContentType put(ContentType type) throws TNSException;

	public WmAttribute removeAttribute(String ncName);

	public WmElement removeElement(String ncName);

	public ContentType removeType(String ncName);
}
