package com.solrilor.nfast.marshall;

/**
 * Each implementation writes its fields in a fixed order that its unmarshalling constructor must
 * read in the same order.
 */
public interface Marshallable
{
    public void marshall ( MarshallContext ctx ) throws MarshallTypeError;
        /* Stores the value in the marshalling context. */

    public void printout ( PrintoutContext ctx );
        /* Prints the value out to the printout context. */

}
