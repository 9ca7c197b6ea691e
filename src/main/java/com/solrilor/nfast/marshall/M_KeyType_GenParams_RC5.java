/*
 * Holds one byte-length word for key type tag 16. marshall writes it, the reading constructor
 * reads it, and equals and hashCode depend on it alone.
 */
package com.solrilor.nfast.marshall;

/**
 * Generation parameters of an RC5 key: its length in bytes.
 */
public class M_KeyType_GenParams_RC5 extends M_KeyType_GenParams implements Marshallable  {

    public M_Word lenbytes;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // -1 comes from the untagged overload and skips the check; any tag other than 16 throws
        // before anything is written.
        if (tag != -1 && tag!=16) {
            throw new MarshallTypeError("In M_KeyType_GenParams_RC5 tag not legal value: "+tag);
        }
        // A null lenbytes is reported here by field name, before the delegate call.
        if (lenbytes==null)
            throw new MarshallTypeError("Field lenbytes of M_KeyType_GenParams_RC5 may not be null");
        lenbytes.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".lenbytes");
        lenbytes.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_KeyType_GenParams_RC5)) return false;
        M_KeyType_GenParams_RC5 tmp = (M_KeyType_GenParams_RC5)obj;
        if (lenbytes==null) {
            if (tmp.lenbytes!=null) return false;
        } else
            if (!lenbytes.equals(tmp.lenbytes)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // 31*0 adds nothing, so the hash equals lenbytes' hash, or 0 when it is null; the
        // long-to-int cast keeps that value as is.
        ret = 31 * ret + (lenbytes==null ? 0 : lenbytes.hashCode());
        return (int)ret;
    }


    public M_KeyType_GenParams_RC5() { };

    public M_KeyType_GenParams_RC5(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        lenbytes = new M_Word(uc);
    }
}
