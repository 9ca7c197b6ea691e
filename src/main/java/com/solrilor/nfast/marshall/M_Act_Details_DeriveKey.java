/*
 * Carries the details of a DeriveKey action: three plain words (flags, role, mech) and a list of
 * key role IDs. marshall writes them in that fixed order, then a count word and each entry. The
 * UnmarshallContext constructor reads them back in exactly that order, so the two must change
 * together. printout shows role and mech through their name tables beside the raw numbers.
 */
package com.solrilor.nfast.marshall;

/*** Act::Details::DeriveKey ***/
public class M_Act_Details_DeriveKey extends M_Act_Details implements Marshallable {
	public long flags;
	public long role;
	public long mech;
	public M_KeyRoleID otherkeys[];
	public void marshall( MarshallContext ctx ) throws MarshallTypeError
	{
		// The untagged form passes -1, which the tag check accepts unconditionally.
		marshall(ctx,-1);
	}
	public void marshall( MarshallContext ctx, int tag ) throws MarshallTypeError
	{
		// The tag is only checked, never written: -1 or M_Act.DeriveKey (5) proceed, while any
		// other value, e.g. MakeBlob (2), throws MarshallTypeError before anything reaches the
		// stream.
		switch (tag) {
		case -1:
			break;
		case M_Act.DeriveKey:
			break;
		default:
			throw new MarshallTypeError("In M_Act_Details_DeriveKey tag not legal value: "+tag);
		}
		ctx.stuffWord( flags );
		ctx.stuffWord( role );
		ctx.stuffWord( mech );
		int _n_otherkeys=(otherkeys==null?0:otherkeys.length);
		ctx.stuffWord( _n_otherkeys );
		for( int _idx=0; _idx<_n_otherkeys; _idx++ ) {
			if (otherkeys==null) throw new MarshallTypeError("Member "+_idx+" of field otherkeys of M_Act_Details_DeriveKey may not be null");
			otherkeys[_idx].marshall(ctx);
		}
	}
	public void printout( PrintoutContext ctx )
	{
		ctx.print(".flags= "); ctx.print(flags); ctx.println("");
		ctx.println(".role= "+M_DeriveRole.toString(role)+" "+role);
		ctx.println(".mech= "+M_DeriveMech.toString(mech)+" "+mech);
		int _n_otherkeys=(otherkeys==null?0:otherkeys.length);
		ctx.println(".n_otherkeys= "+_n_otherkeys);
		for( int _idx=0; _idx<_n_otherkeys; _idx++ ) {
			ctx.pushIndent(".otherkeys["+_idx+"]");
			otherkeys[_idx].printout(ctx);
			ctx.popIndent();
		}
	}
	public boolean equals(Object o)
	{
		if (!(o instanceof M_Act_Details_DeriveKey)) return false;
		M_Act_Details_DeriveKey m=(M_Act_Details_DeriveKey)o;
		if (flags!=m.flags) return false;
		if (role!=m.role) return false;
		if (mech!=m.mech) return false;
		if (otherkeys==null)
			return (m.otherkeys==null);
		if (m.otherkeys==null)
			return false;
		if (otherkeys.length!=m.otherkeys.length) return false;
		for (int i=0; i<otherkeys.length; i++) {
			if (!otherkeys[i].equals(m.otherkeys[i])) return false;
		}
		return true;
	}
	public int hashCode()
	{
		long hash=0;
		// Fields are folded with a factor of 31 in a long and truncated to int at the end; e.g.
		// flags=1, role=2, mech=3 and no otherkeys gives (1*31+2)*31+3 = 1026.
		hash=31*hash+flags;
		hash=31*hash+role;
		hash=31*hash+mech;
		if (otherkeys!=null) {
			for (int i=0; i<otherkeys.length; i++) {
				hash=31*hash+otherkeys[i].hashCode();
			}
		}
		return (int)hash;
	}
	public M_Act_Details_DeriveKey()
	{
	}
	public M_Act_Details_DeriveKey( UnmarshallContext ctx )
	throws UnmarshallNoDataLeft, MarshallTypeError
	{
		flags = ctx.pullWord();
		role = ctx.pullWord();
		mech = ctx.pullWord();
		long _w_otherkeys = ctx.pullWord();
		if (_w_otherkeys<0 || _w_otherkeys>Integer.MAX_VALUE) throw new MarshallTypeError("Count of field otherkeys of M_Act_Details_DeriveKey out of range: "+_w_otherkeys);
		int _n_otherkeys = (int)_w_otherkeys;
		java.util.ArrayList _l_otherkeys = new java.util.ArrayList();
		for( int _idx=0; _idx<_n_otherkeys; _idx++ ) {
			_l_otherkeys.add( new M_KeyRoleID( ctx ) );
		}
		otherkeys = (M_KeyRoleID[])_l_otherkeys.toArray( new M_KeyRoleID[0] );
	}
}
