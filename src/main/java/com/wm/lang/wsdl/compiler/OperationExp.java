package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.xform.StringDT;

import java.util.Vector;

public class OperationExp extends Expression {




	/**
	 * Node passed in to the translate method should be a &lt;operation&gt; element. Inside operationExp element
	 * is represented as an Operation object. The operation object has a Signature object. 
	 * Operation can have input message, output message, and fault message(s). 
	 * <bR>
	 * &lt;operation name="name-modifier" [ <i>parameterOrder</i>="list-of-bstrings" ]  &gt;
	 * <br>
	 * &lt;output name="modifier-name"? message="qname" &gt; 
	 * <br>
	 * </br></br>
	 * &lt;extension&gt; ... &lt;/extension&gt;
	 * </br></br>
	 * </br>
	 * </br></br>
	 * &lt;documentation &gt; ... &lt;/documentation&gt;
	 * </br>&lt;input name="modifier-name "? message="qname" &gt; 
	 * </br>
	 * </br></br>
	 * 
	 * &lt;extension&gt; ... &lt;/extension&gt;
	 * </br>
	 * </br></br>
	 * &lt;documentation &gt; ... &lt;/documentation&gt;
	 * </br>  &lt;/input&gt;
	 * <br> 
	 *  &lt;fault name="fault-name"  message="qname"&gt;
	 * </br> 
	 * </br></br>
	 * &lt;-- extension element --&gt;
	 * </br>
	 * &lt;documentation &gt; ... &lt;/documentation&gt;
	 * </br>  &lt;/fault &gt;
	 * </br>
	 * &lt;-- optionally more fault here --&gt;
	 * </br>
	 * </br>    </output&gt;
	 * </br>
	 * &lt;/operation&gt;
	 * 
	 * 
	 */
	public static void translate(ElementNode node, CompilerWorkspace cw, String base) throws WMDocumentException {
		Node sig							= null;
		String comment						= null;
		Signature input						= null;
		Signature output					= null;
		Signature [] fault					= null;
		Signature temp 						= null;
		// Faults may repeat, so they are gathered here and copied into an array afterwards.
		Vector faultSigHolder 				= new Vector(2);

		String ncName						= node.getAttributeValue(null, NAME);
		String identifer					= composeRelativeIdentifier(base, "operation", ncName);
		for (sig = node.getFirstChild(); sig != null; sig = sig.getNextSibling()) {
			// element nodes only
			if (sig.getNodeType() == Node.ELEMENT_NODE) {
				if (sig.getLocalName().equals(DOCUMENTATION) == true) {
					comment  = sig.getText();
				} else {
					// Each child other than documentation is handed to SignatureExp, which is
					// expected to append to cw._signatures.
					SignatureExp.translate((ElementNode) sig, cw, identifer);
				}

			}
		}

		
		String paraOrderString = node.getAttributeValue(null, PARAMETER_ORDER); 						
		// parameterOrder is split into tokens; a missing attribute gives null rather than an empty
		// array.
		String [] parameterOrders = paraOrderString != null ? StringDT.tokenize(paraOrderString,null):
																										null;
		Signature [] sa = cw.getSignatures();
		
		for(int i =0 ; i < sa.length; i++){
		
			temp = sa[i];
			// Null entries in the signature array are skipped.
			if(temp == null)
				continue;
			int type = temp.getSigType();
			
			// 0 = input, 1 = output, 2 = fault
			switch(type){
				// If several inputs or outputs appear, the last one wins.
				case Signature.TYPE_INPUT :
					input= temp;
					break;
				case Signature.TYPE_OUTPUT :
					output= temp;
					break;
				case Signature.TYPE_FAULT :
					faultSigHolder.addElement(temp);
					break;
					
				default :
					break;
					
			}
			
		}
		int size = faultSigHolder.size();
		
		// With no faults, fault stays null rather than an empty array.
		if(size >0){
			fault = new Signature[size];
			faultSigHolder.copyInto(fault);
			
		}
		Operation operation = Operation.create(ncName, input, output, fault, parameterOrders, sa);
		if(comment != null) 
			operation.setComment(comment);
		
		
		// The signature list is cleared after use so the next operation does not inherit these
		// signatures.
		cw._operations.addElement(operation);
		if(cw._signatures != null)
			cw._signatures.removeAllElements();
	}

}
