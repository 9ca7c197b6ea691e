/*
 * Holds an optional M_Bignum, m, and moves it through the marshalling layer. A null m is written
 * with M_Bignum.marshallNull and printed with M_Bignum.printoutNull rather than rejected. The
 * unmarshalling constructor reads m from the context. Equality and hashing compare m by value and
 * count null as a value.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_Cipher_RSApSETOAEP extends M_Mech_Cipher implements Marshallable  {

    public M_Bignum m; /* opt? Yes */

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // Only tag 36 is accepted, besides -1 from the untagged overload; anything else throws
        // before writing.
        if (tag != -1 && tag!=36) {
            throw new MarshallTypeError("In M_Mech_Cipher_RSApSETOAEP tag not legal value: "+tag);
        }
        // Since m is optional, a null m uses M_Bignum's null encoding rather than failing.
        if (m==null) {
            M_Bignum.marshallNull(c);
        } else {
            m.marshall(c);
        }
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".m");
        // Printing mirrors marshall: a null m is shown through printoutNull instead of being
        // dereferenced.
        if (m==null) {
            M_Bignum.printoutNull(c);
        } else {
            m.printout(c);
        }
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_Cipher_RSApSETOAEP)) return false;
        M_Mech_Cipher_RSApSETOAEP tmp = (M_Mech_Cipher_RSApSETOAEP)obj;
        if (m==null) {
            if (tmp.m!=null) return false;
        } else
            if (!m.equals(tmp.m)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // With one field the hash is m's hash code, or 0 when m is null.
        ret = 31 * ret + (m==null ? 0 : m.hashCode());
        return (int)ret;
    }


    public M_Mech_Cipher_RSApSETOAEP() { };

    public M_Mech_Cipher_RSApSETOAEP(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        m = new M_Bignum(uc);
    }
}
