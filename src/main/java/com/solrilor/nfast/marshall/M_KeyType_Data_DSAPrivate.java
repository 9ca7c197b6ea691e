/*
 * Holds the DSAPrivate key-type payload as a DSA discrete log group dlg and a bignum x, and moves
 * it to and from the stream in that field order. dlg is required when marshalling, while a null x
 * is written through M_Bignum.marshallNull and printed through M_Bignum.printoutNull.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_Data_DSAPrivate extends M_KeyType_Data implements Marshallable
{
	public M_DSADiscreteLogGroup dlg;
	public M_Bignum x;

	// Marshall this object to output buffer.
	public void marshall(MarshallContext ctx) throws MarshallTypeError
	{
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError
	{
		// Only -1 or M_KeyType.DSAPrivate (0x13) is accepted; the check runs before any output.
		if (tag!=-1 && tag!=M_KeyType.DSAPrivate)
			throw new MarshallTypeError("In M_KeyType_Data_DSAPrivate tag not legal value: "+tag);
		if (dlg==null)
			throw new MarshallTypeError("Field dlg of M_KeyType_Data_DSAPrivate may not be null");
		dlg.marshall(ctx);
		// Unlike dlg, a missing x does not throw.
		if (x==null)
			M_Bignum.marshallNull(ctx);
		else
			x.marshall(ctx);
	}

	// Print contents of this object.
	public void printout(PrintoutContext ctx)
	{
		ctx.pushIndent(".dlg");
		dlg.printout( ctx );
		ctx.popIndent();
		ctx.pushIndent(".x");
		if (x==null)
			M_Bignum.printoutNull( ctx );
		else
			x.printout( ctx );
		ctx.popIndent();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof M_KeyType_Data_DSAPrivate)) return false;
		M_KeyType_Data_DSAPrivate lo = (M_KeyType_Data_DSAPrivate)o;
		if (dlg == null) {
			if (lo.dlg != null) return false;
		} else {
			if (!dlg.equals(lo.dlg)) return false;
		}
		if (x == null) {
			if (lo.x != null) return false;
		} else {
			if (!x.equals(lo.x)) return false;
		}
		return true;
	}

	public int hashCode()
	{
		long h=0;
		final int mul=31;
		h = h*mul + (dlg==null ? 0 : dlg.hashCode());
		// Fields combine as 31*hash(dlg) + hash(x), truncated to int; e.g. 2 and 5 give 67, and
		// both null give 0.
		h = h*mul + (x==null ? 0 : x.hashCode());
		return (int)h;
	}

	public M_KeyType_Data_DSAPrivate()
	{
		// Default values
	}

	public M_KeyType_Data_DSAPrivate(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		// Unmarshall fields from stream
		dlg = new M_DSADiscreteLogGroup(ctx);
		// Read after dlg to match the marshalling order; new always yields an object, so x is
		// non-null after unmarshalling.
		x = new M_Bignum(ctx);
	}

}
