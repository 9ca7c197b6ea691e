/*
 * Carries one required M_Hash20 value, h, through the marshalling layer: it writes h to a
 * MarshallContext, reads it back from an UnmarshallContext, prints it, and compares and hashes it
 * by value. The tagged marshall checks the tag before writing. It refuses to write when h is null.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_Cipher_RIPEMD160Hash extends M_Mech_Cipher implements Marshallable  {

    public M_Hash20 h; /* opt? No */

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // A tag of -1 comes from the one-argument overload and means no tag was given. Apart from
        // that, only 52 and 56 pass; any other tag throws before anything is written.
        if (tag != -1 && tag!=52 && tag!=56) {
            throw new MarshallTypeError("In M_Mech_Cipher_RIPEMD160Hash tag not legal value: "+tag);
        }
        if (h==null)
            throw new MarshallTypeError("Field h of M_Mech_Cipher_RIPEMD160Hash may not be null");
        h.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".h");
        // h is dereferenced directly here, so it must already be set, as it is after the
        // unmarshalling constructor.
        h.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_Cipher_RIPEMD160Hash)) return false;
        M_Mech_Cipher_RIPEMD160Hash tmp = (M_Mech_Cipher_RIPEMD160Hash)obj;
        if (h==null) {
            if (tmp.h!=null) return false;
        } else
            if (!h.equals(tmp.h)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // With a single field the result is just h's hash code (31*0 + hash), or 0 when h is null.
        ret = 31 * ret + (h==null ? 0 : h.hashCode());
        return (int)ret;
    }


    public M_Mech_Cipher_RIPEMD160Hash() { };

    public M_Mech_Cipher_RIPEMD160Hash(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        h = new M_Hash20(uc);
    }
}
