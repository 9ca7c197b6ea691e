/*
 * An expression whose translate does nothing, so definitions routed to it leave the workspace
 * unchanged.
 */
package com.wm.lang.schema.gen;

class EnumerationExp extends Expression {
	void translate(Object definition, CompilerWorkspace workspace) {}
}
