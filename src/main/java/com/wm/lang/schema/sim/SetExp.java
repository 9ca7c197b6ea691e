package com.wm.lang.schema.sim;

/**
 * SetExp, set a pipeline variables to true
 *
 * Syntax is 
 * set key
 *
 * 					key = name of a pipeline variable
 */
public class SetExp extends Expression
{
	static final String 
		HELP_STRING = 
		 "Sets a pipline variable to true (if this variable does not exist, a new variable will be created\nSyntax is \nset key\n\n\t key = name of a pipeline variable\n";
		
	public SetExp ( Simulator simulator ) {
		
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
		// true.
		_simulator.putPipeLine(context[1],new Boolean(true));
	}
}
