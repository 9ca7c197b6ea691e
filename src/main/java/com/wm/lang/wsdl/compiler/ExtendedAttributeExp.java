/*
 * ExtendedAttributeExp turns each attribute of an element into an ExtendedAttribute keyed by the
 * attribute's namespace and local name, and appends it to cw._extendedAttributes.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

/*
 * Collects the attributes of an extensibility element as ExtendedAttribute objects.
 */
public class ExtendedAttributeExp extends Expression {



	public static void translate(ElementNode eNode, CompilerWorkspace cw, String base) throws WMDocumentException {

		Name localName= null;
		Name nsUri    = null;
		QName qname   = null;
		String value = null;
		ExtendedAttribute extAttr = null;
		String identifer = null;


		Attribute attr = 	eNode.getFirstAttribute();
		if (attr == null) {
			return;
		}
		while (attr != null) {
			// If converting an attribute throws, that attribute is skipped and the loop still
			// advances.
			try {
				localName = attr.getLocalName();
				nsUri = attr.getNamespaceUri();
				qname = QName.create(nsUri, localName);

				identifer = composeRelativeIdentifier(base, localName.toString(), null);
				value = attr.getValue();
				extAttr = ExtendedAttribute.create(qname, value);
				// Appends without clearing, so the caller must read and empty the list between
				// elements.
				cw._extendedAttributes.addElement(extAttr);

			} catch (Exception ex) {

			}

			attr = attr.getNext();
		}
	}
}
