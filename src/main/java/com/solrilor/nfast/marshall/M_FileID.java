/*
 * Wraps an identifier of exactly 11 bytes, held in value. marshall checks the length before
 * writing, adds the bytes and then calls pad(1). The unmarshalling constructor pulls 11 bytes and
 * then calls skipPad(11). printout, equals and hashCode read value directly.
 */
package com.solrilor.nfast.marshall;

public class M_FileID  implements Marshallable {
    public void marshall(MarshallContext c)
	    throws MarshallTypeError
    {
	// Any length other than 11 throws MarshallTypeError before anything is added, so a 10-byte
	// array never reaches the context.
	if (value.length != 11) {
	    throw new MarshallTypeError("Wrong length of byte array (expected " + 11 + ", got " + value.length + ")");
	}
	c.addBytes(value);
	{
	    c.pad(1);
	}
    }
    public void printout(PrintoutContext c)
    {
	c.print("= ");
	c.print(value);
    }
    public boolean equals(Object other)
    {
	if (!(other instanceof M_FileID)) return false;
	M_FileID o = (M_FileID)other;
	if (value.length != o.value.length) return false;
	for (int i=0; i < value.length; i++)
	    if (value[i] !=  // cannot compare arrays with .equals
		o.value[i]) return false;  // need to check each byte
	return true;
    }
    public int hashCode()
    {
	if (value == null) return 0;
	long h = 0;
	for (int i=0; i < value.length; i++)
	    h = h * 31 + value[i];
	return (int)h;
    }
    public M_FileID() { }
    public M_FileID(UnmarshallContext c)
	    throws UnmarshallNoDataLeft, MarshallTypeError
    {
	value = c.pullBytes(11);
	{
	    c.skipPad(11);
	}
    }

    public byte[] value;
}
