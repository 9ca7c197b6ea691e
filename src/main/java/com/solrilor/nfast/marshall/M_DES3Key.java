/*
 * Holds a 24-byte key and moves it to and from a marshalling stream. marshall writes the bytes
 * only when the array length is exactly 24. The stream constructor reads back the same fixed 24
 * bytes. equals and hashCode work on the byte contents rather than on array identity.
 */
package com.solrilor.nfast.marshall;

/*
 *
 * DES3 key value
 *
 */

public class M_DES3Key implements Marshallable {

public byte[] value;
public void
marshall(MarshallContext ctx) throws MarshallTypeError {

    // The length check runs before anything is added to ctx, so a 23- or 25-byte array throws with
    // nothing written.
    if(value.length != 24)
        throw new MarshallTypeError("Wrong length of byte array (expected 24, got "+value.length+")");
    ctx.addBytes(value);

    return;
}

public void
printout(PrintoutContext ctx) {

    ctx.print("= ");
    ctx.print(value);
    return;
}

public boolean
equals(Object obj) {

    if(!(obj instanceof M_DES3Key)) {
        return false;
    }
    M_DES3Key lobj = (M_DES3Key)obj;

    {
        if(value.length != lobj.value.length) {
            return false;
        }
        for(int _cnt=0;_cnt<value.length;_cnt++) {
            if(value[_cnt] != lobj.value[_cnt]) {
                return false;
            }
        }
    }

    return true;
}
public int hashCode() {

    long hc = 0;

    if(value == null) hc = 0;
    else {
        long fhc = 0;
        // Each byte is sign-extended, so 0xFF adds -1. For bytes {1, 2} this gives 31*1+2 = 33.
        // The long is cut to its low 32 bits on return.
        for(int _cnt=0;_cnt<value.length;_cnt++) {
            fhc = (31 * fhc) + value[_cnt];
        }
        hc = fhc;
    }

    return (int)(hc);
}

/* Construct unmarshalled -- for use by unmarshallers */
    public M_DES3Key() {
        super();
    }

/* Construct and unmarshall in */
public M_DES3Key(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {
    super();

    // The 24 here must match the length marshall enforces, or decoding would drift from encoding.
    value = ctx.pullBytes(24);
    ctx.skipPad(24);

    return;
}

}
