/*
 * Holds the DSAComm key-type payload as init values iv followed by a DSA discrete log group dlg,
 * and moves it to and from the stream in that order. Both fields are required for marshalling, and
 * equality and hashing treat a null field as matching only another null.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_Data_DSAComm extends M_KeyType_Data implements Marshallable
{
	public M_DSAInitValues iv;
	public M_DSADiscreteLogGroup dlg;

	// Marshall this object to output buffer.
	public void marshall(MarshallContext ctx) throws MarshallTypeError
	{
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError
	{
		// Only -1 or M_KeyType.DSAComm (0x14) is accepted; the check runs before any output.
		if (tag!=-1 && tag!=M_KeyType.DSAComm)
			throw new MarshallTypeError("In M_KeyType_Data_DSAComm tag not legal value: "+tag);
		if (iv==null)
			throw new MarshallTypeError("Field iv of M_KeyType_Data_DSAComm may not be null");
		iv.marshall(ctx);
		// iv has already been written when this check runs, so a null dlg throws after partial
		// output.
		if (dlg==null)
			throw new MarshallTypeError("Field dlg of M_KeyType_Data_DSAComm may not be null");
		dlg.marshall(ctx);
	}

	// Print contents of this object.
	public void printout(PrintoutContext ctx)
	{
		ctx.pushIndent(".iv");
		iv.printout( ctx );
		ctx.popIndent();
		ctx.pushIndent(".dlg");
		dlg.printout( ctx );
		ctx.popIndent();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof M_KeyType_Data_DSAComm)) return false;
		M_KeyType_Data_DSAComm lo = (M_KeyType_Data_DSAComm)o;
		if (iv == null) {
			if (lo.iv != null) return false;
		} else {
			if (!iv.equals(lo.iv)) return false;
		}
		if (dlg == null) {
			if (lo.dlg != null) return false;
		} else {
			if (!dlg.equals(lo.dlg)) return false;
		}
		return true;
	}

	public int hashCode()
	{
		long h=0;
		final int mul=31;
		h = h*mul + (iv==null ? 0 : iv.hashCode());
		// Fields combine as 31*hash(iv) + hash(dlg), truncated to int; e.g. 3 and 4 give 97.
		h = h*mul + (dlg==null ? 0 : dlg.hashCode());
		return (int)h;
	}

	public M_KeyType_Data_DSAComm()
	{
		// Default values
	}

	public M_KeyType_Data_DSAComm(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		// Unmarshall fields from stream
		iv = new M_DSAInitValues(ctx);
		// Read after iv to match the marshalling order.
		dlg = new M_DSADiscreteLogGroup(ctx);
	}

}
