/*
 * Common base for the plain-text payload variants; the two-argument marshall takes the outer tag
 * so each variant can check that it matches.
 */
package com.solrilor.nfast.marshall;

public abstract class M_PlainTextType_Data implements Marshallable
{
    public abstract void marshall(MarshallContext mc) throws MarshallTypeError;
    public abstract void marshall(MarshallContext mc,int t) throws MarshallTypeError;

    public abstract void printout(PrintoutContext pc);

}
