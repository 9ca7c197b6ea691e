/*
 * Marshals the arguments of the command tagged 15: flags, a key, a mechanism word printed through
 * M_Mech, the plaintext and an optional IV. The flags_given_iv bit decides whether given_iv is
 * written, read and printed. Writer and reader stay aligned only when that bit matches whether an
 * IV is present. marshall, printout and the UnmarshallContext constructor all test the bit at the
 * same point, after plain.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_Encrypt extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        if(tag!=-1 && tag!=15) throw new MarshallTypeError("In M_Cmd_Args_Encrypt tag not legal value: "+tag);
        {
            mc.stuffWord(flags);
        }
        if(key == null) throw new MarshallTypeError("Field key of M_Cmd_Args_Encrypt may not be null");
        key.marshall(mc);
        {
            mc.stuffWord(mech);
        }
        if(plain == null) throw new MarshallTypeError("Field plain of M_Cmd_Args_Encrypt may not be null");
        plain.marshall(mc);
        // the IV is only on the wire when flags_given_iv is set
        if((flags&flags_given_iv)!=0) {
            given_iv.marshall(mc);
        }
    }

    public void printout(PrintoutContext pc) {
        pc.print(".flags= ");
        // The named bit is printed before the raw number. For example, flags 1 prints "given_iv 1"
        // and flags 0 prints just "0".
        if((flags&flags_given_iv)!=0) {
            pc.print("given_iv ");
        }
        pc.print(flags);
        pc.println("");
        pc.pushIndent(".key");
        key.printout(pc);
        pc.popIndent();
        pc.println(".mech= "+M_Mech.toString(mech)+" "+mech);
        pc.pushIndent(".plain");
        plain.printout(pc);
        pc.popIndent();
        if((flags&flags_given_iv)!=0) {
            pc.pushIndent(".given_iv");
            given_iv.printout(pc);
            pc.popIndent();
        }
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Args_Encrypt)) return false;
        M_Cmd_Args_Encrypt o2=(M_Cmd_Args_Encrypt)o;
        if(this.flags!=o2.flags) return false;
        if(this.key==null) {
            if(o2.key!=null) return false;
        } else {
            if(!this.key.equals(o2.key)) return false;
        }
        if(this.mech!=o2.mech) return false;
        if(this.plain==null) {
            if(o2.plain!=null) return false;
        } else {
            if(!this.plain.equals(o2.plain)) return false;
        }
        // given_iv is compared here, and hashed below, whatever the flag says. An IV left on an
        // object whose bit is clear still affects equality even though marshall never writes it.
        if(this.given_iv==null) {
            if(o2.given_iv!=null) return false;
        } else {
            if(!this.given_iv.equals(o2.given_iv)) return false;
        }
        return true;
    }

    public int hashCode() {
        int ret=0;
        ret=31*ret+(int)flags;
        ret=31*ret+(key==null?0:key.hashCode());
        ret=31*ret+(int)mech;
        ret=31*ret+(plain==null?0:plain.hashCode());
        ret=31*ret+(given_iv==null?0:given_iv.hashCode());
        return ret;
    }

    public M_Cmd_Args_Encrypt() { }

    public M_Cmd_Args_Encrypt(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        {
            flags=uc.pullWord();
        }
        key=new M_KeyID(uc);
        {
            mech=uc.pullWord();
        }
        plain=new M_PlainText(uc);
        // The IV is read only when the bit is set, mirroring marshall. An object parsed with the
        // bit clear keeps given_iv null.
        if((flags&flags_given_iv)!=0) {
            given_iv=new M_IV(uc);
        }
    }

    public long flags;

    /**
     * Only bit 0 of flags gets a name. Other set bits show up solely in the printed number.
     */
    public static final int flags_given_iv=0x00000001;
    public M_KeyID key;
    public long mech;
    public M_PlainText plain;
    public M_IV given_iv;
}
