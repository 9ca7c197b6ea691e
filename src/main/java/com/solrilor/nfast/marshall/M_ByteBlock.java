/*
 * Variable-length byte string written as a word count, then the bytes, then padding up to a
 * four-byte boundary. The unmarshalling constructor reads the count and the bytes and skips the
 * same padding. equals compares contents with Arrays.equals, so two blocks whose values are both
 * null count as equal.
 */
package com.solrilor.nfast.marshall;

public class M_ByteBlock implements Marshallable
{
    public  byte[] value;

    public boolean equals(Object o)
        {  if (o instanceof M_ByteBlock)
            {M_ByteBlock x = (M_ByteBlock) o;
            return java.util.Arrays.equals(this.value, x.value); }
        return false;
        }

    public int hashCode()
    {  if (value == null) return 0;
       int total = 0;
       for (int i = 0; i < value.length; i++)
           total =  31 * total + (int)(value[i]);
       return total;
    }


    public void marshall(MarshallContext ctx) throws MarshallTypeError
        {  if (this.value == null) throw new MarshallTypeError("ByteBlock value not set");
            int n= this.value.length;
            // Marshall as a counted byte string, padded to a word boundary

            ctx.stuffWord(n);
            ctx.addBytes( this.value );
            // n & 3 is the remainder mod 4: 5 bytes give 1, so pad(3) brings the total to 8, while
            // a multiple of 4 adds no padding.
            if (((n)&3) != 0)
                ctx.pad(4-((n)&3));
        }

    public static void marshallNull(MarshallContext ctx) throws MarshallTypeError
            { throw new NullPointerException();
            }


    public void printout(PrintoutContext ctx)
        {
        ctx.print(value); }

public static void printoutNull(PrintoutContext ctx)
            {throw new NullPointerException(); }

    public M_ByteBlock() {}

    public M_ByteBlock(byte[] value) { this.value = value; }


    public M_ByteBlock(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft
    {
        // The count word is narrowed to int before it sizes the read, and skipPad then consumes
        // the same padding that marshall adds.
        int n = (int)(ctx.pullWord());
        this.value = ctx.pullBytes(n);
        ctx.skipPad(n);
    }
}
