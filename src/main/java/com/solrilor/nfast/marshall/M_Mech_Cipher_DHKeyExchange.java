/*
 * Holds one big number for mechanism tag 26. It is written by marshall, read back by the reading
 * constructor, and the only input to equals and hashCode.
 */
package com.solrilor.nfast.marshall;

/**
 * The public value of a Diffie-Hellman key exchange.
 */
public class M_Mech_Cipher_DHKeyExchange extends M_Mech_Cipher implements Marshallable  {

    public M_Bignum gx;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // The untagged overload passes -1, which skips the check; any tag other than 26 throws
        // before gx is written.
        if (tag != -1 && tag!=26) {
            throw new MarshallTypeError("In M_Mech_Cipher_DHKeyExchange tag not legal value: "+tag);
        }
        // A null gx is rejected here, naming the field, rather than inside the delegate call.
        if (gx==null)
            throw new MarshallTypeError("Field gx of M_Mech_Cipher_DHKeyExchange may not be null");
        gx.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".gx");
        gx.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_Cipher_DHKeyExchange)) return false;
        M_Mech_Cipher_DHKeyExchange tmp = (M_Mech_Cipher_DHKeyExchange)obj;
        if (gx==null) {
            if (tmp.gx!=null) return false;
        } else
            if (!gx.equals(tmp.gx)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // 31*0 contributes nothing, so the result is gx's own hash, or 0 when it is null, and the
        // cast back to int leaves it unchanged.
        ret = 31 * ret + (gx==null ? 0 : gx.hashCode());
        return (int)ret;
    }


    public M_Mech_Cipher_DHKeyExchange() { };

    public M_Mech_Cipher_DHKeyExchange(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        gx = new M_Bignum(uc);
    }
}
