package com.wm.lang.schema.sim;

/**
 * RunExp, run a sub script
 *
 * Syntax is
 * run filename
 *
 * 					filename is a valid filename that contains a sequence of Simulator commands
 *
 */
public class RunExp extends Expression
{
	static final String 
		HELP_STRING = 
		 "Runs a script file\n\nSyntax is\nrun filename\n\nfilename is a valid filename that contains a sequence of Simulator commands\n";
			
	public RunExp ( Simulator simulator ) {
		
		super(simulator);
		_help = HELP_STRING;
		_minimumTokens = 2;
	}
	
	public void interpret ( String [] context ) {

		if ( context.length < _minimumTokens ) {
			usage();
			return;
		}

		String[] scriptArgs = null;

		// Tokens after the file name become %1..%9 arguments for the script, so "run a.txt x y"
		// passes {x, y}; with no extra tokens the array stays null and no substitution happens.
		if ( context.length > _minimumTokens ) {

			scriptArgs = new String[context.length - 2];
			System.arraycopy(context,2,scriptArgs,0,scriptArgs.length);
		}

		_simulator.run(context[1], scriptArgs);
	}
}
