/*
 * Holds the DES key-type payload and marshalls, unmarshalls, prints, compares and hashes it
 * through the single field k.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_Data_DES extends M_KeyType_Data implements Marshallable
{
	public M_DESKey k;

	// Marshall this object to output buffer.
	public void marshall(MarshallContext ctx) throws MarshallTypeError
	{
		// Passing -1 skips the tag check in the two-argument overload.
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError
	{
		// The tag must be -1 or M_KeyType.DES (0x0b); any other value, such as DES3's 0x0c, throws
		// before anything is written.
		if (tag!=-1 && tag!=M_KeyType.DES)
			throw new MarshallTypeError("In M_KeyType_Data_DES tag not legal value: "+tag);
		if (k==null)
			throw new MarshallTypeError("Field k of M_KeyType_Data_DES may not be null");
		k.marshall(ctx);
	}

	// Print contents of this object.
	public void printout(PrintoutContext ctx)
	{
		ctx.pushIndent(".k");
		k.printout( ctx );
		ctx.popIndent();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof M_KeyType_Data_DES)) return false;
		M_KeyType_Data_DES lo = (M_KeyType_Data_DES)o;
		if (k == null) {
			if (lo.k != null) return false;
		} else {
			if (!k.equals(lo.k)) return false;
		}
		return true;
	}

	public int hashCode()
	{
		long h=0;
		final int mul=31;
		// With one field the result is just k's hash code, or 0 when k is null.
		h = h*mul + (k==null ? 0 : k.hashCode());
		return (int)h;
	}

	public M_KeyType_Data_DES()
	{
		// Default values
	}

	public M_KeyType_Data_DES(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		// Unmarshall fields from stream
		k = new M_DESKey(ctx);
	}

}
