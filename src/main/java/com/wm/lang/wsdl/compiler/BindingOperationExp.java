/*
 * Translates one operation element of a binding into an OperationBindingInfo and appends it to the
 * workspace's binding operations. Input, output and fault children go to SignatureExp, and every
 * other child that is not documentation goes to ExtendedElementExp. The results are then read back
 * from the workspace's shared signature and binding-operation lists. Both lists are emptied at the
 * end so the next operation starts with none.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import java.util.Vector;

/**
 * &lt;operation name="name"&gt; &lt;-- extensibility element --&gt;* &lt;input&gt;? &lt;output&gt;?
 * &lt;fault&gt;* &lt;/operation&gt; inside a binding.
 */
public class BindingOperationExp extends Expression {

	public static void translate(ElementNode node, CompilerWorkspace cw, String base) throws WMDocumentException {
		String ncName = node.getAttributeValue(null, NAME);
		String identifier = composeRelativeIdentifier(base, "operation", ncName);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Name localName = child.getLocalName();
				if (localName.equals(INPUT) || localName.equals(OUTPUT) || localName.equals(FAULT)) {
					SignatureExp.translate((ElementNode) child, cw, identifier);
				} else if (!localName.equals(DOCUMENTATION)) {
					ExtendedElementExp.translate((ElementNode) child, cw, identifier, WSDLKeys.OPERATION_BINDING_INFO);
				}
			}
		}
		// If several signatures share a type, the last input or output wins, while every fault is
		// kept in order.
		Signature input = null;
		Signature output = null;
		Vector faults = new Vector(2);
		Signature[] sa = cw.getSignatures();
		for (int i = 0; i < sa.length; i++) {
			switch (sa[i].getSigType()) {
				case Signature.TYPE_INPUT: input = sa[i]; break;
				case Signature.TYPE_OUTPUT: output = sa[i]; break;
				case Signature.TYPE_FAULT: faults.addElement(sa[i]); break;
				default: break;
			}
		}
		// Stays null rather than an empty array when there is no fault.
		Signature[] fault = null;
		if (faults.size() > 0) {
			fault = new Signature[faults.size()];
			faults.copyInto(fault);
		}
		ExtendedElement[] ea = cw.getExtendedElements(WSDLKeys.OPERATION_BINDING_INFO);
		cw._bindingOperations.addElement(OperationBindingInfo.create(ncName, input, output, fault, ea));
		cw._signatures.removeAllElements();
		cw._boperExtendedElements.removeAllElements();
	}
}
