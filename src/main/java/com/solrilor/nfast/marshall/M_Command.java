/*
 * Encodes and decodes one command. marshall writes cmd, tag and flags, then hands the argument
 * block the command number as its tag, so a block of the wrong class for that command throws. The
 * reading constructor reads the same three header values and then picks the argument class by cmd.
 * Only the commands listed in that switch can be decoded.
 */
package com.solrilor.nfast.marshall;

/**
 * A command as it goes on the wire: the command number, the tag, the flags word, then the
 * argument body of that command.
 */
public class M_Command implements Marshallable {
    public long cmd;
    /**
     * Starts as tag 0, since callers that do not care about tags never set it.
     */
    public M_Tag tag = new M_Tag(0);
    public long flags;
    public M_Cmd_Args args;

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        // cmd is written before the null check on tag, so a null tag throws after one word is
        // already in the context.
        mc.stuffWord(cmd);
        if(tag == null) throw new MarshallTypeError("Field tag of M_Command may not be null");
        tag.marshall(mc);
        mc.stuffWord(flags);
        if(args == null) throw new MarshallTypeError("Field args of M_Command may not be null");
        // The int cast keeps the low 32 bits of cmd. For example, cmd 54 with a NoOp block passes,
        // while cmd 78 with the same block throws.
        args.marshall(mc, (int)cmd);
    }

    public void printout(PrintoutContext pc) {
        pc.println(".cmd= " + M_Cmd.toString(cmd) + " " + cmd);
        pc.print(".flags= ");
        pc.print(flags);
        pc.println("");
        pc.pushIndent(".args");
        if(args != null) args.printout(pc);
        pc.popIndent();
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Command)) return false;
        M_Command o2=(M_Command)o;
        if(this.cmd!=o2.cmd || this.flags!=o2.flags) return false;
        if(this.tag==null ? o2.tag!=null : !this.tag.equals(o2.tag)) return false;
        return this.args==null ? o2.args==null : this.args.equals(o2.args);
    }

    public int hashCode() {
        int ret=0;
        // Casting to int drops the high 32 bits of cmd and flags, so values that differ only there
        // hash alike, though equals still tells them apart.
        ret=31*ret+(int)cmd;
        ret=31*ret+(tag==null?0:tag.hashCode());
        ret=31*ret+(int)flags;
        ret=31*ret+(args==null?0:args.hashCode());
        return ret;
    }

    public M_Command() { }

    /**
     * Reads cmd, tag and flags, then the argument body chosen by cmd.
     */
    public M_Command(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        cmd=uc.pullWord();
        tag=new M_Tag(uc);
        flags=uc.pullWord();
        // A cmd beyond int range wraps in the cast, and any unlisted value throws after cmd, tag
        // and flags have already been read from the context.
        switch((int)cmd) {
        case M_Cmd.Duplicate: args=new M_Cmd_Args_Duplicate(uc); break;
        case M_Cmd.Destroy: args=new M_Cmd_Args_Destroy(uc); break;
        case M_Cmd.Encrypt: args=new M_Cmd_Args_Encrypt(uc); break;
        case M_Cmd.Export: args=new M_Cmd_Args_Export(uc); break;
        case M_Cmd.NewClient: args=new M_Cmd_Args_NewClient(uc); break;
        case M_Cmd.ExistingClient: args=new M_Cmd_Args_ExistingClient(uc); break;
        case M_Cmd.EraseShare: args=new M_Cmd_Args_EraseShare(uc); break;
        case M_Cmd.EraseFile: args=new M_Cmd_Args_EraseFile(uc); break;
        case M_Cmd.Fail: args=new M_Cmd_Args_Fail(uc); break;
        case M_Cmd.NoOp: args=new M_Cmd_Args_NoOp(uc); break;
        case M_Cmd.DeriveKey: args=new M_Cmd_Args_DeriveKey(uc); break;
        case M_Cmd.BignumOp: args=new M_Cmd_Args_BignumOp(uc); break;
        case M_Cmd.RSAImmedSignDecrypt: args=new M_Cmd_Args_RSAImmedSignDecrypt(uc); break;
        case M_Cmd.RSAImmedVerifyEncrypt: args=new M_Cmd_Args_RSAImmedVerifyEncrypt(uc); break;
        case M_Cmd.DeleteSEEObject: args=new M_Cmd_Args_DeleteSEEObject(uc); break;
        default: throw new MarshallTypeError("In M_Command cmd not supported: "+cmd);
        }
    }
}
