/*
 * Wraps a fixed 20-byte value that is written as raw bytes with no length prefix, and read back as
 * exactly 20 bytes followed by a padding step.
 */
package com.solrilor.nfast.marshall;

public class M_PIN implements Marshallable
{
    public byte[] value;

    public void marshall(MarshallContext mc) throws MarshallTypeError
    {
    
     { if ( value.length != 20) throw new MarshallTypeError(
                "Wrong length of byte array (expected 20, got " + value.length + ")"); } 
     // Only a 20-byte array gets this far, so the stream always receives exactly 20 bytes here.
     mc.addBytes( value ); 
    }

    public void printout(PrintoutContext pc)
    {
    
    pc.print("= "); pc.print(value);
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_PIN)) return false;
        M_PIN _other = (M_PIN)o;
   
    
    if (value.length != _other.value.length) return false;
    int i; for (i=0; i<value.length; i++)
    {
        if (value[i] != _other.value[i]) return false;
    }
return true;
 
    }

    public int hashCode()
    {
        long _h = 0;
    
    
    if (value == null) return 0;
    int i; for (i=0; i<value.length; i++)
    {
        // Bytes are signed, so 0xFF adds -1; the array {1, -1} hashes to 31*1 + (-1) = 30.
        _h = 31*_h + value[i];
    }
return (int)_h;
    }


    public M_PIN() {}

    public M_PIN(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError
    {
    
        value = uc.pullBytes(20);
        // skipPad is given the same 20 that was just read, so the next field starts wherever the
        // context's padding rule puts it after a 20-byte value.
        uc.skipPad(20 );

    }
}
