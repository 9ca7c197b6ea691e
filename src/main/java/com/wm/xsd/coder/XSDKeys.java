package com.wm.xsd.coder;

import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Names of the XML Schema namespace that the component coders compare against.
 */
public interface XSDKeys
	{
	/**
	 * Same URI as XSDCoderFactory.VERSION_1_0; the writer removes it from scope before each
	 * schema.
	 */
	Name XML_SCHEMA_NAMESPACE = Name.create("http://www.w3.org/2001/XMLSchema");
	QName TYPE_QNAME = QName.create(XML_SCHEMA_NAMESPACE, Name.create("QName"));
	QName TYPE_NOTATION = QName.create(XML_SCHEMA_NAMESPACE, Name.create("NOTATION"));
	}
