/*
 * Holds two byte-block fields, appdata and nested_acl, for the DKTemplate key type and marshalls
 * them in that order. Both are optional: a null field is written with M_ByteBlock.marshallNull and
 * printed with M_ByteBlock.printoutNull, so marshalling fails only on a bad tag.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_Data_DKTemplate extends M_KeyType_Data implements Marshallable
{
	public M_ByteBlock appdata;
	public M_ByteBlock nested_acl;

	// Marshall this object to output buffer.
	public void marshall(MarshallContext ctx) throws MarshallTypeError
	{
		marshall(ctx,-1);
	}

	public void marshall(MarshallContext ctx,int tag) throws MarshallTypeError
	{
		// Accepts -1 or M_KeyType.DKTemplate (0x18); e.g. passing Wrapped's 0x17 throws.
		if (tag!=-1 && tag!=M_KeyType.DKTemplate)
			throw new MarshallTypeError("In M_KeyType_Data_DKTemplate tag not legal value: "+tag);
		if (appdata==null)
			M_ByteBlock.marshallNull(ctx);
		else
			appdata.marshall(ctx);
		// Written second, so the stream constructor must read appdata before nested_acl.
		if (nested_acl==null)
			M_ByteBlock.marshallNull(ctx);
		else
			nested_acl.marshall(ctx);
	}

	// Print contents of this object.
	public void printout(PrintoutContext ctx)
	{
		ctx.pushIndent(".appdata");
		if (appdata==null)
			M_ByteBlock.printoutNull( ctx );
		else
			appdata.printout( ctx );
		ctx.popIndent();
		ctx.pushIndent(".nested_acl");
		if (nested_acl==null)
			M_ByteBlock.printoutNull( ctx );
		else
			nested_acl.printout( ctx );
		ctx.popIndent();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof M_KeyType_Data_DKTemplate)) return false;
		M_KeyType_Data_DKTemplate lo = (M_KeyType_Data_DKTemplate)o;
		if (appdata == null) {
			if (lo.appdata != null) return false;
		} else {
			if (!appdata.equals(lo.appdata)) return false;
		}
		if (nested_acl == null) {
			if (lo.nested_acl != null) return false;
		} else {
			if (!nested_acl.equals(lo.nested_acl)) return false;
		}
		return true;
	}

	public int hashCode()
	{
		long h=0;
		final int mul=31;
		h = h*mul + (appdata==null ? 0 : appdata.hashCode());
		// Order matters: swapping the two field hashes changes the result, e.g. hashes 1 and 2
		// give 33 but 2 and 1 give 63.
		h = h*mul + (nested_acl==null ? 0 : nested_acl.hashCode());
		return (int)h;
	}

	public M_KeyType_Data_DKTemplate()
	{
		// Default values
	}

	public M_KeyType_Data_DKTemplate(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		// Unmarshall fields from stream
		appdata = new M_ByteBlock(ctx);
		// Both fields are built with new, so neither is null after unmarshalling.
		nested_acl = new M_ByteBlock(ctx);
	}

}
