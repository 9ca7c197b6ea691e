/*
 * A fixed 24-byte identifier. marshall writes value as raw bytes only when it is exactly 24 long.
 * The unmarshalling constructor reads 24 bytes back and then calls skipPad. equals and hashCode
 * compare the bytes by content.
 */
package com.solrilor.nfast.marshall;

public class M_ModuleChannelID implements Marshallable {

    public byte[] value; /* opt? No */

    public void marshall(MarshallContext c) throws MarshallTypeError {
        // value must be non-null and exactly 24 bytes; a 16-byte array, for example, throws with
        // the lengths in the message.
        if (value.length!=24) throw new MarshallTypeError("Wrong length of byte array (expected 24, got "+value.length+")");
        c.addBytes(value);
    }

    public void printout(PrintoutContext c) {
        c.print("= ");
        c.print(value);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_ModuleChannelID)) return false;
        M_ModuleChannelID tmp = (M_ModuleChannelID)obj;
        // Lengths are compared first, then each byte; both arrays must be non-null.
        if (value.length!=tmp.value.length) return false;
        for (int a=0;a<value.length;a++)
            if (value[a]!=tmp.value[a]) return false;
        return true;
    }

    public int hashCode() {
        // A null value hashes to 0.
        if (value==null) return 0;
        long ret=0;
        for (int a=0;a<value.length;a++)
            ret = 31 * ret + value[a];
        return (int)ret;
    }


    public M_ModuleChannelID() { };

    public M_ModuleChannelID(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        value = uc.pullBytes(24);
        uc.skipPad(24);
    }
}
