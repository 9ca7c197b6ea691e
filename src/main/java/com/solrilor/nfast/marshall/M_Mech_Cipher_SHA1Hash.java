/*
 * Carries one required M_Hash20, h, for the marshalling layer. Both marshall overloads end in the
 * tagged one, which checks the tag and then refuses a null h before writing it. The unmarshalling
 * constructor reads h from the context, and printout, equals and hashCode work on that single
 * field.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_Cipher_SHA1Hash extends M_Mech_Cipher implements Marshallable  {

    public M_Hash20 h; /* opt? No */

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // Tags 44 and 55 are accepted, plus -1 from the one-argument overload; any other value
        // throws MarshallTypeError.
        if (tag != -1 && tag!=44 && tag!=55) {
            throw new MarshallTypeError("In M_Mech_Cipher_SHA1Hash tag not legal value: "+tag);
        }
        // h is required, so null raises MarshallTypeError instead of being written as an absent
        // value.
        if (h==null)
            throw new MarshallTypeError("Field h of M_Mech_Cipher_SHA1Hash may not be null");
        h.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".h");
        // printout dereferences h, so h must be set first.
        h.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_Cipher_SHA1Hash)) return false;
        M_Mech_Cipher_SHA1Hash tmp = (M_Mech_Cipher_SHA1Hash)obj;
        if (h==null) {
            if (tmp.h!=null) return false;
        } else
            if (!h.equals(tmp.h)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        ret = 31 * ret + (h==null ? 0 : h.hashCode());
        return (int)ret;
    }


    public M_Mech_Cipher_SHA1Hash() { };

    public M_Mech_Cipher_SHA1Hash(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        h = new M_Hash20(uc);
    }
}
