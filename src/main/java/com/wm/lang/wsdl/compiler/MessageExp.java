package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Part;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
<br>
 &lt;definitions name="h-e-l-l-o"&gt; 
	&lt;message name="h-e-l-l-o-Request"&gt;
    &lt;part name="string1" type="xsd:string"/&gt;
 	&lt;/message&gt;
</br>
**/

public class MessageExp extends Expression {

	/**
	 * when translating a message we need symbol signature 
	 *
	 */
	public void symbolize(ElementNode eNode, CompilerWorkspace cw, String base) throws WMDocumentException {
		// Messages are keyed by target namespace plus the message name attribute.
		QName qname = QName.create(cw.getTargetNamespace(), eNode.getAttributeValue(null, NAME));
		SymbolComponent sc = SymbolComponent.create(qname, eNode);
		cw._messageSymbol.addElement(sc);
	}

	
	/**
	 * Node passed in to the MessageExp should be a &lt;message&gt; element The translate method will create a 
	 * 	Message for this &lt;message&gt;. 
	 */
	public static void translate(ElementNode node, CompilerWorkspace cw, String base, QName qname) throws WMDocumentException {
		Node part = null;
		String comment = null;
		String ncName= node.getAttributeValue(null, NAME);
		// The incoming base is replaced with "/definitions/message[@name = <name> ]" for the
		// parts.
		base = createIdentifier("message", ncName);

		
		for (part = node.getFirstChild(); part != null; part = part.getNextSibling()) {
			// element nodes only
			if (part.getNodeType() == Node.ELEMENT_NODE) {
				if (part.getLocalName().equals(DOCUMENTATION) == true) {
					comment  = part.getText();
				} else {
					PartExp.translate((ElementNode) part, cw, base);
				}

			}
		}
		
		// Gathers the parts appended to cw._parts by PartExp; the list is cleared afterwards so
		// the next message starts empty.
		Part [] pa = cw.getParts();
		
		Message msg = Message.create(qname, pa);
		if(comment != null) 
			msg.setComment(comment);
		
		// A duplicate QName only prints a message; the first message is kept.
		if(!cw._messages.containsKey(qname)) {
			cw._messages.put(qname, msg);
		}
		else
		{
			System.out.println("message should be unique");
		}

		if(cw._parts!= null)
			cw._parts.removeAllElements();
	}




}
