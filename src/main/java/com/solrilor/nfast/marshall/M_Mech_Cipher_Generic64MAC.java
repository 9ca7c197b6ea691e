/*
 * Holds a MAC as one M_Block64. marshall checks the mechanism tag, rejects a null block and writes
 * it, and the UnmarshallContext constructor reads one block back. equals and hashCode depend only
 * on that block.
 */
package com.solrilor.nfast.marshall;

/**
 * The 64-bit MAC of a block cipher MAC mechanism.
 */
public class M_Mech_Cipher_Generic64MAC extends M_Mech_Cipher implements Marshallable  {

    public M_Block64 mac;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // Eight mechanism numbers are allowed: 14, 15, 16, 17, 21, 35, 39 and 51. -1 from the
        // one-argument marshall skips the check, and any other tag throws before writing.
        if (tag != -1 && tag!=14 && tag!=15 && tag!=16 && tag!=17 && tag!=21 && tag!=35 && tag!=39 && tag!=51) {
            throw new MarshallTypeError("In M_Mech_Cipher_Generic64MAC tag not legal value: "+tag);
        }
        if (mac==null)
            throw new MarshallTypeError("Field mac of M_Mech_Cipher_Generic64MAC may not be null");
        mac.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".mac");
        mac.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_Cipher_Generic64MAC)) return false;
        M_Mech_Cipher_Generic64MAC tmp = (M_Mech_Cipher_Generic64MAC)obj;
        if (mac==null) {
            if (tmp.mac!=null) return false;
        } else
            if (!mac.equals(tmp.mac)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // With a single field the result is 31 times 0 plus the block's hash, that is the block's
        // hash, or 0 when it is null.
        ret = 31 * ret + (mac==null ? 0 : mac.hashCode());
        return (int)ret;
    }


    public M_Mech_Cipher_Generic64MAC() { };

    public M_Mech_Cipher_Generic64MAC(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        mac = new M_Block64(uc);
    }
}
