/*
 * Fixed eight-byte block written as raw bytes with no length prefix. Reading takes exactly eight
 * bytes and then skips the padding for that length.
 */
package com.solrilor.nfast.marshall;

public class M_Block64 implements Marshallable
{
    public  byte[] value;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
        {
            // The wire form carries no count, so any other length is refused rather than written;
            // for example, a 7-byte array throws here.
            if (this.value.length != 8) throw new MarshallTypeError
        ("Wrong length of byte array (expected 8, got " +
        this.value.length + ")");

            ctx.addBytes( this.value );
        }


    public void printout(PrintoutContext ctx)
        {
        ctx.print("= "); ctx.print(value); }

    public boolean equals(Object o)
        { if (! (o instanceof M_Block64)) return false;
        M_Block64 p = (M_Block64) o;
         if (this.value.length != p.value.length)
             return false;
        for (int i=0; i< this.value.length; i++)
           {if (this.value[i] != p.value[i])
                return false ;
           }
        return true;
        }


    public int hashCode()
    {  long total = 0;
       if (value == null) return 0;
       // Bytes fold in as signed values: {1, 2} gives 31*1 + 2 = 33, and a byte of 0xFF adds -1.
       for (int i = 0; i < value.length; i++)
           total =  total * 31  + value[i];
       return (int)total;
    }

    public M_Block64() {}

    public M_Block64(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        this.value = ctx.pullBytes(8);
        ctx.skipPad(8);
    }
}
