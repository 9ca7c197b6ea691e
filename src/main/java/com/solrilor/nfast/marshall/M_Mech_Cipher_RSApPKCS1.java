/*
 * Carries an optional M_Bignum, m, through the marshalling layer. A null m is not rejected: it is
 * written with M_Bignum.marshallNull and printed with M_Bignum.printoutNull. The unmarshalling
 * constructor fills m from the context. Equality and hashing treat two null values as equal.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_Cipher_RSApPKCS1 extends M_Mech_Cipher implements Marshallable  {

    public M_Bignum m; /* opt? Yes */

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // Besides -1 from the untagged overload, the accepted tags are 2 and 57 through 61. The
        // check runs before any bytes are written.
        if (tag != -1 && tag!=2 && tag!=61 && tag!=57 && tag!=58 && tag!=59 && tag!=60) {
            throw new MarshallTypeError("In M_Mech_Cipher_RSApPKCS1 tag not legal value: "+tag);
        }
        // m is optional, so null goes through M_Bignum's own null encoding instead of raising
        // MarshallTypeError.
        if (m==null) {
            M_Bignum.marshallNull(c);
        } else {
            m.marshall(c);
        }
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".m");
        if (m==null) {
            M_Bignum.printoutNull(c);
        } else {
            m.printout(c);
        }
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_Cipher_RSApPKCS1)) return false;
        M_Mech_Cipher_RSApPKCS1 tmp = (M_Mech_Cipher_RSApPKCS1)obj;
        // Two instances whose m is null are equal; a null m against a non-null one is unequal.
        if (m==null) {
            if (tmp.m!=null) return false;
        } else
            if (!m.equals(tmp.m)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        ret = 31 * ret + (m==null ? 0 : m.hashCode());
        return (int)ret;
    }


    public M_Mech_Cipher_RSApPKCS1() { };

    public M_Mech_Cipher_RSApPKCS1(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        // The constructor always builds a new M_Bignum from the context, so m is never left null
        // here.
        m = new M_Bignum(uc);
    }
}
