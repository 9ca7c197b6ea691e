/*
 * Detail variant for use-limit kind 1, carrying a required limit id and an optional maximum word.
 * Its tagged marshall accepts only tag 1, or -1 meaning no tag, and then writes id and max. The
 * unmarshalling constructor reads the same two fields in the same order.
 */
package com.solrilor.nfast.marshall;

public class M_UseLim_Details_Global extends M_UseLim_Details implements Marshallable
{
    public M_LimitID id;
    public M_Word max;
    
    public void marshall (MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }
    
    public void marshall (MarshallContext ctx, int tag) throws MarshallTypeError
    {
        if(tag == -1) { tag = 1; } /* -1 means no tag was given */
		// Any other tag raises MarshallTypeError before anything is written; for example, 2 from
		// an M_UseLimit whose type is Auth.
		if(tag != 1) throw new MarshallTypeError("In M_UseLim_Details_Global tag not legal value: " + tag);
        // id is checked for null here, while a null max is passed on to M_Word.marshallNull, which
        // throws NullPointerException.
        if(id == null) { throw new MarshallTypeError("Field id of M_UseLim_Details_Global may not be null"); } id.marshall(ctx);
        if (max == null) { M_Word.marshallNull(ctx); } else { max.marshall(ctx); }
    }
    
    public void printout (PrintoutContext p)
    {
        p.pushIndent(".id");
        id.printout(p);
        p.popIndent();
        
        p.pushIndent(".max");
        if (max == null) { M_Word.printoutNull(p); } else { max.printout(p); }
        p.popIndent();
        
    }

    public boolean equals(Object object)
    {
        // Check in case of comparison of different types of Marshallable
        if(!(object instanceof M_UseLim_Details_Global))
        {
            return false;
        }
        M_UseLim_Details_Global other = (M_UseLim_Details_Global) object;

        if(id == null)
        {
            if(other.id != null) { return false; }
        }
        else
        if(!id.equals(other.id)) { return false; }

        if(max == null)
        {
            if(other.max != null) { return false; }
        }
        else
        if(!max.equals(other.max)) { return false; }

        return true;
    }
    
    public int hashCode()
    {
        int result = 0;
        // Combines the hashes of id and max with the multiplier 31, with null counting as 0.
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (max == null ? 0 : max.hashCode());
        return result;
    }

    public M_UseLim_Details_Global()
    {
        id = null;
        max = null;
    }
        
    public M_UseLim_Details_Global(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        id = new M_LimitID(ctx);
        max = new M_Word(ctx);
    }
}
