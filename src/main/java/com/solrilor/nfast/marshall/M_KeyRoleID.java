/*
 * Pairs a numeric role with a key hash and converts the pair to and from the marshalled stream,
 * with equality and hashing over both fields. Marshalling writes role as a word and then the hash,
 * and the stream constructor reads them back in that same order.
 */
package com.solrilor.nfast.marshall;

public class M_KeyRoleID implements Marshallable
{
	public long role;
	public M_KeyHash hash;

	// Marshall this object to output buffer.
	public void marshall(MarshallContext ctx) throws MarshallTypeError
	{
		ctx.stuffWord(role);
		// The role word has already been written to ctx when this check runs, so a null hash
		// throws after partial output.
		if (hash==null)
			throw new MarshallTypeError("Field hash of M_KeyRoleID may not be null");
		hash.marshall(ctx);
	}

	// Print contents of this object.
	public void printout(PrintoutContext ctx)
	{
		ctx.println(".role= "+M_DeriveRole.toString(role)+" "+role);
		ctx.pushIndent(".hash");
		hash.printout( ctx );
		ctx.popIndent();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof M_KeyRoleID)) return false;
		M_KeyRoleID lo = (M_KeyRoleID)o;
		if (role != lo.role) return false;
		if (hash == null) {
			if (lo.hash != null) return false;
		} else {
			if (!hash.equals(lo.hash)) return false;
		}
		return true;
	}

	public int hashCode()
	{
		long h=0;
		final int mul=31;
		// Combines as 31*role + hash(hash), truncated to int; e.g. role 2 and a hash code of 5
		// give 67.
		h = h*mul + role;
		h = h*mul + (hash==null ? 0 : hash.hashCode());
		return (int)h;
	}

	public M_KeyRoleID()
	{
		// Default values
	}

	public M_KeyRoleID(UnmarshallContext ctx)
		throws UnmarshallNoDataLeft, MarshallTypeError
	{
		// Unmarshall fields from stream
		role = ctx.pullWord();
		hash = new M_KeyHash(ctx);
	}

}
