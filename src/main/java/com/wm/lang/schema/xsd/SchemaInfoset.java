/*
 * Parses one schema source when constructed and keeps its root element, with the target namespace
 * and the two form defaults read from that element. A parse failure or a missing root throws from
 * the constructor, so every built instance has a schema element.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import java.io.IOException;

/**
 * One parsed schema source: its schema element, target namespace and form defaults.
 */
public class SchemaInfoset
{
	private final XSDSource _source;
	private final ElementNode _schema;
	/**
	 * Unlike the other fields, this one is neither final nor private, so code in the package can
	 * replace the namespace after parsing.
	 */
	String _targetNS;
	private final boolean _attributeFormDefaultQualified;
	private final boolean _elementFormDefaultQualified;

	public SchemaInfoset(XSDSource source) throws WMDocumentException, IOException {
		_source = source;
		// Parses the whole source at once, with the source's URL passed along with the content.
		Document document = new Document(source.getSource(), source.getURL(), null, true, true);
		_schema = (ElementNode) document.getFirstElement();
		if (_schema == null)
			throw new WMDocumentException("No schema element in " + source.getURL());
		_targetNS = _schema.getAttributeValue(null, Name.create("targetNamespace"));
		// Only the exact value "qualified" counts as true; an absent attribute or "unqualified"
		// gives false.
		_attributeFormDefaultQualified = "qualified".equals(
				_schema.getAttributeValue(null, Name.create("attributeFormDefault")));
		_elementFormDefaultQualified = "qualified".equals(
				_schema.getAttributeValue(null, Name.create("elementFormDefault")));
	}

	public ElementNode getSchema() {
		return _schema;
	}

	public XSDSource getSource() {
		return _source;
	}

	public String getTargetNamespace() {
		return _targetNS;
	}

	public boolean getAttributeFormDefaultQualified() {
		return _attributeFormDefaultQualified;
	}

	public boolean getElementFormDefaultQualified() {
		return _elementFormDefaultQualified;
	}
}
