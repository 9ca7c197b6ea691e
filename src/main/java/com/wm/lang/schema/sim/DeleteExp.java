/*
 * Handles the simulator's delete command. interpret requires at least three tokens, lowercases the
 * object type and dispatches on record, values, node or schema. Only the schema branch acts; the
 * other three print "Not implemented", and an unknown type prints usage. Schema deletion takes the
 * name from the third token and first checks whether it names a simulator stack of schema names.
 */
package com.wm.lang.schema.sim;

import java.util.Stack;

public class DeleteExp extends Expression
{
	static final String HELP_STRING =
		"Deletes a record object from the Namespace | values object from " +
		"the PipeLine | node object from the PipeLine | schema from the Namespace\n\n" +

		"Syntax is\nDelete object-type name\n\n" +

		"object-type may be one of:\n\n" +

		"\trecord\n" +
		"\tvalues\n" +
		"\tnode\n" +
		"\tschema\n\n" +

		"name may be one of:\n\n" +

		"\tname = NSName (namespace) if object-type=record\n" +
        "\tname = Key (pipeline) if object-type=values\n" +
        "\tname = Key (pipeline) if object-type=node\n" +
        "\tname = NSName (namespace) if object-type=schema\n";

	public DeleteExp(Simulator simulator)
	{
		super(simulator);
        _help = HELP_STRING;
        // Verb, object type and name are all required, e.g. "delete schema a:b" is three tokens.
        _minimumTokens = 3;
	}

	public void interpret(String[] context)
	{
		if (context.length < _minimumTokens)
		{
			usage();
			return;
		}

		// Lowercasing lets "Schema" or "SCHEMA" match the lowercase modifier constants.
		String modifier = context[1].toLowerCase();

		if (modifier.equals(RECORD))
		{
			deleteRecord(context);
		}
		else if (modifier.equals(VALUES))
		{
			deleteValues(context);
		}
		else if (modifier.equals(NODE))
		{
			deleteNode(context);
		}
		else if (modifier.equals(SCHEMA))
		{
			deleteSchema(context);
		}
		else
		{
			usage();
		}

	}

	void deleteRecord(String[] context)
	{
		_simulator.writeln("Not implemented");
	}

	void deleteValues(String[] context)
	{
		_simulator.writeln("Not implemented");
	}

	void deleteNode(String[] context)
	{
		_simulator.writeln("Not implemented");
	}

	void deleteSchema(String[] context)
	{
		Stack stack;
		// If context[2] names a stack, each of its entries is removed from the namespace and then
		// the stack itself is dropped; otherwise context[2] is used directly as the namespace
		// name.
		stack = _simulator.getStack(context[2]);

		// a named stack holds several schema names; delete each of them
		if (stack != null)
		{
			// The entries are copied out before the loop; copyInto needs every stack element to be
			// a String, since the target is a String[].
			String[] keys = new String[stack.size()];
			stack.copyInto(keys);

			for (int i = 0; i < keys.length; i++)
			{
				_simulator.removeNamespaceObject(keys[i]);
				_simulator.writeln("Deleted - " + keys[i] + " successfully");
			}

			_simulator.removeStack(context[2]);
			return;
		}

        // The result of removeNamespaceObject is not checked, so the success line prints for any
        // name.
        _simulator.removeNamespaceObject(context[2]);
        _simulator.writeln("Deleted - " + context[2] + " successfully");
    }

}
