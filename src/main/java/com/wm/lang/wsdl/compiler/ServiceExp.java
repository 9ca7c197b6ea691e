/*
 * ServiceExp compiles a WSDL service element into a Service. symbolize records the service name,
 * qualified by the target namespace, as a symbol. translate sends port children to PortExp and
 * documentation to the comment, and passes any other element to ExtendedElementExp with the
 * SERVICE owner key. The ports and service-level extended elements gathered in the workspace are
 * then packaged into a Service kept under qname.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Port;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

/*
 * &lt;service name="name"&gt; &lt;document/&gt;? &lt;port name="NCName"
 * binding="qname"&gt9;* &lt;extensiblity element /&gt;* &lt;/port&gt;*
 * &lt;-- extensibility element --&gt
 * &lt;/service&gt
 * 
 */
public class ServiceExp extends Expression {

	/**
	 * when translating a service we need symbol signature
	 *  
	 */
	public void symbolize(ElementNode eNode, CompilerWorkspace cw, String base) throws WMDocumentException {
		QName qname = QName.create(cw.getTargetNamespace(), eNode.getAttributeValue(null, NAME));
		SymbolComponent sc = SymbolComponent.create(qname, eNode);
		cw._serviceSymbol.addElement(sc);
	}

	public static void translate(ElementNode node, CompilerWorkspace cw, String base, QName qname) throws WMDocumentException {
		Node unknown = null;
		String comment = null;
		Name temp = null;
		String ncName = node.getAttributeValue(null, NAME);
		// "Svc" gives /definitions/service[@name = Svc ], the base passed to the port and
		// extension handlers.
		base = createIdentifier("service", ncName);

		for (unknown = node.getFirstChild(); unknown != null; unknown = unknown.getNextSibling()) {
			// element nodes only
			if (unknown.getNodeType() == Node.ELEMENT_NODE) {
				temp = unknown.getLocalName();
				if (temp.equals(DOCUMENTATION) == true) {
					comment = unknown.getText();

				} else if (temp.equals(PORT) == true) {
					PortExp.translate((ElementNode) unknown, cw, base);
				} else {
					// 1 = service extended element
					ExtendedElementExp.translate((ElementNode) unknown, cw, base, WSDLKeys.SERVICE);

				}

			}
		}

		ExtendedElement[] ea = cw.getExtendedElements(WSDLKeys.SERVICE);
		// The ports come from what PortExp stored in the workspace during the loop above.
		Port[] pa = cw.getPorts();

		Service svc = Service.create(qname, pa, ea);

		if (comment != null)
			svc.setComment(comment);

		// A duplicate qname keeps the first Service; the new one is only reported on the console.
		if (!cw._services.containsKey(qname)) {
			cw._services.put(qname, svc);
		} else {
			System.out.println("service should be unique");
		}

		// Clears the service-level extended elements so the next service does not inherit them.
		if (cw._serExtendedElements != null)
			cw._serExtendedElements.removeAllElements();
	}

}
