/*
 * Carries a single module ID for tag 54. marshall checks the tag and writes it, the reading
 * constructor rebuilds it from the context, and equals and hashCode compare and hash that one
 * field.
 */
package com.solrilor.nfast.marshall;

/**
 * Argument block for tag 54, consisting only of a module ID.
 */
public class M_Cmd_Args_NoOp extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        // The untagged overload passes -1, meaning no tag to check; a tag other than -1 or 54
        // throws before anything is written.
        if(tag!=-1 && tag!=54) throw new MarshallTypeError("In M_Cmd_Args_NoOp tag not legal value: "+tag);
        if(module == null) throw new MarshallTypeError("Field module of M_Cmd_Args_NoOp may not be null");
        module.marshall(mc);
    }

    public void printout(PrintoutContext pc) {
        pc.pushIndent(".module");
        module.printout(pc);
        pc.popIndent();
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Args_NoOp)) return false;
        M_Cmd_Args_NoOp o2=(M_Cmd_Args_NoOp)o;
        if(this.module==null) {
            if(o2.module!=null) return false;
        } else {
            if(!this.module.equals(o2.module)) return false;
        }
        return true;
    }

    public int hashCode() {
        int ret=0;
        // With one field, 31*0 adds nothing, leaving the module's own hash, or 0 when module is
        // null.
        ret=31*ret+(module==null?0:module.hashCode());
        return ret;
    }

    public M_Cmd_Args_NoOp() { }

    public M_Cmd_Args_NoOp(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        module=new M_ModuleID(uc);
    }

    public M_ModuleID module;
}
