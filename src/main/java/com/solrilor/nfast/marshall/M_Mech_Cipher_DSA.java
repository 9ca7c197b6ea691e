/*
 * Holds a DSA signature as two big numbers and moves it to and from the wire. marshall writes r
 * and then s, and the UnmarshallContext constructor reads them back in that same order, so the two
 * must change together. equals treats two null fields as equal, and hashCode combines both fields.
 */
package com.solrilor.nfast.marshall;

/**
 * A DSA signature: r, then s.
 */
public class M_Mech_Cipher_DSA extends M_Mech_Cipher implements Marshallable  {

    public M_Bignum r;
    public M_Bignum s;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    /**
     * Tag -1 comes from the one-argument marshall and skips the check; otherwise only tag 10 is
     * accepted, and any other value throws before anything is written.
     */
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        if (tag != -1 && tag!=10) {
            throw new MarshallTypeError("In M_Mech_Cipher_DSA tag not legal value: "+tag);
        }
        // Each field is checked just before it is written, so a null s throws only after r has
        // already gone into the context.
        if (r==null)
            throw new MarshallTypeError("Field r of M_Mech_Cipher_DSA may not be null");
        r.marshall(c);
        if (s==null)
            throw new MarshallTypeError("Field s of M_Mech_Cipher_DSA may not be null");
        s.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".r");
        r.printout(c);
        c.popIndent();
        c.pushIndent(".s");
        s.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_Cipher_DSA)) return false;
        M_Mech_Cipher_DSA tmp = (M_Mech_Cipher_DSA)obj;
        if (r==null) {
            if (tmp.r!=null) return false;
        } else
            if (!r.equals(tmp.r)) return false;
        if (s==null) {
            if (tmp.s!=null) return false;
        } else
            if (!s.equals(tmp.s)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        ret = 31 * ret + (r==null ? 0 : r.hashCode());
        ret = 31 * ret + (s==null ? 0 : s.hashCode());
        return (int)ret;
    }


    public M_Mech_Cipher_DSA() { };

    public M_Mech_Cipher_DSA(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        r = new M_Bignum(uc);
        s = new M_Bignum(uc);
    }
}
