/*
 * Abstract base for the extra data of a channel type; subclasses supply tag-checked and untagged
 * marshalling plus printing.
 */
package com.solrilor.nfast.marshall;

abstract public class M_ChannelType_ExtraCCOI implements Marshallable {
    abstract public void marshall(MarshallContext ctx,int typetag) throws MarshallTypeError;

    abstract public void marshall(MarshallContext ctx) throws MarshallTypeError;

    abstract public void printout(PrintoutContext ctx);
}
