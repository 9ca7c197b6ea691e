/*
 * Abstract base for simulator commands; each subclass sets _help, may set _minimumTokens, and
 * implements interpret on the tokenized command line, whose first token is the verb.
 * createExpressions builds one instance of each command and registers it in Expressions under its
 * verb and aliases. usage prints a syntax-error banner followed by the command's own help text.
 * appendReport and appendKey render an IData document as indented text, and qualify resolves a
 * file name against the simulator's home directory.
 */
package com.wm.lang.schema.sim;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.File;

public abstract class Expression
{

	//Instance Data
	Simulator _simulator;
	String _help;
	/**
	 * Token count including the verb; it stays zero unless the subclass sets it, and subclasses
	 * compare context.length against it themselves.
	 */
	int _minimumTokens;

	//error message
	static final String INCORRECT_SYNTAX =
		"Syntax of this command is incorrect\ncorrect usage is - \n\n";

	//command verbs buffer
	static final String HELP = "help";
	static final String LOAD = "load";
	static final String PRINT = "print";
	static final String VALIDATE = "validate";
	static final String SHUTDOWN = "shutdown";
	static final String RUN = "run";
	static final String TYPE = "type";
	static final String DELETE = "delete";
	static final String CREATE = "create";
	static final String SET = "set";
    static final String RESET = "reset";
	static final String IF = "if";

	static final String HELP_ALIAS_1 = "h";
	static final String HELP_ALIAS_2 = "?";

	static final String LOAD_ALIAS_1 = "l";

	static final String PRINT_ALIAS_1 = "p";

	static final String VALIDATE_ALIAS_1 = "v";

	static final String SHUTDOWN_ALIAS_1 = "q";
	/**
	 * "s" is also SET_ALIAS, so both shutdown and set are registered under it; which command "s"
	 * reaches depends on how Expressions.put treats a repeated key.
	 */
	static final String SHUTDOWN_ALIAS_2 = "s";
	static final String SHUTDOWN_ALIAS_3 = "quit";
	static final String SHUTDOWN_ALIAS_4 = "exit";

	static final String RUN_ALIAS_1 = "r";
	static final String RUN_ALIAS_2 = "execute";

	static final String TYPE_ALIAS_1 = "t";
	static final String TYPE_ALIAS_2 = "echo";

	static final String DELETE_ALIAS_1 = "d";

	static final String CREATE_ALIAS = "c";

	static final String SET_ALIAS = "s";

	//command modifiers buffer
	static final String RECORD = "record";
	static final String VALUES = "values";
	static final String NODE = "node";
	static final String SCHEMA = "schema";

	static final String PIPELINE = "pipeline";
	static final String REGISTRY = "registry";
	static final String HISTORY = "history";
	static final String RESULT = "result";
	static final String SCRIPT = "script";

	//Constructor
	Expression(Simulator simulator)
	{
		_simulator = simulator;
	}

	public abstract void interpret(String[] context);

	public void help()
	{
		_simulator.write(_help);
	}

	public void usage()
	{
		_simulator.write(INCORRECT_SYNTAX);
		help();
	}

	/**
	 * Each command's verb and aliases go to Expressions.put as one array, paired with a single
	 * instance that serves every one of those names.
	 */
	public static Expressions createExpressions(Simulator simulator)
	{
		Expressions expressions = new Expressions();

		String[] elements;

		//help
		elements = new String[3];

		elements[0] = HELP;
		elements[1] = HELP_ALIAS_1;
		elements[2] = HELP_ALIAS_2;

		expressions.put(elements, new HelpExp(simulator));

		//load
		elements = new String[2];

		elements[0] = LOAD;
		elements[1] = LOAD_ALIAS_1;

		expressions.put(elements, new LoadExp(simulator));

		//print
		elements = new String[2];

		elements[0] = PRINT;
		elements[1] = PRINT_ALIAS_1;

		expressions.put(elements, new PrintExp(simulator));

		//Validate
		elements = new String[2];

		elements[0] = VALIDATE;
		elements[1] = VALIDATE_ALIAS_1;

		expressions.put(elements, new ValidateExp(simulator));

		//shutdown
		elements = new String[5];

		elements[0] = SHUTDOWN;
		elements[1] = SHUTDOWN_ALIAS_1;
		elements[2] = SHUTDOWN_ALIAS_2;
		elements[3] = SHUTDOWN_ALIAS_3;
		elements[4] = SHUTDOWN_ALIAS_4;

		expressions.put(elements, new ShutdownExp(simulator));

		//run
		elements = new String[3];

		elements[0] = RUN;
		elements[1] = RUN_ALIAS_1;
		elements[2] = RUN_ALIAS_2;

		expressions.put(elements, new RunExp(simulator));

		//type
		elements = new String[3];

		elements[0] = TYPE;
		elements[1] = TYPE_ALIAS_1;
		elements[2] = TYPE_ALIAS_2;

		expressions.put(elements, new TypeExp(simulator));

		//delete
		elements = new String[2];

		elements[0] = DELETE;
		elements[1] = DELETE_ALIAS_1;

		expressions.put(elements, new DeleteExp(simulator));

		//create
		elements = new String[2];

		elements[0] = CREATE;
		elements[1] = CREATE_ALIAS;

		expressions.put(elements, new CreateExp(simulator));

		//set
		elements = new String[2];

		elements[0] = SET;
		elements[1] = SET_ALIAS;

		expressions.put(elements, new SetExp(simulator));

		//reset
		elements = new String[1];
		elements[0] = RESET;
		expressions.put(elements, new ResetExp(simulator));

		//if
		elements = new String[1];
		elements[0] = IF;
		expressions.put(elements, new IfExp(simulator));

		return expressions;
	}

	/**
	 * Walks the cursor in document order and writes one line per entry at the given indent. Nested
	 * IData and each element of an IData[] recurse two spaces deeper, a String[] prints inline,
	 * other arrays report only their size, and other values show toString plus their class.
	 * Example: key "a" holding an IData with "b" = "x" at indent 0 gives "a = " on one line and "
	 * b = x" on the next.
	 */
	void appendReport(StringBuffer sb, int indent, IData document)
	{
		IDataCursor c = document.getCursor();

		String key;
		Object value;

		while(c.next())
		{
			key = c.getKey();
			value = c.getValue();

			if(value == null)
			{
				appendKey(sb, indent,
					new StringBuffer().append(key).append(" = null\n").
						toString());

				continue;
			}

			// IData[] and String[] are both Object[], so their checks must come before the generic
			// array branch or they would only report a size.
			if(value instanceof Object[])
			{
				if(value instanceof IData[])
				{
					IData[] list = (IData[])value;

					for(int i = 0; i < list.length; i++)
					{
						appendKey(sb, indent,
                        	new StringBuffer().append(key).
                        	append('[').append(i).append(']').
                            append('\n').toString());

						// The element's header line is "key[i]", and its contents follow at
						// indent+2.
						appendReport(sb, indent+2, list[i]);
					}

					continue;
				}

				if(value instanceof String[])
				{
					String[] list = (String[])value;

					appendKey(sb, indent, new StringBuffer().
                    	append(key).append(" = {").toString());

					for(int i = 0; i < list.length; i++)
					{
						sb.append(list[i]);

						// The separator is skipped after the last element, so {"x","y"} prints as
						// "{x, y}".
						if(i + 1 < list.length)
							sb.append(", ");
					}

					sb.append("}\n");

					continue;
				}

				Object[] list = (Object[])value;

				appendKey(sb, indent,
                	new StringBuffer().append(key).
                    	append(" = *object[], size=").append(list.length).
                        	append('\n').toString());
				continue;
			}

			if(value instanceof IData)
			{
				appendKey(sb, indent,
                	new StringBuffer().append(key).append(" = \n").toString());

				appendReport(sb, indent + 2, (IData)value);
				continue;
			}

			if(value instanceof String)
			{
				String string = (String)value;

				appendKey(sb, indent,new StringBuffer().
                    append(key).append(" = ").append(string).
                        	append("\n").toString());

				continue;
			}

			appendKey(sb, indent,
            	new StringBuffer().append(key).append(" = ").
                    	append(value.toString()).append(" (").
                        	append(value.getClass()).append(")\n").
                            	toString());
		}
	}

    /**
     * Writes indent spaces and then the key text; callers put the newline inside the key string.
     * An indent of 0 adds no padding, and a negative indent throws NegativeArraySizeException.
     */
    void appendKey(StringBuffer sb, int indent, String key)
    {
        char[] pad = new char[indent];

        for(int i = 0; i < pad.length; i++)
            pad[i] = ' ';

        sb.append(pad);
        sb.append(key);
    }

	/**
	 * Returns the absolute path when the file exists under the home directory; otherwise the name
	 * is returned unchanged.
	 */
	String qualify(String filename)
	{
	    File f = new File(_simulator.getHomeDirectory(), filename);

    	if(f.exists())
        	return f.getAbsolutePath();

	    return filename;
	}
}
