package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;
import java.util.Vector;

/**
 * Translates an extensibility element together with its nested
 * elements and attributes.
 */

public class ExtendedElementExp extends Expression implements WSDLKeys {




	/**
	 * type selects which workspace list receives the result: 1 service, 2 port, 3 binding, 8
	 * binding operation, 9 signature, other values the generic list.
	 */
	public static void translate(ElementNode eNode, CompilerWorkspace cw, String base, int type) throws WMDocumentException {
		Node unknown = null;
		String comment = null;
		Name localName    = eNode.getLocalName();
		Name nsUri    = eNode.getNamespaceUri();
		QName qname         = QName.create(nsUri, localName);

		String identifer = composeRelativeIdentifier(base, localName.toString(), null);


		// extract sub part of an extensible element.
		Vector outer = (Vector) cw._extendedElements.clone(); // the siblings translated so far
		cw._extendedElements.removeAllElements();
		unknown = eNode.getFirstChild();
		while (unknown != null) {
			// element nodes only; nested ones are collected as generic extended elements
			if (unknown.getNodeType() == Node.ELEMENT_NODE) {
				// Children are translated first with type 10, so they land in the generic
				// cw._extendedElements list that is gathered just below.
				translate((ElementNode) unknown, cw, identifer, WSDLKeys.EXTEND_ELEMENT);
			}
			unknown = unknown.getNextSibling();
		}

		// The children are collected, then the list gets back the siblings it held before, so
		// each element keeps only its own children.
		ExtendedElement[] ea = cw.getExtendedElements();
		if (cw._extendedElements != null) {
			cw._extendedElements.removeAllElements();
			cw._extendedElements.addAll(outer);
		}


		// Attributes go through the shared cw._extendedAttributes list, so it is read and cleared
		// right after, before any other element uses it.
		ExtendedAttributeExp.translate(eNode, cw, identifer);
		ExtendedAttribute[] attrArray =  cw.getExtendAttributes();
		if (cw._extendedAttributes != null) {
			cw._extendedAttributes.removeAllElements();
		}
		ExtendedElement	extElement = ExtendedElement.create(qname, attrArray, ea);

		// store the element with the owner it belongs to
		switch (type) {

			case WSDLKeys.SERVICE:
				cw._serExtendedElements.addElement(extElement);
				break;
			case WSDLKeys.PORT:
				cw._portExtendedElements.addElement(extElement);
				break;
			case WSDLKeys.BINDING:
				cw._bindingExtendedElements.addElement(extElement);
				break;
			case WSDLKeys.OPERATION_BINDING_INFO:
				cw._boperExtendedElements.addElement(extElement);
				break;
			case WSDLKeys.SIGNATURE:
				cw._sigExtendedElements.addElement(extElement);
				break;
			default:
				// Nested elements (type 10) land here and become children of the enclosing
				// extended element.
				cw._extendedElements.addElement(extElement);
				break;
		}



	}



}
