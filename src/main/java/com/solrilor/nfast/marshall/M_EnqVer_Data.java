/*
 * Abstract base for the versioned enquiry-data records, each of which must marshall with or
 * without a tag and print itself.
 */
package com.solrilor.nfast.marshall;

public abstract class M_EnqVer_Data implements Marshallable {

public abstract void
marshall(MarshallContext ctx) throws MarshallTypeError;

public abstract void
marshall(MarshallContext ctx, int _tag) throws MarshallTypeError;


public abstract void
printout(PrintoutContext ctx);

}
