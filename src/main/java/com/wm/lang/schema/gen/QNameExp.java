/*
 * Resolves the namespace prefix of an attribute (code 2), content particle name (4) or element (1)
 * into hasPrefix, currentPrefix and currentNS. Other codes are treated as unprefixed. An
 * unprefixed name takes defaultNS. A prefixed name is looked up in prefixURIPairs, and an unmapped
 * prefix records warning DTDC-002 while leaving currentNS null.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.schema.gen.resources.GenMessageBundle;
import com.wm.lang.xml.AttributeDef;
import com.wm.lang.xml.ContentParticleName;
import com.wm.lang.xml.ElementDef;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;

abstract class QNameExp extends Expression {
	/**
	 * Holds the getDefinitionType code this expression serves, which selects the cast in
	 * translate.
	 */
	int _expressionType;

	QNameExp(int qNameType) {
		_expressionType = qNameType;
	}

	final int getType() {
		return _expressionType;
	}

	void translate(Object definition, CompilerWorkspace workspace) {
		Name prefix = null;

		switch (_expressionType) {
			case 2:
				prefix = ((AttributeDef)definition).getNSPrefix();
				break;
			case 4:
				prefix = ((ContentParticleName)definition).getNSPrefix();
				break;
			case 1:
				prefix = ((ElementDef)definition).getNSPrefix();
				break;
		}

		if (prefix==null) {
			// attributeDef,elementDef with no NS prefix.
			workspace.hasPrefix = false;
			workspace.currentPrefix = null;
			// defaultNS is set only by NSAttributeDefExp and is reset for each element by
			// ElementDefExp.cleanup.
			workspace.currentNS = (workspace.defaultNS != null ? workspace.defaultNS : null);
		} else {
			// attributeDef,elementDef with NS prefix.
			workspace.hasPrefix = true;
			workspace.currentPrefix = prefix.toString();
			workspace.currentNS = (String)workspace.prefixURIPairs.get(workspace.currentPrefix);
			if (workspace.currentNS == null) workspace.addWarning(null, "DTDC-002", new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_MISSING_NSDECLARATION, "", workspace.currentPrefix));
		}
	}
}
