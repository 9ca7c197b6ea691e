/*
 * Holds a fixed 64-byte block. marshall checks the length and writes exactly those bytes, and the
 * UnmarshallContext constructor pulls 64 bytes back.
 */
package com.solrilor.nfast.marshall;

public class M_AppData implements Marshallable {
    /** 64 bytes long */
    public byte[] value;

    public void marshall(MarshallContext ctxt) throws MarshallTypeError {
        // Any other length, including an empty array, is rejected so that the reader's fixed
        // 64-byte pull stays in step with what was written.
        if (this.value.length != 64)
            throw new MarshallTypeError("Wrong length of byte array (expected 64, got " + this.value.length + ")");
        ctxt.addBytes(this.value);
    }

    public void printout(PrintoutContext ctxt) {
        ctxt.print("= ");
        ctxt.print(this.value);
    }

    public boolean equals(Object leftv) {
        if (!(leftv instanceof M_AppData))
            return false;
        M_AppData left = (M_AppData)leftv;
        if (this.value.length != left.value.length)
            return false;
        for (int i_0 = 0; i_0 < this.value.length; i_0++) {
            if (this.value[i_0] != left.value[i_0])
                return false;
        }
        return true;
    }

    public int hashCode() {
        long code;
        code = 0;
        if (this.value == null)
            return 0;
        for (int i_1 = 0; i_1 < this.value.length; i_1++) {
            // Folds each signed byte into a base-31 polynomial; the cast keeps the low 32 bits of
            // the long sum.
            code = 31*code+this.value[i_1];
        }
        return (int)code;
    }

    public M_AppData() {
    }

    public M_AppData(UnmarshallContext ctxt) throws UnmarshallNoDataLeft, MarshallTypeError {
        this.value = ctxt.pullBytes(64);
        ctxt.skipPad(64);
    }

}
