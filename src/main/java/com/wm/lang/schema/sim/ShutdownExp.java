/*
 * Handles the shutdown command: it announces the shutdown and sets the simulator's flag, which
 * stops the console loop and script reading before their next line.
 */
package com.wm.lang.schema.sim;

/**
 * ShutdownExp, shutdown this simulator
 *
 * Syntax is 
 * shutdown 
 */
public class ShutdownExp extends Expression
{
	static final String 
		HELP_STRING = 
		 "Shuts down the simulator\n\nSyntax is\nshutdown\n";
		
	public ShutdownExp ( Simulator simulator ) {
		
		super(simulator);
		_help = HELP_STRING;
	}
	
	public void interpret ( String [] context ) {
		
		_simulator.write("Preparing for a shutdown\n");
		_simulator.setShutdown();
	}
}
