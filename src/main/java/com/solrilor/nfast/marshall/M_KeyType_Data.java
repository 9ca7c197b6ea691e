/*
 * Common base for key-type-specific payloads, which marshall with or without a tag check and print
 * their fields.
 */
package com.solrilor.nfast.marshall;

public abstract class M_KeyType_Data implements Marshallable
{
	public abstract void marshall(MarshallContext ctx, int tag) throws MarshallTypeError;
	public abstract void marshall(MarshallContext ctx) throws MarshallTypeError;
	public abstract void printout(PrintoutContext ctx);
}
