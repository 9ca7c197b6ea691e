/*
 * Holds the DHPublic key-type payload as a discrete log group dlg and a bignum gx, and moves it to
 * and from the stream in that field order. dlg is required when marshalling, while a null gx is
 * written through M_Bignum.marshallNull and printed through M_Bignum.printoutNull.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_Data_DHPublic extends M_KeyType_Data implements Marshallable
{
	public M_DiscreteLogGroup dlg;
	public M_Bignum gx;

	// Marshall this object to output buffer.
	public void marshall(MarshallContext ctx) throws MarshallTypeError
	{
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError
	{
		// Only -1 or M_KeyType.DHPublic (0x05) is accepted; the check runs before any output.
		if (tag!=-1 && tag!=M_KeyType.DHPublic)
			throw new MarshallTypeError("In M_KeyType_Data_DHPublic tag not legal value: "+tag);
		if (dlg==null)
			throw new MarshallTypeError("Field dlg of M_KeyType_Data_DHPublic may not be null");
		dlg.marshall(ctx);
		// Unlike dlg, a missing gx does not throw.
		if (gx==null)
			M_Bignum.marshallNull(ctx);
		else
			gx.marshall(ctx);
	}

	// Print contents of this object.
	public void printout(PrintoutContext ctx)
	{
		ctx.pushIndent(".dlg");
		dlg.printout( ctx );
		ctx.popIndent();
		ctx.pushIndent(".gx");
		if (gx==null)
			M_Bignum.printoutNull( ctx );
		else
			gx.printout( ctx );
		ctx.popIndent();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof M_KeyType_Data_DHPublic)) return false;
		M_KeyType_Data_DHPublic lo = (M_KeyType_Data_DHPublic)o;
		if (dlg == null) {
			if (lo.dlg != null) return false;
		} else {
			if (!dlg.equals(lo.dlg)) return false;
		}
		if (gx == null) {
			if (lo.gx != null) return false;
		} else {
			if (!gx.equals(lo.gx)) return false;
		}
		return true;
	}

	public int hashCode()
	{
		long h=0;
		final int mul=31;
		h = h*mul + (dlg==null ? 0 : dlg.hashCode());
		// Fields combine as 31*hash(dlg) + hash(gx), truncated to int; e.g. 2 and 5 give 67, and
		// both null give 0.
		h = h*mul + (gx==null ? 0 : gx.hashCode());
		return (int)h;
	}

	public M_KeyType_Data_DHPublic()
	{
		// Default values
	}

	public M_KeyType_Data_DHPublic(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		// Unmarshall fields from stream
		dlg = new M_DiscreteLogGroup(ctx);
		// Read after dlg to match the marshalling order; new always yields an object, so gx is
		// non-null after unmarshalling.
		gx = new M_Bignum(ctx);
	}

}
