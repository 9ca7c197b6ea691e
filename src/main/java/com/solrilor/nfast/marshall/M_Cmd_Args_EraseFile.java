/*
 * Encodes the arguments of the command tagged 39: a flags word, an M_PhysToken and an M_FileInfo,
 * in that fixed order for both marshall and the UnmarshallContext constructor. printout writes
 * flags as a plain number and nests the two objects under .token and .file. equals and hashCode
 * cover all three fields and accept nulls.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_EraseFile extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        if(tag!=-1 && tag!=39) throw new MarshallTypeError("In M_Cmd_Args_EraseFile tag not legal value: "+tag);
        {
            mc.stuffWord(flags);
        }
        // token and file are both required when writing. If token is null, the flags word has
        // already been stuffed when the exception is thrown.
        if(token == null) throw new MarshallTypeError("Field token of M_Cmd_Args_EraseFile may not be null");
        token.marshall(mc);
        if(file == null) throw new MarshallTypeError("Field file of M_Cmd_Args_EraseFile may not be null");
        file.marshall(mc);
    }

    public void printout(PrintoutContext pc) {
        pc.print(".flags= ");
        pc.print(flags);
        pc.println("");
        pc.pushIndent(".token");
        token.printout(pc);
        pc.popIndent();
        pc.pushIndent(".file");
        file.printout(pc);
        pc.popIndent();
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Args_EraseFile)) return false;
        M_Cmd_Args_EraseFile o2=(M_Cmd_Args_EraseFile)o;
        if(this.flags!=o2.flags) return false;
        if(this.token==null) {
            if(o2.token!=null) return false;
        } else {
            if(!this.token.equals(o2.token)) return false;
        }
        if(this.file==null) {
            if(o2.file!=null) return false;
        } else {
            if(!this.file.equals(o2.file)) return false;
        }
        return true;
    }

    public int hashCode() {
        int ret=0;
        // Fields are folded in declaration order with a factor of 31, so swapping the token and
        // file values between two instances generally changes the hash.
        ret=31*ret+(int)flags;
        ret=31*ret+(token==null?0:token.hashCode());
        ret=31*ret+(file==null?0:file.hashCode());
        return ret;
    }

    public M_Cmd_Args_EraseFile() { }

    public M_Cmd_Args_EraseFile(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        {
            flags=uc.pullWord();
        }
        token=new M_PhysToken(uc);
        file=new M_FileInfo(uc);
    }

    public long flags;
    public M_PhysToken token;
    public M_FileInfo file;
}
