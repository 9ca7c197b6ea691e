/*
 * Holds a single bit-length word for key type tag 19. marshall writes it, the reading constructor
 * reads it back, and it is the only input to equals and hashCode.
 */
package com.solrilor.nfast.marshall;

/**
 * Generation parameters of a DSA private key: the prime length in bits.
 */
public class M_KeyType_GenParams_DSAPrivate extends M_KeyType_GenParams implements Marshallable  {

    public M_Word lenbits;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // -1 from the untagged overload skips the check; every tag other than 19 throws before
        // lenbits is written.
        if (tag != -1 && tag!=19) {
            throw new MarshallTypeError("In M_KeyType_GenParams_DSAPrivate tag not legal value: "+tag);
        }
        // A null lenbits is reported here with the field's name, before the delegate call below.
        if (lenbits==null)
            throw new MarshallTypeError("Field lenbits of M_KeyType_GenParams_DSAPrivate may not be null");
        lenbits.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".lenbits");
        lenbits.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_KeyType_GenParams_DSAPrivate)) return false;
        M_KeyType_GenParams_DSAPrivate tmp = (M_KeyType_GenParams_DSAPrivate)obj;
        if (lenbits==null) {
            if (tmp.lenbits!=null) return false;
        } else
            if (!lenbits.equals(tmp.lenbits)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // 31*0 contributes nothing, so the hash is lenbits' own hash, or 0 when it is null;
        // narrowing the long back to int leaves it unchanged.
        ret = 31 * ret + (lenbits==null ? 0 : lenbits.hashCode());
        return (int)ret;
    }


    public M_KeyType_GenParams_DSAPrivate() { };

    public M_KeyType_GenParams_DSAPrivate(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        lenbits = new M_Word(uc);
    }
}
