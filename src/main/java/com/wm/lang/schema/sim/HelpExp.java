/*
 * Implements the help command: with no argument it prints the general list of commands, otherwise
 * it looks up the lowercased second token through the simulator and prints that command's own
 * help, or a not-supported message.
 */
package com.wm.lang.schema.sim;

public class HelpExp extends Expression
{
	static final String HELP_STRING =
		"help [command-name]\n\n" +

		"command-name may be one of:\n\n" +

		"\thelp\n" +
		"\tload\n" +
		"\tprint\n" +
		"\tvalidate\n" +
		"\trun\n" +
		"\ttype\n" +
		"\tcreate\n" +
		"\tdelete\n" +
		"\tset\n" +
		"\tshutdown\n";
	
	static final String SHUTDOWN_HELP_STRING =
		"Shuts down the simulator\n";
	
	static final String COMMAND_NOT_SUPPORTED = " - this command is not supported\n";

	public HelpExp(Simulator simulator)
	{
		super(simulator);

		_help = HELP_STRING;
	}

	public void interpret(String[] context)
	{

		if (context.length == 1)
		{
			help();
			return;
		}
		
		String command = context[1].toLowerCase();
		
		Expression exp = _simulator.getExpression(command);

		if (exp != null)
		{
			 exp.help();
		}
		else
		{
			// The name is echoed exactly as typed, not lowercased.
			_simulator.write(new StringBuffer()
				.append(context[1]).append(COMMAND_NOT_SUPPORTED).toString());
		}
	}
}
