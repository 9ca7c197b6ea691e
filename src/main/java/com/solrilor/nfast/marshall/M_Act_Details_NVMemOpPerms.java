/*
 * Carries NVMemOpPerms action details in a perms bit mask. Bits 0x01 to 0x40 grant operations and
 * carry no data. Bits 0x80, 0x100 and 0x200 also say that a subrange, an exact range and an
 * increment/decrement limit follow, in that order. marshall, printout and the UnmarshallContext
 * constructor test those three bits in the same sequence, so encoder and decoder must stay aligned
 * field for field.
 */
package com.solrilor.nfast.marshall;

/*** Act::Details::NVMemOpPerms ***/
public class M_Act_Details_NVMemOpPerms extends M_Act_Details implements Marshallable {
	static public final int perms_Read=0x01;
	static public final int perms_Write=0x02;
	static public final int perms_Incr=0x04;
	static public final int perms_Decr=0x08;
	static public final int perms_BitSet=0x10;
	static public final int perms_BitClear=0x20;
	static public final int perms_Free=0x40;
	static public final int perms_subrange=0x80;
	static public final int perms_exactrange=0x100;
	static public final int perms_incdeclimit=0x200;
	public long perms;
	public M_NVMemRange subrange;
	public M_NVMemRange exactrange;
	public M_Word incdeclimit;
	public void marshall( MarshallContext ctx ) throws MarshallTypeError
	{
		marshall(ctx,-1);
	}
	public void marshall( MarshallContext ctx, int tag ) throws MarshallTypeError
	{
		switch (tag) {
		case -1:
			break;
		case M_Act.NVMemOpPerms:
			break;
		default:
			throw new MarshallTypeError("In M_Act_Details_NVMemOpPerms tag not legal value: "+tag);
		}
		// After the perms word each optional field is written only if its bit is set and must then
		// be non-null; e.g. perms=0x283 (Read, Write, subrange, incdeclimit) writes perms,
		// subrange and incdeclimit, skipping exactrange.
		ctx.stuffWord( perms );
		if ( (perms&perms_subrange) != 0 ) {
			subrange.marshall(ctx);
		}
		if ( (perms&perms_exactrange) != 0 ) {
			exactrange.marshall(ctx);
		}
		if ( (perms&perms_incdeclimit) != 0 ) {
			incdeclimit.marshall(ctx);
		}
	}
	public void printout( PrintoutContext ctx )
	{
		ctx.print(".perms= ");
		if ( (perms&perms_Read) != 0 ) ctx.print("Read ");
		if ( (perms&perms_Write) != 0 ) ctx.print("Write ");
		if ( (perms&perms_Incr) != 0 ) ctx.print("Incr ");
		if ( (perms&perms_Decr) != 0 ) ctx.print("Decr ");
		if ( (perms&perms_BitSet) != 0 ) ctx.print("BitSet ");
		if ( (perms&perms_BitClear) != 0 ) ctx.print("BitClear ");
		if ( (perms&perms_Free) != 0 ) ctx.print("Free ");
		if ( (perms&perms_subrange) != 0 ) ctx.print("subrange ");
		if ( (perms&perms_exactrange) != 0 ) ctx.print("exactrange ");
		if ( (perms&perms_incdeclimit) != 0 ) ctx.print("incdeclimit ");
		// Operation names come first and the raw mask last, e.g. perms=0x03 prints ".perms= Read
		// Write 3".
		ctx.print(perms); ctx.println("");
		if ( (perms&perms_subrange) != 0 ) {
			ctx.pushIndent(".subrange");
			subrange.printout(ctx);
			ctx.popIndent();
		}
		if ( (perms&perms_exactrange) != 0 ) {
			ctx.pushIndent(".exactrange");
			exactrange.printout(ctx);
			ctx.popIndent();
		}
		if ( (perms&perms_incdeclimit) != 0 ) {
			ctx.pushIndent(".incdeclimit=");
			incdeclimit.printout(ctx);
			ctx.popIndent();
		}
	}
	public boolean equals(Object o)
	{
		if (!(o instanceof M_Act_Details_NVMemOpPerms)) return false;
		M_Act_Details_NVMemOpPerms m=(M_Act_Details_NVMemOpPerms)o;
		// equals compares all three optional fields even when their bits are clear, so values left
		// in unused fields make records with the same perms differ.
		if (perms!=m.perms) return false;
		if (subrange==null) {
			if (m.subrange!=null) return false;
		} else {
			if (!subrange.equals(m.subrange)) return false;
		}
		if (exactrange==null) {
			if (m.exactrange!=null) return false;
		} else {
			if (!exactrange.equals(m.exactrange)) return false;
		}
		if (incdeclimit==null) {
			if (m.incdeclimit!=null) return false;
		} else {
			if (!incdeclimit.equals(m.incdeclimit)) return false;
		}
		return true;
	}
	public int hashCode()
	{
		long hash=0;
		hash=31*hash+perms;
		hash=31*hash+(subrange==null?0:subrange.hashCode());
		hash=31*hash+(exactrange==null?0:exactrange.hashCode());
		hash=31*hash+(incdeclimit==null?0:incdeclimit.hashCode());
		return (int)hash;
	}
	public M_Act_Details_NVMemOpPerms()
	{
	}
	public M_Act_Details_NVMemOpPerms( UnmarshallContext ctx )
	throws UnmarshallNoDataLeft, MarshallTypeError
	{
		// Optional fields whose bits are clear stay null after decoding.
		perms = ctx.pullWord();
		if ( (perms&perms_subrange) != 0 ) {
			subrange = new M_NVMemRange( ctx );
		}
		if ( (perms&perms_exactrange) != 0 ) {
			exactrange = new M_NVMemRange( ctx );
		}
		if ( (perms&perms_incdeclimit) != 0 ) {
			incdeclimit = new M_Word( ctx );
		}
	}
}
