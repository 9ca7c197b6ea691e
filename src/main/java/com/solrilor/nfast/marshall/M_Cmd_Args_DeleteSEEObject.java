/*
 * Serializes, parses, prints, compares and hashes the arguments of the command whose tag is 84: a
 * flags word, then an M_WorldID, then an M_JObjID. The stream carries no field names, so marshall
 * and the UnmarshallContext constructor must use the same field order. Reordering one without the
 * other misaligns every later read. Both reference fields are required when writing, but equals
 * and hashCode still accept nulls.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_DeleteSEEObject extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        // Tag -1 means the caller gave no tag. Any other value except 84 is rejected before
        // anything is written.
        if(tag!=-1 && tag!=84) throw new MarshallTypeError("In M_Cmd_Args_DeleteSEEObject tag not legal value: "+tag);
        {
            mc.stuffWord(flags);
        }
        // A null reference field aborts with MarshallTypeError after flags has already been
        // stuffed, so the context can be left holding part of a record.
        if(worldid == null) throw new MarshallTypeError("Field worldid of M_Cmd_Args_DeleteSEEObject may not be null");
        worldid.marshall(mc);
        if(jobjid == null) throw new MarshallTypeError("Field jobjid of M_Cmd_Args_DeleteSEEObject may not be null");
        jobjid.marshall(mc);
    }

    public void printout(PrintoutContext pc) {
        pc.print(".flags= ");
        pc.print(flags);
        pc.println("");
        pc.pushIndent(".worldid");
        worldid.printout(pc);
        pc.popIndent();
        pc.pushIndent(".jobjid");
        jobjid.printout(pc);
        pc.popIndent();
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Args_DeleteSEEObject)) return false;
        M_Cmd_Args_DeleteSEEObject o2=(M_Cmd_Args_DeleteSEEObject)o;
        if(this.flags!=o2.flags) return false;
        if(this.worldid==null) {
            if(o2.worldid!=null) return false;
        } else {
            if(!this.worldid.equals(o2.worldid)) return false;
        }
        if(this.jobjid==null) {
            if(o2.jobjid!=null) return false;
        } else {
            if(!this.jobjid.equals(o2.jobjid)) return false;
        }
        return true;
    }

    public int hashCode() {
        int ret=0;
        ret=31*ret+(int)flags;
        ret=31*ret+(worldid==null?0:worldid.hashCode());
        ret=31*ret+(jobjid==null?0:jobjid.hashCode());
        return ret;
    }

    public M_Cmd_Args_DeleteSEEObject() { }

    public M_Cmd_Args_DeleteSEEObject(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        {
            flags=uc.pullWord();
        }
        worldid=new M_WorldID(uc);
        jobjid=new M_JObjID(uc);
    }

    public long flags;
    public M_WorldID worldid;
    public M_JObjID jobjid;
}
