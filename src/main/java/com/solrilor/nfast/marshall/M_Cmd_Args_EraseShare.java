/*
 * Carries the arguments of the command tagged 35: an M_PhysToken, an M_ShortHash and an M_Word,
 * with no flags word. token and hkt are required when marshalling. i may be null, and in that case
 * writing and printing go through M_Word's static null helpers instead of throwing.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_EraseShare extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        if(tag!=-1 && tag!=35) throw new MarshallTypeError("In M_Cmd_Args_EraseShare tag not legal value: "+tag);
        if(token == null) throw new MarshallTypeError("Field token of M_Cmd_Args_EraseShare may not be null");
        token.marshall(mc);
        if(hkt == null) throw new MarshallTypeError("Field hkt of M_Cmd_Args_EraseShare may not be null");
        hkt.marshall(mc);
        // A null i is not an error here. The null case is handed to M_Word.marshallNull instead of
        // raising MarshallTypeError as token and hkt do.
        if(i == null) M_Word.marshallNull(mc);
        else i.marshall(mc);
    }

    public void printout(PrintoutContext pc) {
        pc.pushIndent(".token");
        token.printout(pc);
        pc.popIndent();
        pc.pushIndent(".hkt");
        hkt.printout(pc);
        pc.popIndent();
        pc.pushIndent(".i");
        // Printing mirrors marshalling: a null i goes to M_Word.printoutNull inside the same .i
        // indent.
        if(i == null) M_Word.printoutNull(pc);
        else i.printout(pc);
        pc.popIndent();
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Args_EraseShare)) return false;
        M_Cmd_Args_EraseShare o2=(M_Cmd_Args_EraseShare)o;
        if(this.token==null) {
            if(o2.token!=null) return false;
        } else {
            if(!this.token.equals(o2.token)) return false;
        }
        if(this.hkt==null) {
            if(o2.hkt!=null) return false;
        } else {
            if(!this.hkt.equals(o2.hkt)) return false;
        }
        if(this.i==null) {
            if(o2.i!=null) return false;
        } else {
            if(!this.i.equals(o2.i)) return false;
        }
        return true;
    }

    public int hashCode() {
        int ret=0;
        ret=31*ret+(token==null?0:token.hashCode());
        ret=31*ret+(hkt==null?0:hkt.hashCode());
        ret=31*ret+(i==null?0:i.hashCode());
        return ret;
    }

    public M_Cmd_Args_EraseShare() { }

    public M_Cmd_Args_EraseShare(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        token=new M_PhysToken(uc);
        hkt=new M_ShortHash(uc);
        // The constructor always builds a new M_Word from the stream, so after unmarshalling i is
        // never null, whatever marshallNull wrote.
        i=new M_Word(uc);
    }

    public M_PhysToken token;
    public M_ShortHash hkt;
    public M_Word i;
}
