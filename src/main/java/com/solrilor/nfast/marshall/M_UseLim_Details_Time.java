/*
 * Detail variant for use-limit kind 3, carrying one seconds word. Its tagged marshall accepts only
 * tag 3, or the no-tag value -1, and then writes seconds. The unmarshalling constructor reads that
 * single word back.
 */
package com.solrilor.nfast.marshall;

public class M_UseLim_Details_Time extends M_UseLim_Details implements Marshallable
{
    public M_Word seconds;
    
    public void marshall (MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }
    
    public void marshall (MarshallContext ctx, int tag) throws MarshallTypeError
    {
        if(tag == -1) { tag = 3; } /* -1 means no tag was given */
		// The check runs before any bytes are added, so a rejected tag leaves the context
		// unchanged.
		if(tag != 3) throw new MarshallTypeError("In M_UseLim_Details_Time tag not legal value: " + tag);
        // A null seconds ends in the NullPointerException thrown by M_Word.marshallNull.
        if (seconds == null) { M_Word.marshallNull(ctx); } else { seconds.marshall(ctx); }
    }
    
    public void printout (PrintoutContext p)
    {
        p.pushIndent(".seconds");
        if (seconds == null) { M_Word.printoutNull(p); } else { seconds.printout(p); }
        p.popIndent();
        
    }

    public boolean equals(Object object)
    {
        // Check in case of comparison of different types of Marshallable
        if(!(object instanceof M_UseLim_Details_Time))
        {
            return false;
        }
        M_UseLim_Details_Time other = (M_UseLim_Details_Time) object;

        // Two null seconds values compare equal; otherwise M_Word compares the stored numbers.
        if(seconds == null)
        {
            if(other.seconds != null) { return false; }
        }
        else
        if(!seconds.equals(other.seconds)) { return false; }

        return true;
    }
    
    public int hashCode()
    {
        int result = 0;
        result = 31 * result + (seconds == null ? 0 : seconds.hashCode());
        return result;
    }

    public M_UseLim_Details_Time()
    {
        seconds = null;
    }
        
    public M_UseLim_Details_Time(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        seconds = new M_Word(ctx);
    }
}
