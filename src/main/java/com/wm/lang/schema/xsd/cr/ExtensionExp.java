/*
 * Translates an XML Schema extension into the caller's space, but only while the workspace is
 * building a complex type. The base definition and the extension's own children are translated
 * into separate spaces and then merged, base first. Attribute wildcards from both sides are
 * reconciled in applyExtension through the ACTION table, and the base's type hierarchy and type
 * are carried over.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Sequence;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Vector;

public class ExtensionExp extends Expression {

	static final int ANY = 0;
	static final int PLUS = 1;
	static final int PASS_IF_1 = 2;
	static final int PASS_IF_2 = 3;
	static final int PASS_IF_3 = 4;
	
	/**
	 * Rows are indexed by the base wildcard's qualifier and columns by the derived one's, so both
	 * must lie in 0..2 or the lookup throws. Row 0 and column 0 always give ANY. Base 1 with
	 * derived 1 gives PASS_IF_1, and base 2 with derived 2 gives PLUS.
	 */
	static final int ACTION[][] =
	{
		{ANY, ANY, ANY},
		{ANY, PASS_IF_1, PASS_IF_2},
		{ANY, PASS_IF_3, PLUS}
	};
	
	public void translate(ElementNode node, XSDWorkspace workspace, Space space, String identifier) 
	throws WMDocumentException 
		{ 
		if (workspace.isCreatingComplexType()) 
			translateC(node, workspace, space, identifier);
		else
			translateS(node, workspace, space, identifier);
	}
	
	/**
	 * Leaves the space untouched, so outside complex type creation an extension contributes
	 * nothing.
	 */
	private void translateS(ElementNode node, XSDWorkspace workspace, Space space, String identifier)
		throws WMDocumentException
	{

	}
		
	private void translateC(ElementNode node, XSDWorkspace workspace, Space space, String identifier)
	throws WMDocumentException 
	{
		String b = node.getAttributeValue(null, BASE);
	
		// Keeping the two parts apart lets them be merged in order below, and lets the base's
		// mixed flag be inspected before anything reaches the caller.
		Space localSpace = new Space();
		Space baseSpace = new Space();

		//insert the extended definition - complexType or simpleType
		if (b != null) processBaseDefinition(b, node, workspace, baseSpace, identifier);

		//process local definition
		super.translate(node, workspace, localSpace, identifier);
			
		/**
		If the derived type adds no particles, the resulting type keeps the base type's mixed setting.
		**/
		if (localSpace.elements.isEmpty() && !baseSpace.elements.isEmpty())
			space.mixed = baseSpace.mixed;
	
		//applying factoring rules to models	
		if (!localSpace.elements.isEmpty() && !localSpace.elements.isEmpty())
		{
			// Base models followed by local models are wrapped in one sequence, so the derived
			// type ends up with a single combined model.
			Sequence sm = Sequence.createSequence(1, 1);
			int nb = baseSpace.models.size();
			for (int i=0; i <nb; i++ )
				sm.addModel((Model)baseSpace.models.elementAt(i));
			int nl = localSpace.models.size();
			for (int i=0; i <nl; i++ ) 
				sm.addModel((Model)localSpace.models.elementAt(i));
			space.models.addElement(sm);
		}
		else
		{
			Expression.copy(baseSpace.models, space.models);		
			Expression.copy(localSpace.models, space.models);	
		}
		//applying factoring rules to elements	
		Expression.copy(baseSpace.elements, space.elements);	
		Expression.copy(localSpace.elements, space.elements);	
		
		//applying factoring rules to attributes	
		Vector lAttrs = localSpace.attributes;
		Vector bAttrs = baseSpace.attributes;

		//Process any attribute for the derived class against the any of the base class
		int index;
		AnyAttribute lAnyAttr = null;
		AnyAttribute bAnyAttr = null;
		// Each side's wildcard is pulled out of its list, and a negative index means that side has
		// none. The survivor is appended last, and when both exist only the base one, merged with
		// the derived one, is kept.
		index = lookup(lAttrs, ANY_ATTRIBUTE);
		if (index >= 0) {
			lAnyAttr = (AnyAttribute)lAttrs.elementAt(index);
			lAttrs.removeElementAt(index);
		}
		index = lookup(bAttrs, ANY_ATTRIBUTE);
		if (index >= 0) {
			bAnyAttr = (AnyAttribute)bAttrs.elementAt(index);
			bAttrs.removeElementAt(index);
		}
		if (lAnyAttr!=null && bAnyAttr == null) {
			lAttrs.addElement(lAnyAttr);
		}
		if (lAnyAttr == null && bAnyAttr !=null) {
			bAttrs.addElement(bAnyAttr);
		}
		if (lAnyAttr!=null && bAnyAttr !=null)
		{
			applyExtension(bAnyAttr, lAnyAttr, node, workspace, identifier);
			bAttrs.addElement(bAnyAttr);
		}
						
		Expression.copy(bAttrs, space.attributes);		
		Expression.copy(lAttrs, space.attributes);		

		//construct type heirarchy
		Expression.copy(baseSpace.typeHeirarchy, space.typeHeirarchy);
		space.put(baseSpace.getType()); //carry the base type over
	}
		
	
	private void processBaseDefinition(String base, ElementNode node, XSDWorkspace workspace, 
		Space space, String identifier) throws WMDocumentException 
	{
		//find the base definition and recurse
		QName qName = computeQName(base, node, workspace, identifier);
		Type t = (Type)workspace.types.get(qName);
		
		// Abstraction type 1 or a built-in name yields a type reference in the node's namespace,
		// while a complex base (type 2, as ComplexTypeExp.customize sets) is re-translated from
		// its stored definition.
		if ((t != null && t.getAbstractionType() == 1) || 
				BuiltIns.current().containsKey(qName))
		{
			Name nsuri = node.getNamespaceUri();
			space.put(DatatypeFactory.createReference(nsuri, qName));
			space.typeHeirarchy.add(qName);
		}
		else if (t != null && t.getAbstractionType() == 2)
		{
			ElementNode tdef = t.getDefinition();
			// The base definition is the current node while its children are translated. It is
			// popped afterwards so that later steps see this extension node again.
			workspace.pushCurrent(tdef);
			super.translate(tdef, workspace, space, identifier);
			space.mixed = retrieveMixed(tdef);
			workspace.popCurrent();	
			space.typeHeirarchy.add(qName);
		}
		else
		{
			// An unknown base records XSDC-005 and leaves the base space empty, so the extension
			// keeps only its own content.
			workspace.addError(identifier, getSource(node), "XSDC-005", 
				new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION, null));
		}
	}
	
	void applyExtension(AnyAttribute base, AnyAttribute derived, 
		ElementNode node, XSDWorkspace workspace, String baseIdentifier)
		throws WMDocumentException 
	{
		Any baseModel = base.getModel();
		Any derivedModel = derived.getModel();
		int baseQualifier = baseModel.getQualifier();
		int derivedQualifier = derivedModel.getQualifier();
		HashSet baseUris = baseModel.getURIs();
		HashSet derivedUris = derivedModel.getURIs();
		Iterator it = null;
		int baseProcessContents = baseModel.getProcessContents();
		// The base takes the derived processContents and qualifier up front, and each case then
		// fixes up the URIs.
		baseModel.setProcessContents(derivedModel.getProcessContents());
		baseModel.setQualifier(derivedQualifier);
		Object[] items;
		
		switch (ACTION[baseQualifier][derivedQualifier]) {
			case ANY :
				baseModel.setURIs(new HashSet());
				baseModel.setQualifier(Any.Q_ANY);
				break;
			// Union: for example, base {a} with derived {b, a} gives {a, b}.
			case PLUS:
				int count = 0;
				it = derivedUris.iterator();
				while (it.hasNext()) {
					baseUris.add(it.next());
					count ++;
				}
				baseModel.setURIs(baseUris);
				break;
			// The sets must match exactly. Differing sizes give one XSDC-015; otherwise each
			// derived URI missing from the base adds one.
			case PASS_IF_1:
				items = derivedUris.toArray();
				if (baseUris.size() == derivedUris.size()) {
					for (int i = 0; i < items.length; i++) {
						if (!baseUris.contains(items[i])) {
							workspace.addError(baseIdentifier, getSource(node), "XSDC-015", 
								new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION, null));
						}
					}
				}
				else {
					workspace.addError(baseIdentifier, getSource(node), "XSDC-015", 
						new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION, null));
				}
				break;
			case PASS_IF_2:
				items = derivedUris.toArray();
				for (int i = 0; i < items.length; i++) {
					if (baseUris.contains(items[i])) {
						baseModel.setURIs(new HashSet());
						baseModel.setQualifier(Any.Q_ANY);
						break;
					}
				}
				// Without a shared URI the base's original processContents and qualifier are
				// restored, so the base wildcard stands; a shared URI keeps the unrestricted one.
				if (baseModel.getQualifier() != Any.Q_ANY) {
					baseModel.setProcessContents(baseProcessContents);
					baseModel.setQualifier(baseQualifier);
				}
				break;
			// A shared URI makes the result unrestricted. Without one, the base attribute adopts
			// the derived model outright, discarding the changes made above.
			case PASS_IF_3:
				items = baseUris.toArray();
				boolean found = false;
				for (int i = 0; i < items.length; i++) {
					if (derivedUris.contains(items[i])) {
						found = true;
						baseModel.setURIs(new HashSet());
						baseModel.setQualifier(Any.Q_ANY);
						break;
					}
				}
				if (!found) {
					base.setModel(derivedModel);
				}
				break;
		}
	}
}
