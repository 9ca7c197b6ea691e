package com.wm.lang.schema.sim;

/**
 * TypeExp, echo a string into console
 *
 * Syntax is 
 * type message
 *
 * 			message = message to be typed
 */
public class TypeExp extends Expression
{
	static final String 
		HELP_STRING = 
		 "Types a message\n\nSyntax is \ntype message\n\n\tmessage = message to be typed\n";
		
	public TypeExp ( Simulator simulator ) {
		
		super(simulator);
		_help = HELP_STRING;
		_minimumTokens = 2;
	}
	
	public void interpret ( String [] context ) {
		
		if ( context.length < _minimumTokens ) {
			usage();
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		
		// Tokens are rejoined with single spaces, so repeated spaces in the message collapse to
		// one.
		for ( int i = 1; i < context.length; i++ )
			sb.append(context[i]+' ');

		_simulator.writeln(sb.toString());
	}
}
