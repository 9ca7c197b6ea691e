/*
 * Carries a reply made of a flags word and a client identifier. Encoding writes flags and then the
 * client, and the decoding constructor reads them in the same order, which must be kept in step.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_NewClient extends M_Cmd_Reply implements Marshallable {
    public long flags;
    public M_ClientID client;


    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }


    /**
     * The tag is checked before anything is written. flags is then written before client's null
     * check, so a null client throws after flags is already in ctx.
     */
    public void marshall(MarshallContext ctx, int dtag) throws MarshallTypeError
    {
        if (dtag != -1 && dtag != 0x15) {
            throw new MarshallTypeError("In M_Cmd_Reply_NewClient tag not legal value: " + dtag);
        }
        ctx.stuffWord(flags);
        if (client == null) {
            throw new MarshallTypeError("Field client of M_Cmd_Reply_NewClient may not be null");
        }
        client.marshall(ctx);
    }


    public void printout(PrintoutContext ctx)
    {
        ctx.print(".flags= "); ctx.print(flags); ctx.println("");
        ctx.pushIndent(".client");
        client.printout(ctx);
        ctx.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Reply_NewClient)) {
            return false;
        }
        M_Cmd_Reply_NewClient other = (M_Cmd_Reply_NewClient)o;
        if (flags != other.flags) {
            return false;
        }
        if (client == null) {
            if (other.client != null) {
                return false;
            }
        } else {
            if (!client.equals(other.client)) {
                return false;
            }
        }
        return true;
    }


    public int hashCode()
    {
        int hash = 0;
        // flags, a long, is mixed in with long arithmetic and truncated to int. For example, flags
        // 2 with a null client gives 31*0+2 = 2, then 31*2+0 = 62.
        hash = (int)(31 * hash + flags);
        hash = 31 * hash + (client == null ? 0 : client.hashCode());
        return hash;
    }


    /**
      Creates an empty instance of M_Cmd_Reply_NewClient.
    */
    public M_Cmd_Reply_NewClient() {}


    public M_Cmd_Reply_NewClient(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        flags = ctx.pullWord();
        client = new M_ClientID(ctx);
    }


}
