/*
 * Common base for the per-action detail records, each of which marshalls itself with or without a
 * tag check and prints itself.
 */
package com.solrilor.nfast.marshall;

public abstract class M_Act_Details implements Marshallable
{
	abstract public void marshall( MarshallContext ctx ) throws MarshallTypeError;
	abstract public void marshall( MarshallContext ctx, int tag ) throws MarshallTypeError;
	abstract public void printout( PrintoutContext ctx );
}
