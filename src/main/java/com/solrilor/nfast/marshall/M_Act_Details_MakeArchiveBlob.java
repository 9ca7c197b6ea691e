/*
 * Carries MakeArchiveBlob action details: the flags and mech words always, and a key hash only
 * when bit 0x01 of flags is set. marshall, printout and the UnmarshallContext constructor all test
 * that same bit, so flags alone decides whether kahash is on the wire.
 */
package com.solrilor.nfast.marshall;

/*** Act::Details::MakeArchiveBlob ***/
public class M_Act_Details_MakeArchiveBlob extends M_Act_Details implements Marshallable {
	static public final int flags_kahash=0x01;
	public long flags;
	public long mech;
	public M_KeyHash kahash;
	public void marshall( MarshallContext ctx ) throws MarshallTypeError
	{
		marshall(ctx,-1);
	}
	public void marshall( MarshallContext ctx, int tag ) throws MarshallTypeError
	{
		switch (tag) {
		case -1:
			break;
		case M_Act.MakeArchiveBlob:
			break;
		default:
			throw new MarshallTypeError("In M_Act_Details_MakeArchiveBlob tag not legal value: "+tag);
		}
		ctx.stuffWord( flags );
		ctx.stuffWord( mech );
		// When flags_kahash is set kahash must be non-null; when the bit is clear any kahash value
		// is neither written nor read back, so flags=0 with kahash set comes back with kahash
		// null.
		if ( (flags&flags_kahash) != 0 ) {
			kahash.marshall(ctx);
		}
	}
	public void printout( PrintoutContext ctx )
	{
		ctx.print(".flags= ");
		if ( (flags&flags_kahash) != 0 ) ctx.print("kahash ");
		ctx.print(flags); ctx.println("");
		ctx.println(".mech= "+M_Mech.toString(mech)+" "+mech);
		if ( (flags&flags_kahash) != 0 ) {
			ctx.pushIndent(".kahash");
			kahash.printout(ctx);
			ctx.popIndent();
		}
	}
	public boolean equals(Object o)
	{
		if (!(o instanceof M_Act_Details_MakeArchiveBlob)) return false;
		M_Act_Details_MakeArchiveBlob m=(M_Act_Details_MakeArchiveBlob)o;
		if (flags!=m.flags) return false;
		if (mech!=m.mech) return false;
		if (kahash==null) {
			if (m.kahash!=null) return false;
		} else {
			if (!kahash.equals(m.kahash)) return false;
		}
		return true;
	}
	public int hashCode()
	{
		long hash=0;
		hash=31*hash+flags;
		hash=31*hash+mech;
		hash=31*hash+(kahash==null?0:kahash.hashCode());
		return (int)hash;
	}
	public M_Act_Details_MakeArchiveBlob()
	{
	}
	public M_Act_Details_MakeArchiveBlob( UnmarshallContext ctx )
	throws UnmarshallNoDataLeft, MarshallTypeError
	{
		flags = ctx.pullWord();
		mech = ctx.pullWord();
		if ( (flags&flags_kahash) != 0 ) {
			kahash = new M_KeyHash( ctx );
		}
	}
}
