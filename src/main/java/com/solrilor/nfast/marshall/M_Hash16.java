/*
 * Holds a fixed 16-byte value. It is written to and read from the marshalling stream as raw bytes,
 * and equality and hashing work byte by byte over the array.
 */
package com.solrilor.nfast.marshall;

public class M_Hash16 implements Marshallable {
    public byte value[];

    public void marshall(MarshallContext c) throws MarshallTypeError {
        // Only a 16-byte array is written. Any other length throws MarshallTypeError before a byte
        // is added to the context.
        if (value.length != 16)
            throw new MarshallTypeError("Wrong length of byte array (expected 16, got "+ value.length +")");
        c.addBytes(value);
    }

    public void printout(PrintoutContext c) {
        c.print("= ");
        c.print(value);
    }

    public boolean equals(Object obj) {
        int i;
        if (!(obj instanceof M_Hash16)) return false;
        M_Hash16 other = (M_Hash16)obj;
        if (value.length != other.value.length) return false;
        for (i=0; i<value.length; i++)
            if (value[i] != other.value[i]) return false;
        return true;
    }

    public int hashCode() {
        long hash;
        int i;
        if (value == null) return 0;
        hash = 0;
        // Each signed byte is folded into a long with the multiplier 31, and the result is
        // truncated to int. For bytes {1, 2} the hash is 1*31 + 2 = 33.
        for (i=0; i<value.length; i++)
            hash = (hash*31) + value[i];
        return (int)hash;
    }  

    public M_Hash16() {
    }

    public M_Hash16(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        value = c.pullBytes(16);
        // skipPad is given the same length of 16 that was used for the pull.
        c.skipPad(16);
    }
}
