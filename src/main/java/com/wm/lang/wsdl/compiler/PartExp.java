package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Part;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

public class PartExp extends Expression {



	/**
	 * &lt;part name="parameters" element="tns:h-e-l-l-o-Request"/&gt;
	 *  can have a type. according to wsdl spec, it can have either type or element or none 
	 * depending on Style eg RPC or Document. 
	 */
	public static void translate(ElementNode node, CompilerWorkspace cw, String base) throws WMDocumentException {
		String ncName = node.getAttributeValue(null, NAME);
		String type= node.getAttributeValue(null, TYPE);
		String element = node.getAttributeValue(null, ELEMENT);

		// The part identifier is used only for error reporting while resolving type and element
		// references.
		String identifer = composeRelativeIdentifier(base, "part", ncName);
		
		QName typeQName	 = null;
		QName elementQName = null;
		
		// Either type, element or both may be absent; an absent one stays null.
		if(type !=null)
			typeQName = computeQName(type, node, cw, identifer);

		
		if(element != null)
			elementQName = computeQName(element, node, cw, identifer);


		// If Part.create throws WSDException, the part is silently left out of the message.
		try{
			Part part = Part.create(ncName, elementQName, typeQName);
			cw._parts.addElement(part);
		}
		catch(WSDException ex){
		
		}


	}




}
