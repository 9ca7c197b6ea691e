/*
 * Holds an array of permission groups and converts it to and from a word stream. marshall writes a
 * count word and then each group's own encoding. The UnmarshallContext constructor reads the count
 * and then that many groups in the same order. printout renders the same structure as indented
 * text. A null array is written as a count of zero, so after a round trip it comes back as an
 * empty array, not null.
 */
package com.solrilor.nfast.marshall;

/*** ACL ***/
public class M_ACL implements Marshallable {
	public M_PermissionGroup groups[];
	public void marshall( MarshallContext ctx ) throws MarshallTypeError
	{
		int _n_groups=(groups==null?0:groups.length);
		ctx.stuffWord( _n_groups );
		for( int _idx=0; _idx<_n_groups; _idx++ ) {
			if (groups==null) throw new MarshallTypeError("Member "+_idx+" of field groups of M_ACL may not be null");
			groups[_idx].marshall(ctx);
		}
	}
	public void printout( PrintoutContext ctx )
	{
		int _n_groups=(groups==null?0:groups.length);
		ctx.println(".n_groups= "+_n_groups);
		for( int _idx=0; _idx<_n_groups; _idx++ ) {
			ctx.pushIndent(".groups["+_idx+"]");
			groups[_idx].printout(ctx);
			ctx.popIndent();
		}
	}
	public boolean equals(Object o)
	{
		if (!(o instanceof M_ACL)) return false;
		M_ACL m=(M_ACL)o;
		if (groups==null)
			return (m.groups==null);
		if (m.groups==null)
			return false;
		if (groups.length!=m.groups.length) return false;
		for (int i=0; i<groups.length; i++) {
			if (!groups[i].equals(m.groups[i])) return false;
		}
		return true;
	}
	public int hashCode()
	{
		long hash=0;
		if (groups!=null) {
			for (int i=0; i<groups.length; i++) {
				hash=31*hash+groups[i].hashCode();
			}
		}
		return (int)hash;
	}
	public M_ACL()
	{
	}
	public M_ACL( UnmarshallContext ctx )
	throws UnmarshallNoDataLeft, MarshallTypeError
	{
		long _w_groups = ctx.pullWord();
		// The count arrives as a long and is range-checked before the int cast, so a word above
		// Integer.MAX_VALUE cannot wrap into a negative or wrong loop bound.
		if (_w_groups<0 || _w_groups>Integer.MAX_VALUE) throw new MarshallTypeError("Count of field groups of M_ACL out of range: "+_w_groups);
		int _n_groups = (int)_w_groups;
		java.util.ArrayList _l_groups = new java.util.ArrayList();
		for( int _idx=0; _idx<_n_groups; _idx++ ) {
			_l_groups.add( new M_PermissionGroup( ctx ) );
		}
		groups = (M_PermissionGroup[])_l_groups.toArray( new M_PermissionGroup[0] );
	}
}
