/*
 * Detail variant for use-limit kind 2, holding a required limit id and an optional maximum word.
 * The tagged marshall checks the caller's tag against 2, then writes id and then max. The
 * unmarshalling constructor reads them back in that same order.
 */
package com.solrilor.nfast.marshall;

public class M_UseLim_Details_Auth extends M_UseLim_Details implements Marshallable
{
    public M_LimitID id;
    public M_Word max;
    
    public void marshall (MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }
    
    public void marshall (MarshallContext ctx, int tag) throws MarshallTypeError
    {
        // A tag of 3, from an M_UseLimit whose type is Time, fails here with "tag not legal value:
        // 3", which keeps the type and the detail class in step.
        if(tag == -1) { tag = 2; } /* -1 means no tag was given */
		if(tag != 2) throw new MarshallTypeError("In M_UseLim_Details_Auth tag not legal value: " + tag);
        if(id == null) { throw new MarshallTypeError("Field id of M_UseLim_Details_Auth may not be null"); } id.marshall(ctx);
        // A null max reaches M_Word.marshallNull and throws NullPointerException.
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
        if(!(object instanceof M_UseLim_Details_Auth))
        {
            return false;
        }
        M_UseLim_Details_Auth other = (M_UseLim_Details_Auth) object;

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
        // Combines the same fields in the same order as equals, with null counting as 0.
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (max == null ? 0 : max.hashCode());
        return result;
    }

    public M_UseLim_Details_Auth()
    {
        id = null;
        max = null;
    }
        
    public M_UseLim_Details_Auth(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // The field order must match marshall: id first, then max.
        id = new M_LimitID(ctx);
        max = new M_Word(ctx);
    }
}
