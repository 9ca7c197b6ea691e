/*
 * Holds one big-number result, r, for a reply, and encodes it, prints it under ".r", compares it
 * and decodes it from an unmarshall context. A null r is allowed and is written through M_Bignum's
 * null encoding.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_ModExp extends M_Cmd_Reply implements Marshallable {
    public M_Bignum r;


    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }


    /**
     * Unlike the single-tag replies, three values, 1, 2 and 3, pass the check along with -1, so
     * this one type can be marshalled under any of them. The tag itself is not written here.
     */
    public void marshall(MarshallContext ctx, int dtag) throws MarshallTypeError
    {
        if (dtag != -1 && dtag != 1 && dtag != 2 && dtag != 3) {
            throw new MarshallTypeError("In M_Cmd_Reply_ModExp tag not legal value: " + dtag);
        }
        if (r == null) {
            M_Bignum.marshallNull(ctx);
        } else {
            r.marshall(ctx);
        }
    }


    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".r");
        if (r == null) {
            M_Bignum.printoutNull(ctx);
        } else {
            r.printout(ctx);
        }
        ctx.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Reply_ModExp)) {
            return false;
        }
        M_Cmd_Reply_ModExp other = (M_Cmd_Reply_ModExp)o;
        if (r == null) {
            if (other.r != null) {
                return false;
            }
        } else {
            if (!r.equals(other.r)) {
                return false;
            }
        }
        return true;
    }


    public int hashCode()
    {
        int hash = 0;
        hash = 31 * hash + (r == null ? 0 : r.hashCode());
        return hash;
    }


    /**
      Creates an empty instance of M_Cmd_Reply_ModExp.
    */
    public M_Cmd_Reply_ModExp() {}


    public M_Cmd_Reply_ModExp(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reading r is the whole decode, mirroring marshall, which writes nothing else.
        r = new M_Bignum(ctx);
    }


}
