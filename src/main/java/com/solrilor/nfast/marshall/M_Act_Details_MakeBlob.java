/*
 * Carries MakeBlob action details: a flags word whose bits 0x04, 0x08 and 0x10 say whether a KM
 * hash, a token hash and token parameters follow, in that order. The other bits (0x01, 0x02, 0x20)
 * travel only inside the flags word and add no data. marshall, printout and the UnmarshallContext
 * constructor walk the optional fields in the same order, so reordering any one of them would
 * misalign the stream.
 */
package com.solrilor.nfast.marshall;

/*** Act::Details::MakeBlob ***/
public class M_Act_Details_MakeBlob extends M_Act_Details implements Marshallable {
	static public final int flags_AllowKmOnly=0x01;
	static public final int flags_AllowNonKm0=0x02;
	static public final int flags_kmhash=0x04;
	static public final int flags_kthash=0x08;
	static public final int flags_ktparams=0x10;
	static public final int flags_AllowNullKmToken=0x20;
	public long flags;
	public M_KMHash kmhash;
	public M_TokenHash kthash;
	public M_TokenParams ktparams;
	public void marshall( MarshallContext ctx ) throws MarshallTypeError
	{
		marshall(ctx,-1);
	}
	public void marshall( MarshallContext ctx, int tag ) throws MarshallTypeError
	{
		switch (tag) {
		case -1:
			break;
		case M_Act.MakeBlob:
			break;
		default:
			throw new MarshallTypeError("In M_Act_Details_MakeBlob tag not legal value: "+tag);
		}
		// Each optional field is written only when its bit is set, and it must then be non-null;
		// e.g. flags=0x0C writes flags, kmhash and kthash, with no ktparams.
		ctx.stuffWord( flags );
		if ( (flags&flags_kmhash) != 0 ) {
			kmhash.marshall(ctx);
		}
		if ( (flags&flags_kthash) != 0 ) {
			kthash.marshall(ctx);
		}
		if ( (flags&flags_ktparams) != 0 ) {
			ktparams.marshall(ctx);
		}
	}
	public void printout( PrintoutContext ctx )
	{
		ctx.print(".flags= ");
		if ( (flags&flags_AllowKmOnly) != 0 ) ctx.print("AllowKmOnly ");
		if ( (flags&flags_AllowNonKm0) != 0 ) ctx.print("AllowNonKm0 ");
		if ( (flags&flags_kmhash) != 0 ) ctx.print("kmhash ");
		if ( (flags&flags_kthash) != 0 ) ctx.print("kthash ");
		if ( (flags&flags_ktparams) != 0 ) ctx.print("ktparams ");
		if ( (flags&flags_AllowNullKmToken) != 0 ) ctx.print("AllowNullKmToken ");
		// Flag names are printed before the raw number, so flags=0x21 prints ".flags= AllowKmOnly
		// AllowNullKmToken 33".
		ctx.print(flags); ctx.println("");
		if ( (flags&flags_kmhash) != 0 ) {
			ctx.pushIndent(".kmhash");
			kmhash.printout(ctx);
			ctx.popIndent();
		}
		if ( (flags&flags_kthash) != 0 ) {
			ctx.pushIndent(".kthash");
			kthash.printout(ctx);
			ctx.popIndent();
		}
		if ( (flags&flags_ktparams) != 0 ) {
			ctx.pushIndent(".ktparams");
			ktparams.printout(ctx);
			ctx.popIndent();
		}
	}
	public boolean equals(Object o)
	{
		if (!(o instanceof M_Act_Details_MakeBlob)) return false;
		M_Act_Details_MakeBlob m=(M_Act_Details_MakeBlob)o;
		if (flags!=m.flags) return false;
		if (kmhash==null) {
			if (m.kmhash!=null) return false;
		} else {
			if (!kmhash.equals(m.kmhash)) return false;
		}
		if (kthash==null) {
			if (m.kthash!=null) return false;
		} else {
			if (!kthash.equals(m.kthash)) return false;
		}
		if (ktparams==null) {
			if (m.ktparams!=null) return false;
		} else {
			if (!ktparams.equals(m.ktparams)) return false;
		}
		return true;
	}
	public int hashCode()
	{
		long hash=0;
		hash=31*hash+flags;
		hash=31*hash+(kmhash==null?0:kmhash.hashCode());
		hash=31*hash+(kthash==null?0:kthash.hashCode());
		hash=31*hash+(ktparams==null?0:ktparams.hashCode());
		return (int)hash;
	}
	public M_Act_Details_MakeBlob()
	{
	}
	public M_Act_Details_MakeBlob( UnmarshallContext ctx )
	throws UnmarshallNoDataLeft, MarshallTypeError
	{
		// Fields whose bits are clear are left null after reading.
		flags = ctx.pullWord();
		if ( (flags&flags_kmhash) != 0 ) {
			kmhash = new M_KMHash( ctx );
		}
		if ( (flags&flags_kthash) != 0 ) {
			kthash = new M_TokenHash( ctx );
		}
		if ( (flags&flags_ktparams) != 0 ) {
			ktparams = new M_TokenParams( ctx );
		}
	}
}
