/*
 * Marshals, prints, compares and decodes a reply that holds one key identifier, idkt. The encoding
 * is only idkt's own encoding, and the decoding constructor reads it back the same way, so the two
 * must stay in step.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_LoadLogicalToken extends M_Cmd_Reply implements Marshallable {
    public M_KeyID idkt;


    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }


    /**
     * dtag -1, which the one-argument overload passes, skips the tag check; otherwise only 0x22 is
     * accepted and anything else throws before any output. A null idkt throws rather than being
     * written as empty.
     */
    public void marshall(MarshallContext ctx, int dtag) throws MarshallTypeError
    {
        if (dtag != -1 && dtag != 0x22) {
            throw new MarshallTypeError("In M_Cmd_Reply_LoadLogicalToken tag not legal value: " + dtag);
        }
        if (idkt == null) {
            throw new MarshallTypeError("Field idkt of M_Cmd_Reply_LoadLogicalToken may not be null");
        }
        idkt.marshall(ctx);
    }


    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".idkt");
        idkt.printout(ctx);
        ctx.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Reply_LoadLogicalToken)) {
            return false;
        }
        M_Cmd_Reply_LoadLogicalToken other = (M_Cmd_Reply_LoadLogicalToken)o;
        if (idkt == null) {
            if (other.idkt != null) {
                return false;
            }
        } else {
            if (!idkt.equals(other.idkt)) {
                return false;
            }
        }
        return true;
    }


    public int hashCode()
    {
        int hash = 0;
        // With one field, the result is 31*0 plus idkt's hash, which is just idkt's hash, or 0
        // when idkt is null.
        hash = 31 * hash + (idkt == null ? 0 : idkt.hashCode());
        return hash;
    }


    /**
      Creates an empty instance of M_Cmd_Reply_LoadLogicalToken.
    */
    public M_Cmd_Reply_LoadLogicalToken() {}


    public M_Cmd_Reply_LoadLogicalToken(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        idkt = new M_KeyID(ctx);
    }


}
