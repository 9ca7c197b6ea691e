package com.wm.lang.schema.sim;

/**
 * ResetExp, reset a pipeline variables to false
 *
 * Syntax is 
 * reset key
 *
 * 			key = name of a pipeline variable
 */
public class ResetExp extends Expression
{
	static final String 
		HELP_STRING = 
		 "Resets a pipline variable to false (if this variable does not exist, a new variable will be created\nSyntax is \nreset key\n\n\t key = name of a pipeline variable\n";
			
	public ResetExp ( Simulator simulator ) {
		
		super(simulator);
		_minimumTokens = 2;
		_help = HELP_STRING;
	}
	
	public void interpret ( String [] context ) {
		
		if ( context.length < _minimumTokens ) {
			usage();
			return;
		}
		
		// The key is overwritten if present and created if absent; the value is always Boolean
		// false.
		_simulator.putPipeLine(context[1],new Boolean(false));
	}
}
