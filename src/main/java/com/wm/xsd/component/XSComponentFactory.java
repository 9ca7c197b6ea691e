/*
 * Each method passes its arguments to the matching constructor and returns the new component.
 * Callers then wire components together through methods such as addParticle, setTypeDefinition and
 * setSchemaLocation.
 */
package com.wm.xsd.component;

import com.wm.lang.schema.SimpleType;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Creates the components of the XSD component graph (their constructors are package-private).
 */
public final class XSComponentFactory
	{
	/**
	 * Never instantiated; only the static methods are used.
	 */
	private XSComponentFactory()
		{
		}

	public static Namespaces createNamespaces() { return new Namespaces(); }

	public static XSSchema createSchema(String targetNamespace) { return new XSSchema(targetNamespace); }

	public static XSComplexType createComplexType(QName name) { return new XSComplexType(name); }

	public static XSSimpleType createSimpleType(SimpleType simpleType) { return new XSSimpleType(simpleType); }

	public static XSSimpleType createSimpleType(QName name, SimpleType simpleType) { return new XSSimpleType(name, simpleType); }

	public static XSSimpleContent createSimpleContent(XSSimpleType simpleType) { return new XSSimpleContent(simpleType); }

	public static XSSequence createSequence() { return new XSSequence(); }

	public static XSComplexContent createComplexContent(XSModelGroup contentModel) { return new XSComplexContent(contentModel); }

	public static XSAny createAny(XSWildcard wildcard) { return new XSAny(wildcard); }

	public static XSAnyAttribute createAnyAttribute(XSWildcard wildcard) { return new XSAnyAttribute(wildcard); }

	public static XSWildcard createWildcard() { return new XSWildcard(); }

	/**
	 * When the element is an XSAny, the particle is given minOccurs 0 and maxOccurs UNBOUNDED.
	 */
	public static XSElementParticle createElementParticle(XSElement element) { return new XSElementParticle(element); }

	public static XSTypeReference createTypeREF(QName name) { return new XSTypeReference(name); }

	/**
	 * The scope is stored as given; 0 marks a global declaration.
	 */
	public static XSElement createElementDECl(int scope, QName name) { return new XSElement(scope, name); }

	public static XSAttribute createAttributeDECL(int scope, QName name) { return new XSAttribute(scope, name); }

	public static XSAttributeReference createAttributeREF(QName name) { return new XSAttributeReference(name); }

	public static XSElementReference createElementREF(QName name) { return new XSElementReference(name); }

	/**
	 * The import starts with no schema location; set one on the result if needed.
	 */
	public static XSImport createImport(Name namespace) { return new XSImport(namespace); }
	}
