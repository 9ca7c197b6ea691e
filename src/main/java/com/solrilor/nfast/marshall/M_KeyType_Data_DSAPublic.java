/*
 * Holds the DSAPublic key-type payload as a DSA discrete log group dlg and a bignum y, and moves
 * it to and from the stream in that field order. dlg is required when marshalling, while a null y
 * is written through M_Bignum.marshallNull and printed through M_Bignum.printoutNull.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_Data_DSAPublic extends M_KeyType_Data implements Marshallable
{
	public M_DSADiscreteLogGroup dlg;
	public M_Bignum y;

	// Marshall this object to output buffer.
	public void marshall(MarshallContext ctx) throws MarshallTypeError
	{
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError
	{
		// Only -1 or M_KeyType.DSAPublic (0x03) is accepted; the check runs before any output.
		if (tag!=-1 && tag!=M_KeyType.DSAPublic)
			throw new MarshallTypeError("In M_KeyType_Data_DSAPublic tag not legal value: "+tag);
		if (dlg==null)
			throw new MarshallTypeError("Field dlg of M_KeyType_Data_DSAPublic may not be null");
		dlg.marshall(ctx);
		// Unlike dlg, a missing y does not throw.
		if (y==null)
			M_Bignum.marshallNull(ctx);
		else
			y.marshall(ctx);
	}

	// Print contents of this object.
	public void printout(PrintoutContext ctx)
	{
		ctx.pushIndent(".dlg");
		dlg.printout( ctx );
		ctx.popIndent();
		ctx.pushIndent(".y");
		if (y==null)
			M_Bignum.printoutNull( ctx );
		else
			y.printout( ctx );
		ctx.popIndent();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof M_KeyType_Data_DSAPublic)) return false;
		M_KeyType_Data_DSAPublic lo = (M_KeyType_Data_DSAPublic)o;
		if (dlg == null) {
			if (lo.dlg != null) return false;
		} else {
			if (!dlg.equals(lo.dlg)) return false;
		}
		if (y == null) {
			if (lo.y != null) return false;
		} else {
			if (!y.equals(lo.y)) return false;
		}
		return true;
	}

	public int hashCode()
	{
		long h=0;
		final int mul=31;
		h = h*mul + (dlg==null ? 0 : dlg.hashCode());
		// Fields combine as 31*hash(dlg) + hash(y), truncated to int; e.g. 2 and 5 give 67, and
		// both null give 0.
		h = h*mul + (y==null ? 0 : y.hashCode());
		return (int)h;
	}

	public M_KeyType_Data_DSAPublic()
	{
		// Default values
	}

	public M_KeyType_Data_DSAPublic(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		// Unmarshall fields from stream
		dlg = new M_DSADiscreteLogGroup(ctx);
		// Read after dlg to match the marshalling order; new always yields an object, so y is
		// non-null after unmarshalling.
		y = new M_Bignum(ctx);
	}

}
