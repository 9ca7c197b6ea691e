/*
 * Wraps a 20-byte value. marshall rejects any other length with MarshallTypeError and then adds
 * the bytes. The unmarshalling constructor pulls 20 bytes and then calls skipPad(20). equals
 * compares the arrays byte by byte.
 */
package com.solrilor.nfast.marshall;

public class M_Hash  implements Marshallable {
    public void marshall(MarshallContext c)
	    throws MarshallTypeError
    {
	if (value.length != 20) {
	    throw new MarshallTypeError("Wrong length of byte array (expected " + 20 + ", got " + value.length + ")");
	}
	c.addBytes(value);
    }
    public void printout(PrintoutContext c)
    {
	c.print("= ");
	c.print(value);
    }
    public boolean equals(Object other)
    {
	if (!(other instanceof M_Hash)) return false;
	M_Hash o = (M_Hash)other;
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
	// Java bytes are signed, so each step adds a value from -128 to 127. For example, a value of
	// {1, 2} would hash to 1*31+2 = 33.
	for (int i=0; i < value.length; i++)
	    h = h * 31 + value[i];
	return (int)h;
    }
    public M_Hash() { }
    public M_Hash(UnmarshallContext c)
	    throws UnmarshallNoDataLeft, MarshallTypeError
    {
	value = c.pullBytes(20);
	{
	    c.skipPad(20);
	}
    }

    public byte[] value;
}
