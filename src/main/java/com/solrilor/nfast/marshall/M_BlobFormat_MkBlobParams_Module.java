/*
 * Variant holding one value, hkm of type M_KMHash, accepted under tag 5. Its write, read, print,
 * equality and hash all go through that one field. equals and hashCode treat a null hkm as a value
 * of its own.
 */
package com.solrilor.nfast.marshall;

public class M_BlobFormat_MkBlobParams_Module extends M_BlobFormat_MkBlobParams
    implements Marshallable
{
    public M_KMHash  hkm;

    // -1 skips the tag check
    public void marshall(MarshallContext ctx) throws MarshallTypeError
        { this.marshall(ctx, -1); }
    /**
     * -1 skips the check; any tag other than 5 throws before hkm is looked at, and a null hkm
     * throws after that.
     */
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
         {if (tag != -1) { if(tag != 5)
                throw new MarshallTypeError("In M_BlobFormat_MkBlobParams_Module "
                 + "tag not legal value: " + tag);}

        if (hkm == null)
            throw new MarshallTypeError("Field hkm of "
                + "M_BlobFormat_MkBlobParams_Module may not be null");
        hkm.marshall(ctx) ;
    }

    public void printout(PrintoutContext ctx)
         { ctx.pushIndent(".hkm");
           hkm.printout(ctx);
           ctx.popIndent();
         }

     public boolean equals(Object o)
        { if (!(o instanceof M_BlobFormat_MkBlobParams_Module))  return false;
        M_BlobFormat_MkBlobParams_Module p = (M_BlobFormat_MkBlobParams_Module) o;

        if (hkm == null)
            {  if (p.hkm != null) return false; }
        else
            {  if (! hkm.equals(p.hkm)) return false; }
        return true;

    }


    public
      M_BlobFormat_MkBlobParams_Module()
        {
        }

    public int hashCode()
        { long total = 0;
        total = 31*total + (  (hkm == null) ? 0 : hkm.hashCode() );
        return (int)total;
        }


     /**
      * Reads hkm straight from ctx without reading any tag, so the tag has already been consumed
      * or decided before this constructor runs.
      */
     public
     M_BlobFormat_MkBlobParams_Module(UnmarshallContext ctx)
         throws UnmarshallNoDataLeft, MarshallTypeError
         {
           hkm = new M_KMHash(ctx);
         }

}
