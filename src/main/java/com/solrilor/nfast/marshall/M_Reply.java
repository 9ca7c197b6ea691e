/*
 * Carries one reply. cmd, status, tag and flags are always written and read, and a body follows
 * only when the status is OK. Reading picks the body class from cmd, and several commands share
 * one class. Writing hands cmd to the body as its tag, so the body checks that the command fits
 * it. equals and hashCode cover all five fields.
 */
package com.solrilor.nfast.marshall;

/**
 * A reply as it goes on the wire: the command number, the status, the tag, the flags word, then,
 * only when the status is OK, the reply body of that command. Commands whose reply has no fields
 * leave reply null.
 */
public class M_Reply implements Marshallable {
    public long cmd;
    public long status;
    /**
     * tag starts as tag 0, so a new reply can be marshalled without setting it; marshall still
     * rejects a tag that has been set to null.
     */
    public M_Tag tag = new M_Tag(0);
    public long flags;
    public M_Cmd_Reply reply;

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        mc.stuffWord(cmd);
        mc.stuffWord(status);
        if(tag == null) throw new MarshallTypeError("Field tag of M_Reply may not be null");
        tag.marshall(mc);
        mc.stuffWord(flags);
        // A non-OK status writes no body even if reply is set, and an OK status with a null reply
        // writes only the header. This matches what the constructor reads back. cmd is narrowed to
        // int to serve as the body's tag.
        if(status == M_Status.OK && reply != null) reply.marshall(mc, (int)cmd);
    }

    public void printout(PrintoutContext pc) {
        pc.println(".cmd= " + M_Cmd.toString(cmd) + " " + cmd);
        pc.println(".status= " + M_Status.toString(status) + " " + status);
        pc.print(".flags= ");
        pc.print(flags);
        pc.println("");
        pc.pushIndent(".reply");
        if(reply != null) reply.printout(pc);
        pc.popIndent();
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Reply)) return false;
        M_Reply o2=(M_Reply)o;
        if(this.cmd!=o2.cmd || this.status!=o2.status || this.flags!=o2.flags) return false;
        if(this.tag==null ? o2.tag!=null : !this.tag.equals(o2.tag)) return false;
        return this.reply==null ? o2.reply==null : this.reply.equals(o2.reply);
    }

    public int hashCode() {
        // This uses int arithmetic, which wraps on overflow, and each long field is cast to int
        // first, keeping its low 32 bits.
        int ret=0;
        ret=31*ret+(int)cmd;
        ret=31*ret+(int)status;
        ret=31*ret+(tag==null?0:tag.hashCode());
        ret=31*ret+(int)flags;
        ret=31*ret+(reply==null?0:reply.hashCode());
        return ret;
    }

    public M_Reply() { }

    /**
     * Reads cmd, status, tag and flags, then the reply body chosen by cmd when the status is OK.
     */
    public M_Reply(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        cmd=uc.pullWord();
        status=uc.pullWord();
        tag=new M_Tag(uc);
        flags=uc.pullWord();
        // On any non-OK status, reading stops after the flags word, leaving reply null and any
        // further bytes unread.
        if(status != M_Status.OK) return;
        // Cases that list several commands share one body class; for example, ModExpCrt reads an
        // M_Cmd_Reply_ModExp.
        switch((int)cmd) {
        case M_Cmd.ModExp: case M_Cmd.ModExpCrt: case M_Cmd.ModExpCrtPar: reply=new M_Cmd_Reply_ModExp(uc); break;
        case M_Cmd.OldEnquiry: reply=new M_Cmd_Reply_OldEnquiry(uc); break;
        case M_Cmd.NewClient: reply=new M_Cmd_Reply_NewClient(uc); break;
        case M_Cmd.MergeKeyIDs: reply=new M_Cmd_Reply_MergeKeyIDs(uc); break;
        case M_Cmd.LoadLogicalToken: reply=new M_Cmd_Reply_LoadLogicalToken(uc); break;
        case M_Cmd.NewEnquiry: reply=new M_Cmd_Reply_NewEnquiry(uc); break;
        case M_Cmd.ModuleInfo: reply=new M_Cmd_Reply_ModuleInfo(uc); break;
        case M_Cmd.MakeBlob: reply=new M_Cmd_Reply_MakeBlob(uc); break;
        case M_Cmd.RSAImmedSignDecrypt: case M_Cmd.RSAImmedVerifyEncrypt: reply=new M_Cmd_Reply_RSAImmedSignDecrypt(uc); break;
        case M_Cmd.LoadJar: reply=new M_Cmd_Reply_LoadJar(uc); break;
        case M_Cmd.NVMemList: reply=new M_Cmd_Reply_NVMemList(uc); break;
        case M_Cmd.NVMemOp: reply=new M_Cmd_Reply_NVMemOp(uc); break;
        // An OK reply for a command not listed here gets no body, and the bytes that follow stay
        // unread in the context.
        default: reply=null;
        }
    }
}
