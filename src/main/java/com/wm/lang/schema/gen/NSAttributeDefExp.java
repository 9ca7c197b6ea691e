/*
 * Handles xmlns attribute declarations in both stages. During collection, each xmlns:prefix
 * default value is recorded as the URI for that prefix. During translation, a bare xmlns default
 * becomes the default namespace for the element being processed.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.xml.AttributeDef;
import com.wm.util.Name;

class NSAttributeDefExp extends QNameExp {
	NSAttributeDefExp() {
		super(3);
	}

	// 'xmlns:prefix="uri"', 'xmlns="uri"'
	void collectNSDecls(Object definition, CompilerWorkspace workspace) {
		AttributeDef attrDef = (AttributeDef)definition;

		Name prefix = attrDef.getNSPrefix();
		// Keyed by local name, so xmlns:a with default u maps "a" to u.
		if (prefix != null && prefix.equals(Expression.KEY_XMLNS))
			workspace.prefixURIPairs.put(attrDef.getLocalName().toString(), attrDef.getDefaultValue());
	}

	void translate(Object definition, CompilerWorkspace workspace) {
		// Code 3 matches no case in QNameExp.translate, so the declaration is resolved as
		// unprefixed.
		super.translate(definition, workspace);

		AttributeDef attrDef = (AttributeDef)definition;
		// The defaultNS set here is used for the element's own name and is cleared in
		// ElementDefExp.cleanup.
		if (attrDef.getNSPrefix() == null && attrDef.getLocalName().equals(Expression.KEY_XMLNS)) {
			workspace.defaultNS = attrDef.getDefaultValue();
		}
	}
}
