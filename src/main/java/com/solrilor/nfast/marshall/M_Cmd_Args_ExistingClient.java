/*
 * Serializes the arguments of the command tagged 22, a flags word followed by an M_ClientID, and
 * rebuilds them in the same order from an UnmarshallContext. printout shows flags as a bare number
 * with no named bits, then nests the client under .client. equals and hashCode compare flags by
 * value and client through its own methods.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ExistingClient extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        if(tag!=-1 && tag!=22) throw new MarshallTypeError("In M_Cmd_Args_ExistingClient tag not legal value: "+tag);
        {
            mc.stuffWord(flags);
        }
        // The null check comes after flags is stuffed, so a null client throws with one word
        // already written to the context.
        if(client == null) throw new MarshallTypeError("Field client of M_Cmd_Args_ExistingClient may not be null");
        client.marshall(mc);
    }

    public void printout(PrintoutContext pc) {
        pc.print(".flags= ");
        pc.print(flags);
        pc.println("");
        pc.pushIndent(".client");
        client.printout(pc);
        pc.popIndent();
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Args_ExistingClient)) return false;
        M_Cmd_Args_ExistingClient o2=(M_Cmd_Args_ExistingClient)o;
        if(this.flags!=o2.flags) return false;
        if(this.client==null) {
            if(o2.client!=null) return false;
        } else {
            if(!this.client.equals(o2.client)) return false;
        }
        return true;
    }

    public int hashCode() {
        int ret=0;
        ret=31*ret+(int)flags;
        ret=31*ret+(client==null?0:client.hashCode());
        return ret;
    }

    public M_Cmd_Args_ExistingClient() { }

    public M_Cmd_Args_ExistingClient(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        {
            flags=uc.pullWord();
        }
        client=new M_ClientID(uc);
    }

    public long flags;
    public M_ClientID client;
}
