package com.wm.lang.schema;

import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.util.Name;

/**
 * The namespace that stands for "no namespace" in generated schemas, and its prefix.
 */
public interface W3CNamespaces
{
	/**
	 * Taken from XSDCompiler so that both use one value.
	 */
	public static final String WEBM_DEFAULT_NAMESPACE_STRING = XSDCompiler.WEBM_DEFAULT_NAMESPACE_STRING;
	public static final Name   WEBM_DEFAULT_NAMESPACE        = XSDCompiler.WEBM_DEFAULT_NAMESPACE;
	public static final String WEBM_DEFAULT_PREFIX_STRING    = "wmns";
	/**
	 * Name form of the prefix, built from the string above so the two stay equal.
	 */
	public static final Name   WEBM_DEFAULT_PREFIX           = Name.create(WEBM_DEFAULT_PREFIX_STRING);
}
