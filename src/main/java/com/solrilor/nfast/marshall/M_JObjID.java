/*
 * Holds a fixed 8-byte value written and read as raw bytes, with byte-by-byte equality and a hash
 * folded over the array.
 */
package com.solrilor.nfast.marshall;

public class M_JObjID implements Marshallable {
    public byte value[];

    public void marshall(MarshallContext c) throws MarshallTypeError {
        // Only an 8-byte array passes. Any other length throws MarshallTypeError before anything
        // is added to the context.
        if (value.length != 8)
            throw new MarshallTypeError("Wrong length of byte array (expected 8, got "+ value.length +")");
        c.addBytes(value);
    }

    public void printout(PrintoutContext c) {
        c.print("= ");
        c.print(value);
    }

    public boolean equals(Object obj) {
        int i;
        if (!(obj instanceof M_JObjID)) return false;
        M_JObjID other = (M_JObjID)obj;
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
        // Signed bytes are added directly after each multiply by 31. For example, bytes
        // {0,0,0,0,0,0,0,-1} give a hash of -1.
        for (i=0; i<value.length; i++)
            hash = (hash*31) + value[i];
        return (int)hash;
    }  

    public M_JObjID() {
    }

    public M_JObjID(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        value = c.pullBytes(8);
        // skipPad is given the same length of 8 that was used for the pull.
        c.skipPad(8);
    }
}
