/*
 * Holds an ElGamal cipher text as two big numbers. marshall writes a and then b, and the
 * UnmarshallContext constructor reads them in that order, so the two must stay matched. equals
 * treats matching null fields as equal, and hashCode combines the same two fields.
 */
package com.solrilor.nfast.marshall;

/**
 * An ElGamal cipher text: a, then b.
 */
public class M_Mech_Cipher_ElGamal extends M_Mech_Cipher implements Marshallable  {

    public M_Bignum a;
    public M_Bignum b;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // Only tag 27 is accepted besides -1, which the one-argument marshall passes to skip the
        // check; a rejected tag throws before any field is written.
        if (tag != -1 && tag!=27) {
            throw new MarshallTypeError("In M_Mech_Cipher_ElGamal tag not legal value: "+tag);
        }
        if (a==null)
            throw new MarshallTypeError("Field a of M_Mech_Cipher_ElGamal may not be null");
        a.marshall(c);
        if (b==null)
            throw new MarshallTypeError("Field b of M_Mech_Cipher_ElGamal may not be null");
        b.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".a");
        a.printout(c);
        c.popIndent();
        c.pushIndent(".b");
        b.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_Cipher_ElGamal)) return false;
        M_Mech_Cipher_ElGamal tmp = (M_Mech_Cipher_ElGamal)obj;
        if (a==null) {
            if (tmp.a!=null) return false;
        } else
            if (!a.equals(tmp.a)) return false;
        if (b==null) {
            if (tmp.b!=null) return false;
        } else
            if (!b.equals(tmp.b)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // With ret starting at 0, the result is 31 times a's hash plus b's hash, with a null field
        // counting as 0. The sum is computed in a long and cast to int, so only its low 32 bits
        // remain.
        ret = 31 * ret + (a==null ? 0 : a.hashCode());
        ret = 31 * ret + (b==null ? 0 : b.hashCode());
        return (int)ret;
    }


    public M_Mech_Cipher_ElGamal() { };

    public M_Mech_Cipher_ElGamal(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        a = new M_Bignum(uc);
        b = new M_Bignum(uc);
    }
}
