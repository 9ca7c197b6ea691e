/*
 * Holds the cipher text of many mechanisms as a single byte block. marshall checks the mechanism
 * tag against a fixed list, rejects a null block and then writes it. The UnmarshallContext
 * constructor reads one byte block back. equals and hashCode depend only on that block.
 */
package com.solrilor.nfast.marshall;

/**
 * Cipher text of a 64-bit block cipher mechanism.
 */
public class M_Mech_Cipher_Generic64 extends M_Mech_Cipher implements Marshallable  {

    public M_ByteBlock cipher;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // Thirty mechanism numbers share this layout. -1, passed by the one-argument marshall,
        // skips the check, and any tag outside the list throws before anything is written.
        if (tag != -1 && tag!=1 && tag!=3 && tag!=4 && tag!=5 && tag!=6 && tag!=7 && tag!=9 && tag!=12 && tag!=13 && tag!=19 && tag!=20 && tag!=22 && tag!=24 && tag!=28 && tag!=29 && tag!=30 && tag!=31 && tag!=32 && tag!=33 && tag!=34 && tag!=37 && tag!=38 && tag!=40 && tag!=41 && tag!=42 && tag!=43 && tag!=47 && tag!=48 && tag!=49 && tag!=50) {
            throw new MarshallTypeError("In M_Mech_Cipher_Generic64 tag not legal value: "+tag);
        }
        if (cipher==null)
            throw new MarshallTypeError("Field cipher of M_Mech_Cipher_Generic64 may not be null");
        cipher.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".cipher");
        cipher.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_Cipher_Generic64)) return false;
        M_Mech_Cipher_Generic64 tmp = (M_Mech_Cipher_Generic64)obj;
        // Two instances whose cipher is null are equal; otherwise the byte blocks' own equals
        // decides.
        if (cipher==null) {
            if (tmp.cipher!=null) return false;
        } else
            if (!cipher.equals(tmp.cipher)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        ret = 31 * ret + (cipher==null ? 0 : cipher.hashCode());
        return (int)ret;
    }


    public M_Mech_Cipher_Generic64() { };

    public M_Mech_Cipher_Generic64(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        cipher = new M_ByteBlock(uc);
    }
}
