/*
 * Common base for the use-limit detail variants; the tagged marshall lets M_UseLimit pass its type
 * in for checking.
 */
package com.solrilor.nfast.marshall;

public abstract class M_UseLim_Details implements Marshallable
{
    public abstract void marshall (MarshallContext ctx) throws MarshallTypeError;
    public abstract void marshall (MarshallContext ctx, int tag) throws MarshallTypeError;
    public abstract void printout (PrintoutContext p);
}
