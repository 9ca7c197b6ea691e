/*
 * Wraps the single M_KeyID argument of the command tagged 18. It writes the key, reads it from an
 * UnmarshallContext, prints it under .key, and compares by that key alone.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_Export extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        if(tag!=-1 && tag!=18) throw new MarshallTypeError("In M_Cmd_Args_Export tag not legal value: "+tag);
        // No field precedes the key, so a null key throws MarshallTypeError before anything is
        // written. equals still accepts a null key.
        if(key == null) throw new MarshallTypeError("Field key of M_Cmd_Args_Export may not be null");
        key.marshall(mc);
    }

    public void printout(PrintoutContext pc) {
        pc.pushIndent(".key");
        key.printout(pc);
        pc.popIndent();
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Args_Export)) return false;
        M_Cmd_Args_Export o2=(M_Cmd_Args_Export)o;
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

    public M_Cmd_Args_Export() { }

    public M_Cmd_Args_Export(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        key=new M_KeyID(uc);
    }

    public M_KeyID key;
}
