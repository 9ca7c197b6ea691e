/*
 * Wraps a single NSO permissions record as the details of an NSOPermissions action. marshall
 * checks the tag, rejects a null perms with MarshallTypeError and delegates the encoding to perms.
 * The UnmarshallContext constructor reads the record straight back.
 */
package com.solrilor.nfast.marshall;

/*** Act::Details::NSOPermissions ***/
public class M_Act_Details_NSOPermissions extends M_Act_Details implements Marshallable {
	public M_NSOPerms perms;
	public void marshall( MarshallContext ctx ) throws MarshallTypeError
	{
		marshall(ctx,-1);
	}
	public void marshall( MarshallContext ctx, int tag ) throws MarshallTypeError
	{
		switch (tag) {
		case -1:
			break;
		case M_Act.NSOPermissions:
			break;
		default:
			throw new MarshallTypeError("In M_Act_Details_NSOPermissions tag not legal value: "+tag);
		}
		if (perms==null) throw new MarshallTypeError("Field perms of M_Act_Details_NSOPermissions may not be null");
		perms.marshall(ctx);
	}
	public void printout( PrintoutContext ctx )
	{
		// printout needs perms to be set, since it calls perms.printout directly.
		ctx.pushIndent(".perms");
		perms.printout(ctx);
		ctx.popIndent();
	}
	public boolean equals(Object o)
	{
		if (!(o instanceof M_Act_Details_NSOPermissions)) return false;
		M_Act_Details_NSOPermissions m=(M_Act_Details_NSOPermissions)o;
		if (perms==null) {
			if (m.perms!=null) return false;
		} else {
			if (!perms.equals(m.perms)) return false;
		}
		return true;
	}
	public int hashCode()
	{
		long hash=0;
		// A null perms hashes to 0; otherwise the result is perms' own hash, because 31*0 adds
		// nothing.
		hash=31*hash+(perms==null?0:perms.hashCode());
		return (int)hash;
	}
	public M_Act_Details_NSOPermissions()
	{
	}
	public M_Act_Details_NSOPermissions( UnmarshallContext ctx )
	throws UnmarshallNoDataLeft, MarshallTypeError
	{
		perms = new M_NSOPerms( ctx );
	}
}
