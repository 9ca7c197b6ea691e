/*
 * Supplies the message templates for Broker Coder runtime errors raised while encoding or decoding
 * a document: null arguments, a missing document type name, an unsupported wire format version and
 * a document that does not match its type. Codes 9401 to 9405 are the string keys, and contents
 * pairs each key with its text, where {0} and {1} mark the values filled in when the message is
 * formatted.
 */
package com.wm.broker.coder.resources;

import com.wm.util.B2BListResourceBundle;

public class BrokerCoderRuntimeExceptionBundle extends B2BListResourceBundle
{
	public static final String NULL_ARGUMENTS = new Integer(9401).toString();
	public static final String MISSING_EVENT_TYPE_NAME = new Integer(9402).toString();
	public static final String UNSUPPORTED_VERSION = new Integer(9403).toString();
	public static final String NULL_ARGUMENTS2 = new Integer(9404).toString();
	public static final String INVALID_DOCUMENT = new Integer(9405).toString();

	public int getFacility()
	{
		return 76;
	}	

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
			{NULL_ARGUMENTS, "Broker Coder cannot encode document; the document, document type or both are null values"}
		, {MISSING_EVENT_TYPE_NAME, "Broker Coder cannot encode document; Broker document type name is missing"}
		, {UNSUPPORTED_VERSION, "Broker Coder cannot decode document; byte[] is in wire format version {0}. Latest supported format is version {1}"}
		, {NULL_ARGUMENTS2, "Broker Coder cannot decode document; the document, document type or both are null values"}
		, {INVALID_DOCUMENT, "Broker Coder cannot decode document; the document does not conform to the document type, {0}"}
	};
}
