/*
 * Turns one DTD element definition into a schema element, using state that earlier attribute and
 * content particle translations left in the workspace. After QNameExp resolves the element's
 * prefix, the schema for it is retrieved, and EMPTY or ANY content replaces the model. The model,
 * attributes and element refs are wrapped in a complex type, and the element is put into the
 * schema and removed from elementsToBeDefined. Each return path calls cleanup, so the next element
 * starts with empty per-element state.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.gen.resources.GenMessageBundle;
import com.wm.lang.xml.ElementDef;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

class ElementDefExp extends QNameExp {

	ElementDefExp() {
		// Code 1 is the element-definition type, so QNameExp reads the prefix from the ElementDef.
		super(1);
	}

	void translate(Object definition, CompilerWorkspace workspace) {
		super.translate(definition, workspace);

		Schema schema = workspace.retrieveSchema();
		// Without a schema the element is dropped with no message, but the per-element state is
		// still cleared.
		if (schema == null) {
			cleanup(workspace);
			return;
		}

		ElementDef elementDef = (ElementDef)definition;
		WmElement wmElement;								
		
		ComplexType wmCType = null;
		int contentType;
		try {
			contentType = elementDef.getContentType();
			// EMPTY gives a model occurring 0 to 1 times; ANY gives 0 to ASTERISK with processing
			// skipped; other content types keep the model from processContentParticle.
			switch (contentType) {
				case ElementDef.CONTENT_EMPTY :
					workspace.model = Model.create(0, 1, Model.MODEL_EMPTY);
					break;
				case ElementDef.CONTENT_ANY :
					Any anyModel = (Any)Model.create(0, Model.ASTERISK, Model.MODEL_ANY);
					anyModel.setProcessContents(Any.PC_SKIP);
					workspace.model = anyModel;
					break;
			}
		} catch (WMDocumentException wmde) {
			// A bad content spec yields warning DTDC-003, and the element is not added.
			workspace.addWarningWithNS(elementDef.getLocalName().toString(), "DTDC-003", new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_INCORRECT_CONTENTSPEC,  "", wmde.getLocalizedMessage(workspace.locale)));
			cleanup(workspace);
			return;
		}
		wmCType = createComplexType(workspace.attributes, workspace.elementRefs, workspace.model);

		wmElement = new WmElement(elementDef.getLocalName().toString());
		if (wmCType != null) wmElement.setType(wmCType);

		try {
			schema.put(wmElement);
		} catch (TNSException tnse) {
			// A name collision only warns with DTDC-005; translation continues.
			workspace.addWarningWithNS(wmElement.getName(), "DTDC-005", new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_NAME_COLLISION, "", tnse.getDetailedMessage()));
		}

		// Keyed by currentNS, as resolved for this element's prefix.
		workspace.elementsToBeDefined.remove(QName.create(workspace.currentNS, elementDef.getLocalName().toString()));

		cleanup(workspace);
	}

	/**
	 * Returns null only for a mixed model with no attributes and no element refs, leaving the
	 * element untyped. Otherwise it builds a complex type holding the model, then the attributes
	 * and element refs in vector order.
	 */
	private ComplexType createComplexType(Vector attributes, Vector elementRefs, Model model) {
		ComplexType complexType = null;

		// a model of type 4 with no attributes or element refs needs no complex type
		if ((model.getType() != Model.MODEL_MIXED) || (attributes.size() != 0) || (elementRefs.size() != 0)) {
			complexType = new WmComplexType();
			complexType.setModel(model);
			int size = attributes.size();
			for (int i=0;i<size;i++) complexType.addAttribute((WmAttribute)attributes.elementAt(i));
			size = elementRefs.size();
			for (int i=0;i<size;i++) complexType.addElement((WmElement)elementRefs.elementAt(i));
		}
	
		return complexType;
	}
	
	/**
	 * Clearing defaultNS keeps one element's bare xmlns declaration from leaking into the next
	 * element.
	 */
	private void cleanup(CompilerWorkspace workspace) {
		workspace.defaultNS = null;
		workspace.attributes.removeAllElements();
		workspace.elementRefs.removeAllElements();
		workspace.model = null;
	}
}
