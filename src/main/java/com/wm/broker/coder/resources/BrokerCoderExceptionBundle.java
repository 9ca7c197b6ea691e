/*
 * Supplies the message templates for checked Broker Coder errors: an unsupported wire format
 * version, and registering or unregistering a type coder for a Java or Schema type that already
 * exists or is missing. Each public constant is a numeric code in decimal string form and is used
 * as the lookup key. The contents table pairs every key with its text, where {0} and {1} are
 * filled in by whoever formats the message.
 */
package com.wm.broker.coder.resources;

import com.wm.util.B2BListResourceBundle;

public class BrokerCoderExceptionBundle extends B2BListResourceBundle
{
	public static final String UNSUPPORTED_VERSION = new Integer(9301).toString();
	public static final String DUPLICATE_JAVA_TYPE_CODER = new Integer(9302).toString();
	public static final String DUPLICATE_SCHEMA_TYPE_CODER = new Integer(9303).toString();
	public static final String NON_EXISTENT_JAVA_TYPE_CODER = new Integer(9304).toString();
	public static final String NON_EXISTENT_SCHEMA_TYPE_CODER = new Integer(9305).toString();

	public int getFacility()
	{
		return 76;
	}

	/**
	 * Returns the same static table on every call, not a copy.
	 */
	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
			{UNSUPPORTED_VERSION, "Broker Coder does not support wire format version {0}. Latest supported format version is {1}"}
		,	{DUPLICATE_JAVA_TYPE_CODER, "Broker Coder Encoding Registrar cannot register type coder for Java type {0}; this type coder already exists"}
		,	{DUPLICATE_SCHEMA_TYPE_CODER, "Broker Coder Encoding Registrar cannot register type coder for Schema type {0}; this type coder already exists"}
		,	{NON_EXISTENT_JAVA_TYPE_CODER, "Broker Coder Encoding Registrar cannot unregister type coder for Java type {0}; this type coder does not exist in the registry"}
		,	{NON_EXISTENT_SCHEMA_TYPE_CODER, "Broker Coder Encoding Registrar cannot unregister type coder for Schema type {0}; this type coder does not exist in the registry"}
	};
}
