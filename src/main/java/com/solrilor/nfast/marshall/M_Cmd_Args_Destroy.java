/*
 * Wraps the single M_KeyID argument of the command tagged 14. It writes the key, reads it back
 * from an UnmarshallContext, prints it under the .key label, and compares or hashes on it alone.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_Destroy extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        if(tag!=-1 && tag!=14) throw new MarshallTypeError("In M_Cmd_Args_Destroy tag not legal value: "+tag);
        // A null key is refused when marshalling, yet equals treats two null keys as equal and
        // hashCode gives them 0.
        if(key == null) throw new MarshallTypeError("Field key of M_Cmd_Args_Destroy may not be null");
        key.marshall(mc);
    }

    public void printout(PrintoutContext pc) {
        pc.pushIndent(".key");
        key.printout(pc);
        pc.popIndent();
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Args_Destroy)) return false;
        M_Cmd_Args_Destroy o2=(M_Cmd_Args_Destroy)o;
        if(this.key==null) {
            if(o2.key!=null) return false;
        } else {
            if(!this.key.equals(o2.key)) return false;
        }
        return true;
    }

    public int hashCode() {
        int ret=0;
        ret=31*ret+(key==null?0:key.hashCode());
        return ret;
    }

    public M_Cmd_Args_Destroy() { }

    public M_Cmd_Args_Destroy(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        key=new M_KeyID(uc);
    }

    public M_KeyID key;
}
