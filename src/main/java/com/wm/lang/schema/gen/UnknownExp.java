/*
 * An expression whose translate does nothing, used for definitions of unknown type.
 */
package com.wm.lang.schema.gen;

class UnknownExp extends Expression {
	void translate(Object definition, CompilerWorkspace workspace) {}
}
