/*
 * Marker for a value with no wire form: the marshall methods and the unmarshalling constructor all
 * throw MarshallTypeError, and only printing an instance works.
 */
package com.solrilor.nfast.marshall;

public class M_Unsupported implements Marshallable
{
    public void marshall (MarshallContext ctx) throws MarshallTypeError
    {
        throw new MarshallTypeError("You can't marshall an 'unsupported'.");
    }
    
    public static void marshallNull (MarshallContext ctx) throws MarshallTypeError
    {
        throw new MarshallTypeError("You can't marshall an 'unsupported'.");
    }
    
    public void printout (PrintoutContext p)
    {
        // The leading space lets the word follow a label printed by pushIndent on the same line.
        p.println(" unsupported");
    }
    
    public static void printoutNull (PrintoutContext p)
    {
        throw new java.lang.NullPointerException();
    }

    public boolean equals(Object object)
    {
        // Check in case of comparison of different types of Marshallable
        if(!(object instanceof M_Unsupported))
        {
            return false;
        }

        return true;
    }

    public M_Unsupported()
    {
        /* Nothing to initialise. */
    }
        
    public M_Unsupported(UnmarshallContext ctx) throws MarshallTypeError
    {
        throw new MarshallTypeError("You can't unmarshall an 'unsupported'.");
    }
}
