/*
 * Holds the single big number result of tag 78 or 79, and writes, reads, compares and hashes that
 * field alone.
 */
package com.solrilor.nfast.marshall;

/**
 * Reply body carrying one big number result, r. Tags 78 and 79 are both accepted, so the same
 * reply body serves RSAImmedSignDecrypt and RSAImmedVerifyEncrypt.
 */
public class M_Cmd_Reply_RSAImmedSignDecrypt extends M_Cmd_Reply implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        // Both 78 and 79 pass, along with -1 from the untagged overload, so one class stands as
        // the reply of either command; any other tag throws before r is written.
        if(tag!=-1 && tag!=78 && tag!=79) throw new MarshallTypeError("In M_Cmd_Reply_RSAImmedSignDecrypt tag not legal value: "+tag);
        if(r == null) throw new MarshallTypeError("Field r of M_Cmd_Reply_RSAImmedSignDecrypt may not be null");
        r.marshall(mc);
    }

    public void printout(PrintoutContext pc) {
        pc.pushIndent(".r");
        r.printout(pc);
        pc.popIndent();
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Reply_RSAImmedSignDecrypt)) return false;
        M_Cmd_Reply_RSAImmedSignDecrypt o2=(M_Cmd_Reply_RSAImmedSignDecrypt)o;
        if(this.r==null) {
            if(o2.r!=null) return false;
        } else {
            if(!this.r.equals(o2.r)) return false;
        }
        return true;
    }

    public int hashCode() {
        int ret=0;
        // With one field the hash is r's own hash, or 0 for a null r.
        ret=31*ret+(r==null?0:r.hashCode());
        return ret;
    }

    public M_Cmd_Reply_RSAImmedSignDecrypt() { }

    public M_Cmd_Reply_RSAImmedSignDecrypt(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        // Nothing read here tells 78 from 79, so the caller must already know which command the
        // reply belongs to.
        r=new M_Bignum(uc);
    }

    public M_Bignum r;
}
