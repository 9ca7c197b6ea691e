/*
 * FolderExp compiles a WSDL portType into a Folder. symbolize registers the portType name,
 * qualified by the target namespace, as a symbol component. translate passes each
 * non-documentation child element to OperationExp and wraps the operations collected in the
 * workspace into a Folder stored under qname. It then clears that list so the next portType starts
 * empty.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

public class FolderExp extends Expression {

	/**
	 * when translating a folder we need symbol signature 
	 *
	 */
	public void symbolize(ElementNode eNode, CompilerWorkspace cw, String base) throws WMDocumentException {
		QName qname = QName.create(cw.getTargetNamespace(), eNode.getAttributeValue(null, NAME));
		SymbolComponent sc = SymbolComponent.create(qname, eNode);

		cw._folderSymbol.addElement(sc);
	}

	
	/**
	 * Node passed in to the folderExp should be a &lt;portType&gt; element The translate method will create a 
	 * 	Folder for this &lt;portType&gt;. 
	 */
	public static void translate(ElementNode node, CompilerWorkspace cw, String base, QName qname) throws WMDocumentException {
		Node operation = null;
		String comment = null;
		String ncName= node.getAttributeValue(null, NAME);
		// "Calc" gives /definitions/portType[@name = Calc ], the base that OperationExp extends
		// for each operation.
		base = createIdentifier("portType", ncName);
		
		for (operation = node.getFirstChild(); operation != null; operation = operation.getNextSibling()) {
			// element nodes only
			if (operation.getNodeType() == Node.ELEMENT_NODE) {
				if (operation.getLocalName().equals(DOCUMENTATION) == true) {
					// When there are several documentation children, the last one's text is kept.
					comment  = operation.getText();
				} else {
					OperationExp.translate((ElementNode) operation, cw, base);
				}

			}
		}
		
		Operation [] oa = cw.getOperations();
		
		Folder folder = Folder.create(qname, oa);
		if(comment != null) 
			folder.setComment(comment);
		
		// A duplicate qname keeps the first Folder; the new one is dropped after a console
		// message.
		if(!cw._folders.containsKey(qname)) {
			cw._folders.put(qname, folder);
		}
		else
		{
			System.out.println("folders should be unique");
		}
		if(cw._operations != null)
			cw._operations.removeAllElements();
	}




}
