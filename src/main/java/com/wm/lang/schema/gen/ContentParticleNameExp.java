/*
 * Turns a named content particle into a global model that references that element in the current
 * namespace and records a WmElementRef for it. If no cached schema already contains the name, it
 * is marked as still to be defined.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.schema.Model;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.xml.ContentParticleName;
import com.wm.util.QName;

class ContentParticleNameExp extends QNameExp {
	ContentParticleNameExp() {
		super(4);
	}

	void translate(Object definition, CompilerWorkspace workspace) {
		super.translate(definition, workspace);
		ContentParticleName cp = (ContentParticleName) definition;
		QName qName = QName.create(workspace.currentNS, cp.getLocalName().toString());
		// min occurs 0 or 1, max occurs unbounded (-1) or 1
		workspace.model = Model.create(qName, cp.isOptional() ? 0 : 1, cp.isRepeatable() ? -1 : 1);
		workspace.model.setGlobal(true);
		workspace.elementRefs.addElement(new WmElementRef(qName));
		if (!workspace.targetExistsInSchemas(qName)) {
			workspace.elementsToBeDefined.add(qName);
		}
	}
}
