/*
 * Holds a flags word plus three optional word counts. It writes them to a MarshallContext, reads
 * them back from an UnmarshallContext, and prints them as an indented tree. The marshall method
 * and the unmarshalling constructor must keep the same sequence: flags, sharesneeded, sharestotal,
 * timelimit. If that order differs, fields are read into the wrong slots.
 */
package com.solrilor.nfast.marshall;

public class M_TokenParams implements Marshallable
{
    /**
     * Bit set built from the flags_ constants below; printout names bits 1, 2 and 4 only, and
     * shows any other bits just in the hex value.
     */
    public long flags;
    public static final int flags_AllTokensRemovable = 1;
    public static final int flags_AllButOneRemovable = 2;
    public static final int flags_AllowSoftSlots = 4;
    public M_Word sharesneeded;
    public M_Word sharestotal;
    public M_Word timelimit;
    
    public void marshall (MarshallContext ctx) throws MarshallTypeError
    {
        ctx.stuffWord(flags);
        // A null word field reaches M_Word.marshallNull, which throws NullPointerException, so all
        // three must be set before marshalling.
        if (sharesneeded == null) { M_Word.marshallNull(ctx); } else { sharesneeded.marshall(ctx); }
        if (sharestotal == null) { M_Word.marshallNull(ctx); } else { sharestotal.marshall(ctx); }
        if (timelimit == null) { M_Word.marshallNull(ctx); } else { timelimit.marshall(ctx); }
    }
    
    public void printout (PrintoutContext p)
    {
        p.print(".flags= ");
		if((flags & 1) != 0) { p.print("AllTokensRemovable "); }
		if((flags & 2) != 0) { p.print("AllButOneRemovable "); }
		if((flags & 4) != 0) { p.print("AllowSoftSlots "); }
        // Flag names are followed by the hex value, so flags 5 prints as ".flags=
        // AllTokensRemovable AllowSoftSlots  0x00000005".
        p.print(flags); p.println("");
        
        p.pushIndent(".sharesneeded");
        if (sharesneeded == null) { M_Word.printoutNull(p); } else { sharesneeded.printout(p); }
        p.popIndent();
        
        p.pushIndent(".sharestotal");
        if (sharestotal == null) { M_Word.printoutNull(p); } else { sharestotal.printout(p); }
        p.popIndent();
        
        p.pushIndent(".timelimit");
        if (timelimit == null) { M_Word.printoutNull(p); } else { timelimit.printout(p); }
        p.popIndent();
        
    }

    public boolean equals(Object object)
    {
        // Check in case of comparison of different types of Marshallable
        if(!(object instanceof M_TokenParams))
        {
            return false;
        }
        M_TokenParams other = (M_TokenParams) object;

        if(flags != other.flags) { return false; }

        if(sharesneeded == null)
        {
            if(other.sharesneeded != null) { return false; }
        }
        else
        if(!sharesneeded.equals(other.sharesneeded)) { return false; }

        if(sharestotal == null)
        {
            if(other.sharestotal != null) { return false; }
        }
        else
        if(!sharestotal.equals(other.sharestotal)) { return false; }

        if(timelimit == null)
        {
            if(other.timelimit != null) { return false; }
        }
        else
        if(!timelimit.equals(other.timelimit)) { return false; }

        return true;
    }
    
    public int hashCode()
    {
        int result = 0;
        // Fields are folded in the same order that equals compares them, so equal objects hash
        // alike; flags is cast to int, keeping only its low 32 bits.
        result = 31 * result + (int)flags;
        result = 31 * result + (sharesneeded == null ? 0 : sharesneeded.hashCode());
        result = 31 * result + (sharestotal == null ? 0 : sharestotal.hashCode());
        result = 31 * result + (timelimit == null ? 0 : timelimit.hashCode());
        return result;
    }

    public M_TokenParams()
    {
        flags = 0;
        sharesneeded = null;
        sharestotal = null;
        timelimit = null;
    }
    
    public M_TokenParams(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        flags = ctx.pullWord();
        sharesneeded = new M_Word(ctx);
        sharestotal = new M_Word(ctx);
        timelimit = new M_Word(ctx);
    }
}
