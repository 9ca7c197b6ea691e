/*
 * Represents a reply with tag 83 rather than a command's arguments. It holds a flags word and,
 * only when flags_exception is set, an M_SEEPassbackException. marshall, printout and the
 * UnmarshallContext constructor all branch on that bit. The flag and the exception field must
 * therefore be set together for a written reply to read back the same.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_LoadJar extends M_Cmd_Reply implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        if(tag!=-1 && tag!=83) throw new MarshallTypeError("In M_Cmd_Reply_LoadJar tag not legal value: "+tag);
        {
            mc.stuffWord(flags);
        }
        // the exception is only on the wire when flags_exception is set
        if((flags&flags_exception)!=0) {
            exception.marshall(mc);
        }
    }

    public void printout(PrintoutContext pc) {
        pc.print(".flags= ");
        // With flags equal to 1 this prints "exception 1". With 0 it prints only "0" and skips the
        // nested block below.
        if((flags&flags_exception)!=0) {
            pc.print("exception ");
        }
        pc.print(flags);
        pc.println("");
        if((flags&flags_exception)!=0) {
            pc.pushIndent(".exception");
            exception.printout(pc);
            pc.popIndent();
        }
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Reply_LoadJar)) return false;
        M_Cmd_Reply_LoadJar o2=(M_Cmd_Reply_LoadJar)o;
        if(this.flags!=o2.flags) return false;
        // equals, and hashCode below, include exception even when the bit is clear, although such
        // an exception is never written.
        if(this.exception==null) {
            if(o2.exception!=null) return false;
        } else {
            if(!this.exception.equals(o2.exception)) return false;
        }
        return true;
    }

    public int hashCode() {
        int ret=0;
        ret=31*ret+(int)flags;
        ret=31*ret+(exception==null?0:exception.hashCode());
        return ret;
    }

    public M_Cmd_Reply_LoadJar() { }

    public M_Cmd_Reply_LoadJar(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        {
            flags=uc.pullWord();
        }
        if((flags&flags_exception)!=0) {
            // A reply read with the bit clear leaves exception null.
            exception=new M_SEEPassbackException(uc);
        }
    }

    public long flags;

    public static final int flags_exception=0x00000001;
    public M_SEEPassbackException exception;
}
