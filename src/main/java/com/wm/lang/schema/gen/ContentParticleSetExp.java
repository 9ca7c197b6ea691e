/*
 * Turns a particle group into the workspace model, taking its occurrence bounds from the group's
 * optional and repeatable flags.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.schema.Model;
import com.wm.lang.xml.ContentParticleSet;

class ContentParticleSetExp extends Expression {
	void translate(Object definition, CompilerWorkspace workspace) {
		ContentParticleSet cp = (ContentParticleSet) definition;
		// min occurs 0 or 1, max occurs unbounded (-1) or 1
		workspace.model = Model.create(cp.isOptional() ? 0 : 1, cp.isRepeatable() ? Model.ASTERISK : 1, determineModelType(cp));
	}

	int determineModelType(ContentParticleSet cp) {
		// Type codes 1, 2 and 3 map to choice, sequence and mixed, and any other code gives
		// MODEL_UNKNOWN.
		switch (cp.getType()) {
			case 1:
				return Model.MODEL_CHOICE;
			case 2:
				return Model.MODEL_SEQUENCE;
			case 3:
				return Model.MODEL_MIXED;
			default:
				return Model.MODEL_UNKNOWN; // catch-all
		}
	}
}
