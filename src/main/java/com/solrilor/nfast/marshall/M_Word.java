/*
 * Range-checks the held value before writing it as one word, reads it from an UnmarshallContext,
 * and prints it in hex and decimal. The static null helpers throw NullPointerException.
 */
package com.solrilor.nfast.marshall;

/** An unsigned 32 bit word.  Java only has signed data types, so a
 * ‘long’ is used internally to store the value.
 */

public class M_Word implements Marshallable
{
    public long value;

    public boolean equals(Object other)
    {
        if( !(other instanceof M_Word) )
        {
            return false;
        }

        return  ((M_Word) other).value == value;
    }

    public int hashCode()
    {
        // Values above 0x7fffffff wrap when cast, so 0xffffffff hashes to -1; equal values still
        // hash alike.
        return (int) value;
    }

    public void marshall ( MarshallContext context ) throws MarshallTypeError
    {
        if( value < 0 )
        {
            throw new MarshallTypeError
                ("M_Words cannot be negative, got " + value);
        }

        // The accepted range is 0 to 0xffffffff, so 0x100000000 is rejected here.
        if( value > 0xffffffffL )
        {
            throw new MarshallTypeError
                ("M_Word value is too big (max 2^32 -1), got " + value);
        }

        context.stuffWord(value);
    }

    public static void marshallNull( MarshallContext context )
        throws MarshallTypeError
    {
        // Callers with null word fields end here, so a null word is never written.
        throw new java.lang.NullPointerException();
    }

    public void printout( PrintoutContext p )
    {
        // The value 10 prints as " 0x0000000a (10)".
        p.print(value);
        p.println(" (" + value + ")");
    }

    public static void printoutNull( PrintoutContext p )
    {
        throw new java.lang.NullPointerException();
    }

    public M_Word()
    {
        value = 0;
    }

    public M_Word( long value )
    {
        this.value = value;
    }

    public M_Word( UnmarshallContext ctx ) throws UnmarshallNoDataLeft
    {
        value = ctx.pullWord();
    }
}
