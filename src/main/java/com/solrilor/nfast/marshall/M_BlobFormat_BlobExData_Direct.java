/*
 * Holds the extra data for format 7, Direct, which is a single M_KeyHash hki. It is written by
 * delegating to hki and read back through the UnmarshallContext constructor.
 */
package com.solrilor.nfast.marshall;

public class M_BlobFormat_BlobExData_Direct extends M_BlobFormat_BlobExData implements Marshallable {
    public M_KeyHash hki;

    public void marshall(MarshallContext ctxt) throws MarshallTypeError {
        marshall(ctxt, -1);
    }

    public void marshall(MarshallContext ctxt, int tag) throws MarshallTypeError {
        // Accepts tag 7, which M_BlobData passes as its format, or -1 from the one-argument
        // overload.
        if ((tag != 7) && (tag != -1))
            throw new MarshallTypeError("In M_BlobFormat_BlobExData_Direct tag not legal value: " + tag);
        // hki must be set before marshalling, whereas equals and hashCode treat a null hki as a
        // valid state.
        if (this.hki == null)
            throw new MarshallTypeError("Field hki of M_BlobFormat_BlobExData_Direct may not be null");
        this.hki.marshall(ctxt);
    }

    public void printout(PrintoutContext ctxt) {
        ctxt.pushIndent(".hki");
        this.hki.printout(ctxt);
        ctxt.popIndent();
    }

    public boolean equals(Object leftv) {
        if (!(leftv instanceof M_BlobFormat_BlobExData_Direct))
            return false;
        M_BlobFormat_BlobExData_Direct left = (M_BlobFormat_BlobExData_Direct)leftv;
        if (this.hki == null) {
            if (left.hki != null)
                return false;
        } else if (!this.hki.equals(left.hki))
            return false;
        return true;
    }

    public int hashCode() {
        long code;
        code = 0;
        // Since code starts at 0, the result is hki's own hash, or 0 when hki is null.
        code = 31*code+((this.hki==null)?0:this.hki.hashCode());
        return (int)code;
    }

    public M_BlobFormat_BlobExData_Direct() {
    }

    public M_BlobFormat_BlobExData_Direct(UnmarshallContext ctxt) throws UnmarshallNoDataLeft, MarshallTypeError {
        this.hki = new M_KeyHash(ctxt);
    }

}
