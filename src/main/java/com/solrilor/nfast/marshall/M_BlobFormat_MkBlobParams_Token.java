/*
 * Variant holding one key ID, idkt, accepted under tag 6, the same tag value the BlobExData Token
 * variant checks for. marshall writes idkt and the unmarshalling constructor reads it back through
 * M_KeyID. equals and hashCode treat a null idkt as a value of its own.
 */
package com.solrilor.nfast.marshall;

public class M_BlobFormat_MkBlobParams_Token extends M_BlobFormat_MkBlobParams
    implements Marshallable
{
    public M_KeyID  idkt;

    // -1 skips the tag check
    public void marshall(MarshallContext ctx) throws MarshallTypeError
        { this.marshall(ctx, -1); }
    /**
     * -1 skips the check; any other tag must be 6, so passing the Direct variant's 7 here throws
     * before idkt is written.
     */
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
         {if (tag != -1) { if(tag != 6)
                throw new MarshallTypeError("In M_BlobFormat_MkBlobParams_Token "
                 + "tag not legal value: " + tag);}

        if (idkt == null)
            throw new MarshallTypeError("Field idkt of "
                + "M_BlobFormat_MkBlobParams_Token may not be null");
        idkt.marshall(ctx) ;
    }

    public void printout(PrintoutContext ctx)
         { ctx.pushIndent(".idkt");
           idkt.printout(ctx);
           ctx.popIndent();
         }

     public boolean equals(Object o)
        { if (!(o instanceof M_BlobFormat_MkBlobParams_Token))  return false;
        M_BlobFormat_MkBlobParams_Token p = (M_BlobFormat_MkBlobParams_Token) o;

        if (idkt == null)
            {  if (p.idkt != null) return false; }
        else
            {  if (! idkt.equals(p.idkt)) return false; }
        return true;

    }


    public
      M_BlobFormat_MkBlobParams_Token()
        {
        }

    public int hashCode()
        { long total = 0;
        total = 31*total + (  (idkt == null) ? 0 : idkt.hashCode() );
        return (int)total;
        }


     /**
      * Reads only the key ID and no tag, so the caller must already know this variant is the one
      * in the stream.
      */
     public
     M_BlobFormat_MkBlobParams_Token(UnmarshallContext ctx)
         throws UnmarshallNoDataLeft, MarshallTypeError
         {
           idkt = new M_KeyID(ctx);
         }

}
