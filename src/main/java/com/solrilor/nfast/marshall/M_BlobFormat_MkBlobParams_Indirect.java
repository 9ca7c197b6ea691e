/*
 * Variant carrying a key ID, idkr, and a mechanism word, mech, accepted under tag 8. marshall
 * writes idkr then mech as one word, and the unmarshalling constructor pulls them in the same
 * order, so changing either side alone would misread the stream. printout shows mech both by its
 * M_Mech name and as its raw number.
 */
package com.solrilor.nfast.marshall;

public class M_BlobFormat_MkBlobParams_Indirect extends M_BlobFormat_MkBlobParams
    implements Marshallable
{
    public M_KeyID
                idkr;
    public long mech;

    // -1 skips the tag check
    public void marshall(MarshallContext ctx) throws MarshallTypeError
        { this.marshall(ctx, -1); }
    /**
     * -1 means no tag check; any other tag must equal 8 or the call throws before idkr is checked.
     */
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
         {if (tag != -1) { if(tag != 8)
                throw new MarshallTypeError("In M_BlobFormat_MkBlobParams_Indirect "
                 + "tag not legal value: " + tag);}

        if (idkr == null)
            throw new MarshallTypeError("Field idkr of "
                + "M_BlobFormat_MkBlobParams_Indirect may not be null");
        idkr.marshall(ctx) ;
        // mech goes out as a single word straight after idkr's encoding, matching the pullWord
        // that follows the M_KeyID read in the constructor.
        ctx.stuffWord(mech);
    }

    public void printout(PrintoutContext ctx)
         { ctx.pushIndent(".idkr");
           idkr.printout(ctx);
           ctx.popIndent();
         ctx.println(".mech= " + M_Mech.toString(mech) + " " + mech);
          }

     public boolean equals(Object o)
        { if (!(o instanceof M_BlobFormat_MkBlobParams_Indirect))  return false;
        M_BlobFormat_MkBlobParams_Indirect p = (M_BlobFormat_MkBlobParams_Indirect) o;

        if (idkr == null)
            {  if (p.idkr != null) return false; }
        else
            {  if (! idkr.equals(p.idkr)) return false; }
         if (mech != p.mech)
            return false;
        return true;

    }


    public
      M_BlobFormat_MkBlobParams_Indirect()
        {
        }

    public int hashCode()
        { long total = 0;
        total = 31*total + (  (idkr == null) ? 0 : idkr.hashCode() );
        // Example: with idkr null and mech 5, total goes 31*0 + 0 = 0, then 31*0 + 5 = 5; the cast
        // keeps only the low 32 bits.
        total = 31*total + mech;
        return (int)total;
        }


     public
     M_BlobFormat_MkBlobParams_Indirect(UnmarshallContext ctx)
         throws UnmarshallNoDataLeft, MarshallTypeError
         {
           idkr = new M_KeyID(ctx);
         mech = ctx.pullWord();
         }

}
