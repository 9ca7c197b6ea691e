/*
 * Wraps a single key identifier, newkey, as a reply, with matching marshall, printout, equality
 * and decode paths. The wire form is newkey's encoding alone, and this class writes no count or
 * tag of its own.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_MergeKeyIDs extends M_Cmd_Reply implements Marshallable {
    public M_KeyID newkey;


    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }


    /**
     * The tag check comes first: -1 or 0x18 passes and anything else throws. newkey is mandatory,
     * so a null throws a MarshallTypeError rather than writing a placeholder.
     */
    public void marshall(MarshallContext ctx, int dtag) throws MarshallTypeError
    {
        if (dtag != -1 && dtag != 0x18) {
            throw new MarshallTypeError("In M_Cmd_Reply_MergeKeyIDs tag not legal value: " + dtag);
        }
        if (newkey == null) {
            throw new MarshallTypeError("Field newkey of M_Cmd_Reply_MergeKeyIDs may not be null");
        }
        newkey.marshall(ctx);
    }


    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".newkey");
        newkey.printout(ctx);
        ctx.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Reply_MergeKeyIDs)) {
            return false;
        }
        M_Cmd_Reply_MergeKeyIDs other = (M_Cmd_Reply_MergeKeyIDs)o;
        if (newkey == null) {
            if (other.newkey != null) {
                return false;
            }
        } else {
            if (!newkey.equals(other.newkey)) {
                return false;
            }
        }
        return true;
    }


    /**
     * equals and hashCode both depend only on newkey, so equal replies get equal hashes; a null
     * newkey hashes to 0.
     */
    public int hashCode()
    {
        int hash = 0;
        hash = 31 * hash + (newkey == null ? 0 : newkey.hashCode());
        return hash;
    }


    /**
      Creates an empty instance of M_Cmd_Reply_MergeKeyIDs.
    */
    public M_Cmd_Reply_MergeKeyIDs() {}


    public M_Cmd_Reply_MergeKeyIDs(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        newkey = new M_KeyID(ctx);
    }


}
