package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Port;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
 * A port is always associated with one binding, where one binding may be associated with many ports. 
	A port MUST NOT specify more than one address. 
	A port MUST NOT be associated with multiple bindings. 
 *
 * every port is compiled to instance of the Port object.  
 */

public class PortExp extends Expression {
	private static final boolean debug = false;
	/**
	 * Translate a &lt;port&gt; element into a Port.
	 * 
	 * @param node
	 *           The port element.
	 * @param cw
	 *           The compiler workspace.
	 * @param base
	 *           The base identifier.
	 */

	public static void translate(ElementNode node, CompilerWorkspace cw, String base) throws WMDocumentException {

		String ncName = node.getAttributeValue(null, NAME);
		String bindingName = node.getAttributeValue(null, BINDING);
		String identifer = composeRelativeIdentifier(base, "port", ncName);
		String comment = null;
		Node extElement = null;
		 Binding binding = null;

		extElement = node.getFirstChild();
		while (extElement != null) {
			// element nodes only
			if (extElement.getNodeType() == Node.ELEMENT_NODE) {
				if (extElement.getLocalName().equals(DOCUMENTATION) == true)
					comment = extElement.getText();
				else {

					// 2 = port extended element
					ExtendedElementExp.translate((ElementNode) extElement, cw, identifer, WSDLKeys.PORT);

				}

			}
			extElement = extElement.getNextSibling();
		}
		ExtendedElement[] ea = cw.getExtendedElements(WSDLKeys.PORT);
		// Only a message is printed when the count is not one; with zero entries ea[0] below
		// throws ArrayIndexOutOfBoundsException.
		if(ea.length !=1)
		{
			System.out.print("you can have one and only one extended element in port in \'" + cw.getTargetNamespace() + "\'");
		}

		if (bindingName != null) {

			// The binding must already have been translated into cw._bindings, otherwise it stays
			// null.
			QName bindingQName = computeQName(bindingName, node, cw, identifer);
			try {
				binding = (Binding) cw._bindings.get(bindingQName);
				if (binding == null)
					System.out.println("The required \'" + bindingName + "\' binding is not available in \'" + cw.getTargetNamespace() + "\'");

			} catch (Exception ex) {
				System.out.println("The required binding \'" + bindingName + "\' is not available in \'" + cw.getTargetNamespace() + "\'");
			}

		}
		
		// Only the first extended element is attached to the port.
		Port port = Port.create(ncName, binding, ea.length > 0 ? ea[0] : null);		
		if(comment != null) 
			port.setComment(comment);
		
		// Ports are keyed by plain name, not QName; a duplicate name only prints a message and the
		// first port is kept.
		if(!cw._ports.containsKey(ncName)) {
			cw._ports.put(ncName, port);
		}
		else
		{
			System.out.println("port \'" + ncName + "\' should be unique in \'" + cw.getTargetNamespace() + "\'");
		}
		// Cleared so the next port starts with an empty extended element list.
		if(cw._portExtendedElements != null)
			cw._portExtendedElements.removeAllElements();

	}

}
