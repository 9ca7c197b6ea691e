/*
 * Holds one byte block of cipher text for mechanism tag 11. marshall writes it, the reading
 * constructor reads it, and equals and hashCode depend on it alone.
 */
package com.solrilor.nfast.marshall;

/**
 * Cipher text of the stream cipher mechanism.
 */
public class M_Mech_Cipher_ArcFourpNONE extends M_Mech_Cipher implements Marshallable  {

    public M_ByteBlock cipher;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // -1 comes from the untagged overload and skips the check; any tag but 11 throws before
        // the block is written.
        if (tag != -1 && tag!=11) {
            throw new MarshallTypeError("In M_Mech_Cipher_ArcFourpNONE tag not legal value: "+tag);
        }
        // A null cipher is reported here by field name, before the delegate call.
        if (cipher==null)
            throw new MarshallTypeError("Field cipher of M_Mech_Cipher_ArcFourpNONE may not be null");
        cipher.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".cipher");
        cipher.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_Cipher_ArcFourpNONE)) return false;
        M_Mech_Cipher_ArcFourpNONE tmp = (M_Mech_Cipher_ArcFourpNONE)obj;
        if (cipher==null) {
            if (tmp.cipher!=null) return false;
        } else
            if (!cipher.equals(tmp.cipher)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // 31*0 adds nothing, so the hash is the block's own hash, or 0 when cipher is null;
        // narrowing back to int keeps that value.
        ret = 31 * ret + (cipher==null ? 0 : cipher.hashCode());
        return (int)ret;
    }


    public M_Mech_Cipher_ArcFourpNONE() { };

    public M_Mech_Cipher_ArcFourpNONE(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        cipher = new M_ByteBlock(uc);
    }
}
