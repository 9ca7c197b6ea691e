/*
 * Certificate body variant holding one key hash, accepted under tag 3, which equals
 * M_CertType.SEECert. The field is written, read, printed and compared on its own. equals and
 * hashCode treat a null hash as a value of its own.
 */
package com.solrilor.nfast.marshall;

public class M_CertType_CertBody_SEECert extends M_CertType_CertBody
    implements Marshallable
{
    public M_KeyHash  hash;

    // -1 skips the tag check
    public void marshall(MarshallContext ctx) throws MarshallTypeError
        { this.marshall(ctx, -1); }
    /**
     * -1 skips the check; otherwise only 3 is accepted, so passing M_CertType.SigningKey (1)
     * throws before hash is written.
     */
    public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError
         {if (tag != -1) { if(tag != 3)
                throw new MarshallTypeError("In M_CertType_CertBody_SEECert "
                 + "tag not legal value: " + tag);}

        if (hash == null)
            throw new MarshallTypeError("Field hash of "
                + "M_CertType_CertBody_SEECert may not be null");
        hash.marshall(ctx) ;
    }

    public void printout(PrintoutContext ctx)
         { ctx.pushIndent(".hash");
           hash.printout(ctx);
           ctx.popIndent();
         }

     public boolean equals(Object o)
        { if (!(o instanceof M_CertType_CertBody_SEECert))  return false;
        M_CertType_CertBody_SEECert p = (M_CertType_CertBody_SEECert) o;

        if (hash == null)
            {  if (p.hash != null) return false; }
        else
            {  if (! hash.equals(p.hash)) return false; }
        return true;

    }


    public
      M_CertType_CertBody_SEECert()
        {
        }

    /**
     * With a single field, the result is just hash.hashCode(), or 0 when hash is null.
     */
    public int hashCode()
        { long total = 0;
        total = 31*total + (  (hash == null) ? 0 : hash.hashCode() );
        return (int)total;
        }


     /**
      * Reads the key hash directly without reading any tag, so the tag must be handled by whoever
      * chose this variant.
      */
     public
     M_CertType_CertBody_SEECert(UnmarshallContext ctx)
         throws UnmarshallNoDataLeft, MarshallTypeError
         {
           hash = new M_KeyHash(ctx);
         }

}
