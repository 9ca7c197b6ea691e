/*
 * The setters hold for later encode calls. Encode then writes one schema, or an array of schemata,
 * to a stream using the namespace bindings given.
 */
package com.wm.xsd.coder;

import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSSchema;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes XSD component graphs as schema text.
 */
public interface IXSDCoder
	{
	void setMakeItPretty(boolean makeItPretty);

	void setInitialPadding(int padding);

	void setUseXMLDeclaration(boolean useXMLDeclaration);

	void encode(OutputStream stream, XSSchema schema, Namespaces namespaces)
		throws IOException, XSDCoderException;

	void encode(OutputStream stream, XSSchema[] schemata, Namespaces namespaces)
		throws IOException, XSDCoderException;
	}
