package com.wm.lang.schema.gen;

import com.wm.util.Name;

/**
 * Translates one kind of DTD definition into schema components.
 */
abstract class Expression {
	/**
	 * The attribute name that declares a namespace, created once and shared.
	 */
	static final Name KEY_XMLNS = Name.create("xmlns");

	/**
	 * One expression per definition kind, at the index that DTDCompiler.getDefinitionType gives:
	 * content particle set, element, attribute, namespace attribute, content particle name,
	 * unknown.
	 */
	static Expression[] createExpressions() {
		// The order must match the indexes getDefinitionType returns, or a definition is
		// translated by the wrong expression.
		return new Expression[] {
			new ContentParticleSetExp(),
			new ElementDefExp(),
			new AttributeDefExp(),
			new NSAttributeDefExp(),
			new ContentParticleNameExp(),
			new UnknownExp(),
		};
	}

	/** Records the namespace declarations that the definition makes; most make none. */
	void collectNSDecls(Object definition, CompilerWorkspace workspace) {
	}

	abstract void translate(Object definition, CompilerWorkspace workspace);
}
