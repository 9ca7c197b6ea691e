/*
 * Handles WSDL binding elements in two passes. symbolize records each binding's qualified name
 * together with its element, and translate later turns one binding into a Binding stored in the
 * workspace. translate relies on the workspace's operation and extended-element lists being empty
 * when it starts, and it clears them when it is done.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * &lt;binding name="name" type="qname"&gt; &lt;-- extensibility element --&gt;*
 * &lt;operation name="name"&gt; ... &lt;/operation&gt;* &lt;/binding&gt;
 */
public class BindingExp extends Expression {

	public void symbolize(ElementNode eNode, CompilerWorkspace cw, String base) throws WMDocumentException {
		// The name is qualified with the workspace's target namespace, not with any prefix.
		QName qname = QName.create(cw.getTargetNamespace(), eNode.getAttributeValue(null, NAME));
		cw._bindingSymbol.addElement(SymbolComponent.create(qname, eNode));
	}

	/**
	 * The type attribute names the portType (Folder); operation children become
	 * OperationBindingInfos and the other children the binding's extended elements.
	 */
	public static void translate(ElementNode node, CompilerWorkspace cw, String base, QName qname) throws WMDocumentException {
		String ncName = node.getAttributeValue(null, NAME);
		// The base argument is replaced by an identifier built from the binding's own name before
		// any child uses it.
		base = createIdentifier("binding", ncName);
		String comment = null;
		Folder folder = null;
		String type = node.getAttributeValue(null, TYPE);
		if (type != null) {
			// A portType missing from the workspace only prints a notice; the binding is still
			// built, with a null folder.
			folder = (Folder) cw._folders.get(computeQName(type, node, cw, base));
			if (folder == null)
				System.out.println("The required portType '" + type + "' is not available in '" + cw.getTargetNamespace() + "'");
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Name localName = child.getLocalName();
				if (localName.equals(DOCUMENTATION)) {
					// If there are several documentation children, the last one wins.
					comment = child.getText();
				} else if (localName.equals(OPERATION)) {
					// Operation children and other children add to workspace lists rather than
					// returning values, and the steps below read those lists back.
					BindingOperationExp.translate((ElementNode) child, cw, base);
				} else {
					ExtendedElementExp.translate((ElementNode) child, cw, base, WSDLKeys.BINDING);
				}
			}
		}
		OperationBindingInfo[] oa = cw.getBindingOperations();
		ExtendedElement[] ea = cw.getExtendedElements(WSDLKeys.BINDING);
		Binding binding = Binding.create(qname, folder, oa, ea);
		if (comment != null)
			binding.setComment(comment);
		// The first binding with a given name is kept. A later duplicate is still built, but it is
		// only reported, not stored.
		if (!cw._bindings.containsKey(qname)) {
			cw._bindings.put(qname, binding);
		} else {
			System.out.println("binding should be unique");
		}
		// Clearing both lists here keeps this binding's operations and extensions out of the next
		// binding translated.
		cw._bindingOperations.removeAllElements();
		cw._bindingExtendedElements.removeAllElements();
	}
}
