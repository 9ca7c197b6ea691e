package com.wm.lang.schema.sim;

import java.util.Hashtable;

/**
 * The simulator's commands by verb and alias.
 */
public class Expressions
{
	private final Hashtable _table = new Hashtable();

	/** Registers the expression under each name; a name already registered keeps its command. */
	public void put(String[] names, Expression expression) {
		for (int i = 0; i < names.length; i++) {
			if (!_table.containsKey(names[i]))
				_table.put(names[i], expression);
		}
	}

	public Expression getExpression(String name) {
		// Lookup lowercases the name but put stores names as given, so only names registered in
		// lowercase can be found.
		return name == null ? null : (Expression) _table.get(name.toLowerCase());
	}

	/** Runs the command whose verb is context[0]; false if the verb is unknown. */
	public boolean interpret(String[] context) {
		// context must have at least one entry; a null verb gives false.
		Expression expression = getExpression(context[0]);
		if (expression == null)
			return false;
		expression.interpret(context);
		return true;
	}
}
