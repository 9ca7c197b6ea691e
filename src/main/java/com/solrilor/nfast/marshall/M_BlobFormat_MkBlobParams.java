/*
 * Abstract base for tagged variants, each subclass checking its own tag, then writing and printing
 * its fields.
 */
package com.solrilor.nfast.marshall;

public abstract class M_BlobFormat_MkBlobParams implements Marshallable
{
    public abstract void marshall(MarshallContext ctx) throws MarshallTypeError;
    public abstract void marshall(MarshallContext ctx, int tag) throws MarshallTypeError;
    public abstract void printout(PrintoutContext ctx);
    }
