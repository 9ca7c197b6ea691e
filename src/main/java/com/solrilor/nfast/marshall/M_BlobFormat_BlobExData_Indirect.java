/*
 * Holds the extra data for format 8, Indirect: a key hash hkar followed by a ciphertext
 * ktr_crypted. marshall writes them in that order and the UnmarshallContext constructor reads them
 * in the same order, so the two must change together.
 */
package com.solrilor.nfast.marshall;

public class M_BlobFormat_BlobExData_Indirect extends M_BlobFormat_BlobExData implements Marshallable {
    public M_KeyHash hkar;
    public M_CipherText ktr_crypted;

    public void marshall(MarshallContext ctxt) throws MarshallTypeError {
        marshall(ctxt, -1);
    }

    public void marshall(MarshallContext ctxt, int tag) throws MarshallTypeError {
        // Accepts tag 8, which M_BlobData passes as its format, or -1 from the one-argument
        // overload.
        if ((tag != 8) && (tag != -1))
            throw new MarshallTypeError("In M_BlobFormat_BlobExData_Indirect tag not legal value: " + tag);
        // Both fields are required. hkar is written before ktr_crypted is checked, so a null
        // ktr_crypted throws after hkar's bytes are already in the context.
        if (this.hkar == null)
            throw new MarshallTypeError("Field hkar of M_BlobFormat_BlobExData_Indirect may not be null");
        this.hkar.marshall(ctxt);
        if (this.ktr_crypted == null)
            throw new MarshallTypeError("Field ktr_crypted of M_BlobFormat_BlobExData_Indirect may not be null");
        this.ktr_crypted.marshall(ctxt);
    }

    public void printout(PrintoutContext ctxt) {
        ctxt.pushIndent(".hkar");
        this.hkar.printout(ctxt);
        ctxt.popIndent();
        ctxt.pushIndent(".ktr_crypted");
        this.ktr_crypted.printout(ctxt);
        ctxt.popIndent();
    }

    public boolean equals(Object leftv) {
        if (!(leftv instanceof M_BlobFormat_BlobExData_Indirect))
            return false;
        M_BlobFormat_BlobExData_Indirect left = (M_BlobFormat_BlobExData_Indirect)leftv;
        if (this.hkar == null) {
            if (left.hkar != null)
                return false;
        } else if (!this.hkar.equals(left.hkar))
            return false;
        if (this.ktr_crypted == null) {
            if (left.ktr_crypted != null)
                return false;
        } else if (!this.ktr_crypted.equals(left.ktr_crypted))
            return false;
        return true;
    }

    public int hashCode() {
        long code;
        code = 0;
        code = 31*code+((this.hkar==null)?0:this.hkar.hashCode());
        // Example: field hashes h1 and h2 combine as 31*h1+h2, truncated to int, with a null field
        // counting as 0.
        code = 31*code+((this.ktr_crypted==null)?0:this.ktr_crypted.hashCode());
        return (int)code;
    }

    public M_BlobFormat_BlobExData_Indirect() {
    }

    public M_BlobFormat_BlobExData_Indirect(UnmarshallContext ctxt) throws UnmarshallNoDataLeft, MarshallTypeError {
        this.hkar = new M_KeyHash(ctxt);
        this.ktr_crypted = new M_CipherText(ctxt);
    }

}
