/*
 * Abstract base for format-specific payloads, with a marshall overload that takes the tag so a
 * subclass can reject a tag other than its own.
 */
package com.solrilor.nfast.marshall;

public abstract class M_ProgSigDatFormat_Data implements Marshallable
{
    public abstract void marshall(MarshallContext mc) throws MarshallTypeError;
    public abstract void marshall(MarshallContext mc,int t) throws MarshallTypeError;

    public abstract void printout(PrintoutContext pc);

}
