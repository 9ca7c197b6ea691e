package com.wm.lang.schema.xsd;

/**
 * What the compiler is building; XSDWorkspace compares these objects by identity.
 */
public class State
{
	/**
	 * new Integer gives distinct objects, so an identity test never matches another Integer of the
	 * same value.
	 */
	public static final Integer UNKNOWN = new Integer(0);
	public static final Integer CREATING_ATTRIBUTEGROUP = new Integer(1);
	public static final Integer CREATING_MODELGROUP = new Integer(2);
	public static final Integer CREATING_COMPLEXTYPE = new Integer(3);
	public static final Integer CREATING_SIMPLETYPE = new Integer(4);
}
