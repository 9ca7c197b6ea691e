/*
 * Tagged union of a use-limit kind and its details. The type word is written first and is then
 * handed to the details as their tag, so details whose class does not match the type are rejected.
 * Unmarshalling reads the type and picks Global, Auth or Time details from it, rejecting any other
 * value.
 */
package com.solrilor.nfast.marshall;

public class M_UseLimit implements Marshallable
{
    public long type;
    public M_UseLim_Details details; /* varadic structure reference */
    
    public void marshall (MarshallContext ctx) throws MarshallTypeError
    {
        ctx.stuffWord(type);
        // For example, type 1 with M_UseLim_Details_Time details fails inside that class with "tag
        // not legal value: 1".
        if(details == null) { throw new MarshallTypeError("Field details of M_UseLimit may not be null"); } details.marshall(ctx, (int) type);
    }
    
    public void printout (PrintoutContext p)
    {
		p.println(".type= " + M_UseLim.toString(type) + " " + type);
        p.pushIndent(".details");
        // Each kind gets its own label under .details; an unknown type prints the .details label
        // but no detail fields.
        switch((int) type)
        {
        case 1:
            p.pushIndent(".global");
            details.printout(p);
            p.popIndent();
            break;
        case 2:
            p.pushIndent(".auth");
            details.printout(p);
            p.popIndent();
            break;
        case 3:
            p.pushIndent(".time");
            details.printout(p);
            p.popIndent();
            break;
        default:
            break;
        }
        
        p.popIndent();
    }

    public boolean equals(Object object)
    {
        // Check in case of comparison of different types of Marshallable
        if(!(object instanceof M_UseLimit))
        {
            return false;
        }
        M_UseLimit other = (M_UseLimit) object;

        if(type != other.type) { return false; }

        if(details == null)
        {
            if(other.details != null) { return false; }
        }
        else
        if(!details.equals(other.details)) { return false; }

        return true;
    }
    
    public int hashCode()
    {
        int result = 0;
        // type is cast to int, so only its low 32 bits affect the hash.
        result = 31 * result + (int)type;
        result = 31 * result + (details == null ? 0 : details.hashCode());
        return result;
    }

    public M_UseLimit()
    {
        details = null;
		type = 0;
    }
    
    public M_UseLimit(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        type = ctx.pullWord();
        switch((int) type)
        {
        case 1:
            details = new M_UseLim_Details_Global(ctx);
            break;
        case 2:
            details = new M_UseLim_Details_Auth(ctx);
            break;
        case 3:
            details = new M_UseLim_Details_Time(ctx);
            break;
        default:
            {
                // Unknown types stop here, so an unmarshalled M_UseLimit always has non-null
                // details of the class matching its type.
                throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
            }
        }
    }
}
