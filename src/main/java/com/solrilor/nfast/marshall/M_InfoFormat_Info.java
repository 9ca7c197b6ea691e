/*
 * Abstract base for info payloads. Each subclass supplies a marshall that takes the format tag, so
 * it can check the tag, alongside one that takes no tag.
 */
package com.solrilor.nfast.marshall;

public abstract class M_InfoFormat_Info implements Marshallable {
    public abstract void printout(PrintoutContext c);
    public abstract void marshall(MarshallContext c, int tag)
        throws MarshallTypeError;
    public abstract void marshall(MarshallContext c)
        throws MarshallTypeError;
}
