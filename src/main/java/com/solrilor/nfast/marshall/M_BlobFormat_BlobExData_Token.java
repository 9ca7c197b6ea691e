/*
 * Holds two hash values, hkm then hkt, and writes, prints, compares and reads them in that fixed
 * order. marshall writes each field through its own marshall call, and the UnmarshallContext
 * constructor reads them back in the same sequence, so the two orders must stay aligned or a round
 * trip would swap the fields. Equality and hashCode both treat a null field as a value of its own.
 */
package com.solrilor.nfast.marshall;

public class M_BlobFormat_BlobExData_Token extends M_BlobFormat_BlobExData
    implements Marshallable
{
    public M_KMHash     hkm;
    public M_TokenHash  hkt;

    // -1 skips the tag check
    public void marshall(MarshallContext ctx) throws MarshallTypeError
        { this.marshall(ctx, -1); }
    /**
     * Passing -1 turns off the tag check; any other tag must be 6, the value this variant answers
     * to, so for example marshall(ctx, 5) throws before anything is written.
     */
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
         {if (tag != -1) { if(tag != 6)
                throw new MarshallTypeError("In M_BlobFormat_BlobExData_Token "
                 + "tag not legal value: " + tag);}

        // Each field is checked just before it is written, so a null hkt throws after hkm has
        // already gone into ctx.
        if (hkm == null)
            throw new MarshallTypeError("Field hkm of "
                + "M_BlobFormat_BlobExData_Token may not be null");
        hkm.marshall(ctx) ;
        if (hkt == null)
            throw new MarshallTypeError("Field hkt of "
                + "M_BlobFormat_BlobExData_Token may not be null");
        hkt.marshall(ctx) ;
    }

    public void printout(PrintoutContext ctx)
         { ctx.pushIndent(".hkm");
           hkm.printout(ctx);
           ctx.popIndent();
         ctx.pushIndent(".hkt");
           hkt.printout(ctx);
           ctx.popIndent();
         }

     public boolean equals(Object o)
        { if (!(o instanceof M_BlobFormat_BlobExData_Token))  return false;
        M_BlobFormat_BlobExData_Token p = (M_BlobFormat_BlobExData_Token) o;

        if (hkm == null)
            {  if (p.hkm != null) return false; }
        else
            {  if (! hkm.equals(p.hkm)) return false; }
        if (hkt == null)
            {  if (p.hkt != null) return false; }
        else
            {  if (! hkt.equals(p.hkt)) return false; }
        return true;

    }


    public
      M_BlobFormat_BlobExData_Token()
        {
        }

    public int hashCode()
        { long total = 0;
        total = 31*total + (  (hkm == null) ? 0 : hkm.hashCode() );
        total = 31*total + (  (hkt == null) ? 0 : hkt.hashCode() );
        return (int)total;
        }


     public
     M_BlobFormat_BlobExData_Token(UnmarshallContext ctx)
         throws UnmarshallNoDataLeft, MarshallTypeError
         {
            hkm = new M_KMHash(ctx);
            hkt = new M_TokenHash(ctx);
         }

}
