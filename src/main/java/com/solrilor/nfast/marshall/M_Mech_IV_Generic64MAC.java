/*
 * Wraps one required M_Block64, iv, and moves it through the marshalling layer. The tagged
 * marshall checks the tag against its own list, then rejects a null iv before writing it. The
 * unmarshalling constructor reads iv from the context. Equality and hashing depend only on iv.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_IV_Generic64MAC extends M_Mech_IV implements Marshallable  {

    public M_Block64 iv; /* opt? No */

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // Tags 14, 15, 16, 17, 21, 35, 39 and 51 are accepted, along with -1 from the untagged
        // overload. Other values, such as 1, throw.
        if (tag != -1 && tag!=35 && tag!=17 && tag!=39 && tag!=14 && tag!=15 && tag!=16 && tag!=21 && tag!=51) {
            throw new MarshallTypeError("In M_Mech_IV_Generic64MAC tag not legal value: "+tag);
        }
        // A null iv fails here, after the tag check and before any bytes for iv are added.
        if (iv==null)
            throw new MarshallTypeError("Field iv of M_Mech_IV_Generic64MAC may not be null");
        iv.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".iv");
        // printout requires iv to be non-null.
        iv.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_IV_Generic64MAC)) return false;
        M_Mech_IV_Generic64MAC tmp = (M_Mech_IV_Generic64MAC)obj;
        if (iv==null) {
            if (tmp.iv!=null) return false;
        } else
            if (!iv.equals(tmp.iv)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        ret = 31 * ret + (iv==null ? 0 : iv.hashCode());
        return (int)ret;
    }


    public M_Mech_IV_Generic64MAC() { };

    public M_Mech_IV_Generic64MAC(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        iv = new M_Block64(uc);
    }
}
