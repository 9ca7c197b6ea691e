/*
 * Abstract base for certificate body variants, each subclass writing and printing its fields under
 * its own tag.
 */
package com.solrilor.nfast.marshall;

public abstract class M_CertType_CertBody implements Marshallable
{
    public abstract void marshall(MarshallContext ctx) throws MarshallTypeError;
    public abstract void marshall(MarshallContext ctx, int tag) throws MarshallTypeError;
    public abstract void printout(PrintoutContext ctx);
    }
