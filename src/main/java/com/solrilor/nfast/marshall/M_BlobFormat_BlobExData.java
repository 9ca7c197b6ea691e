/*
 * Abstract base for a blob's format-specific extra data; its tagged marshall lets each subclass
 * check which format it belongs to.
 */
package com.solrilor.nfast.marshall;

public abstract class M_BlobFormat_BlobExData implements Marshallable {
    public abstract void marshall(MarshallContext ctxt) throws MarshallTypeError;
    public abstract void marshall(MarshallContext ctxt, int tag) throws MarshallTypeError;
    public abstract void printout(PrintoutContext ctxt);
}
