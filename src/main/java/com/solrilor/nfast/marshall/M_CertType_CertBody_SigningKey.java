/*
 * Certificate body variant holding one key ID, key, accepted under tag 1, which equals
 * M_CertType.SigningKey. marshall writes key through M_KeyID, and the unmarshalling constructor
 * reads it back the same way. equals and hashCode treat a null key as a value of its own.
 */
package com.solrilor.nfast.marshall;

public class M_CertType_CertBody_SigningKey extends M_CertType_CertBody
    implements Marshallable
{
    public M_KeyID  key;

    // -1 skips the tag check
    public void marshall(MarshallContext ctx) throws MarshallTypeError
        { this.marshall(ctx, -1); }
    /**
     * -1 skips the check; any tag other than 1 throws, so passing M_CertType.SEECert (3) fails
     * before key is written.
     */
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
         {if (tag != -1) { if(tag != 1)
                throw new MarshallTypeError("In M_CertType_CertBody_SigningKey "
                 + "tag not legal value: " + tag);}

        if (key == null)
            throw new MarshallTypeError("Field key of "
                + "M_CertType_CertBody_SigningKey may not be null");
        key.marshall(ctx) ;
    }

    public void printout(PrintoutContext ctx)
         { ctx.pushIndent(".key");
           key.printout(ctx);
           ctx.popIndent();
         }

     public boolean equals(Object o)
        { if (!(o instanceof M_CertType_CertBody_SigningKey))  return false;
        M_CertType_CertBody_SigningKey p = (M_CertType_CertBody_SigningKey) o;

        if (key == null)
            {  if (p.key != null) return false; }
        else
            {  if (! key.equals(p.key)) return false; }
        return true;

    }


    public
      M_CertType_CertBody_SigningKey()
        {
        }

    /**
     * With a single field, the result is just key.hashCode(), or 0 when key is null.
     */
    public int hashCode()
        { long total = 0;
        total = 31*total + (  (key == null) ? 0 : key.hashCode() );
        return (int)total;
        }


     /**
      * Reads only the M_KeyID and no tag, so the tag must already be consumed or known before this
      * constructor runs.
      */
     public
     M_CertType_CertBody_SigningKey(UnmarshallContext ctx)
         throws UnmarshallNoDataLeft, MarshallTypeError
         {
           key = new M_KeyID(ctx);
         }

}
