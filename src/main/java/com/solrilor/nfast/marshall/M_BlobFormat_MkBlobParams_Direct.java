/*
 * Variant holding a single key ID, idki, accepted under tag 7. It writes idki with its own
 * marshall and reads it back through the M_KeyID unmarshalling constructor. In equals and
 * hashCode, a null idki matches only another null one.
 */
package com.solrilor.nfast.marshall;

public class M_BlobFormat_MkBlobParams_Direct extends M_BlobFormat_MkBlobParams
    implements Marshallable
{
    public M_KeyID  idki;

    // -1 skips the tag check
    public void marshall(MarshallContext ctx) throws MarshallTypeError
        { this.marshall(ctx, -1); }
    /**
     * Tag -1 skips the check; any value other than 7 throws, so a caller passing the tag of
     * another variant fails before anything is written.
     */
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
         {if (tag != -1) { if(tag != 7)
                throw new MarshallTypeError("In M_BlobFormat_MkBlobParams_Direct "
                 + "tag not legal value: " + tag);}

        if (idki == null)
            throw new MarshallTypeError("Field idki of "
                + "M_BlobFormat_MkBlobParams_Direct may not be null");
        idki.marshall(ctx) ;
    }

    public void printout(PrintoutContext ctx)
         { ctx.pushIndent(".idki");
           idki.printout(ctx);
           ctx.popIndent();
         }

     public boolean equals(Object o)
        { if (!(o instanceof M_BlobFormat_MkBlobParams_Direct))  return false;
        M_BlobFormat_MkBlobParams_Direct p = (M_BlobFormat_MkBlobParams_Direct) o;

        if (idki == null)
            {  if (p.idki != null) return false; }
        else
            {  if (! idki.equals(p.idki)) return false; }
        return true;

    }


    public
      M_BlobFormat_MkBlobParams_Direct()
        {
        }

    /**
     * With one field and total starting at zero, the hash is just idki's hash, or 0 when idki is
     * null.
     */
    public int hashCode()
        { long total = 0;
        total = 31*total + (  (idki == null) ? 0 : idki.hashCode() );
        return (int)total;
        }


     public
     M_BlobFormat_MkBlobParams_Direct(UnmarshallContext ctx)
         throws UnmarshallNoDataLeft, MarshallTypeError
         {
           idki = new M_KeyID(ctx);
         }

}
