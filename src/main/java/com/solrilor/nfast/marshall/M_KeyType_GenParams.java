/*
 * Abstract base for generation-parameter variants, requiring both marshall overloads and printout
 * from every subclass.
 */
package com.solrilor.nfast.marshall;

public abstract class M_KeyType_GenParams implements Marshallable
{
    public abstract void marshall(MarshallContext ctx) throws MarshallTypeError;
    public abstract void marshall(MarshallContext ctx, int getAltCase) throws MarshallTypeError;
    
    public abstract void printout(PrintoutContext ctx);
}
