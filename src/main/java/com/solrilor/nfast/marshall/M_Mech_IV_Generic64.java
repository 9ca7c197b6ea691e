/*
 * Wraps one required M_Block64 value, iv, for marshalling. The tagged marshall accepts a fixed set
 * of tags, then refuses a null iv before writing it. The unmarshalling constructor reads iv back
 * from the context. printout, equals and hashCode all work on iv alone.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_IV_Generic64 extends M_Mech_IV implements Marshallable  {

    public M_Block64 iv; /* opt? No */

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // The accepted tags are -1 (from the untagged overload) and 1, 3, 4, 5, 12, 19, 24, 32,
        // 33, 34, 37, 41, 42, 43, 49 and 50. Anything else throws before data is written; for
        // example tag 2 is rejected.
        if (tag != -1 && tag!=34 && tag!=1 && tag!=3 && tag!=37 && tag!=24 && tag!=41 && tag!=4 && tag!=42 && tag!=5 && tag!=43 && tag!=12 && tag!=33 && tag!=19 && tag!=32 && tag!=49 && tag!=50) {
            throw new MarshallTypeError("In M_Mech_IV_Generic64 tag not legal value: "+tag);
        }
        // iv is required; a null iv raises MarshallTypeError rather than producing an encoding.
        if (iv==null)
            throw new MarshallTypeError("Field iv of M_Mech_IV_Generic64 may not be null");
        iv.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".iv");
        // iv is dereferenced without a null check, so it must be set, as it is after
        // unmarshalling.
        iv.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_IV_Generic64)) return false;
        M_Mech_IV_Generic64 tmp = (M_Mech_IV_Generic64)obj;
        if (iv==null) {
            if (tmp.iv!=null) return false;
        } else
            if (!iv.equals(tmp.iv)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // The result equals iv's hash code, or 0 when iv is null.
        ret = 31 * ret + (iv==null ? 0 : iv.hashCode());
        return (int)ret;
    }


    public M_Mech_IV_Generic64() { };

    public M_Mech_IV_Generic64(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        iv = new M_Block64(uc);
    }
}
