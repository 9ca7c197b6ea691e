/*
 * Holds the extra data for format 5, Module, which is a single M_KMHash hkm. It is written by
 * delegating to hkm and read back through the UnmarshallContext constructor.
 */
package com.solrilor.nfast.marshall;

public class M_BlobFormat_BlobExData_Module extends M_BlobFormat_BlobExData implements Marshallable {
    public M_KMHash hkm;

    public void marshall(MarshallContext ctxt) throws MarshallTypeError {
        marshall(ctxt, -1);
    }

    public void marshall(MarshallContext ctxt, int tag) throws MarshallTypeError {
        // Accepts tag 5, which M_BlobData passes as its format, or -1 from the one-argument
        // overload.
        if ((tag != 5) && (tag != -1))
            throw new MarshallTypeError("In M_BlobFormat_BlobExData_Module tag not legal value: " + tag);
        // A null hkm is rejected here, although equals and hashCode accept it.
        if (this.hkm == null)
            throw new MarshallTypeError("Field hkm of M_BlobFormat_BlobExData_Module may not be null");
        this.hkm.marshall(ctxt);
    }

    public void printout(PrintoutContext ctxt) {
        ctxt.pushIndent(".hkm");
        this.hkm.printout(ctxt);
        ctxt.popIndent();
    }

    public boolean equals(Object leftv) {
        if (!(leftv instanceof M_BlobFormat_BlobExData_Module))
            return false;
        M_BlobFormat_BlobExData_Module left = (M_BlobFormat_BlobExData_Module)leftv;
        if (this.hkm == null) {
            if (left.hkm != null)
                return false;
        } else if (!this.hkm.equals(left.hkm))
            return false;
        return true;
    }

    public int hashCode() {
        long code;
        code = 0;
        // Since code starts at 0, the result is hkm's own hash, or 0 when hkm is null.
        code = 31*code+((this.hkm==null)?0:this.hkm.hashCode());
        return (int)code;
    }

    public M_BlobFormat_BlobExData_Module() {
    }

    public M_BlobFormat_BlobExData_Module(UnmarshallContext ctxt) throws UnmarshallNoDataLeft, MarshallTypeError {
        this.hkm = new M_KMHash(ctxt);
    }

}
