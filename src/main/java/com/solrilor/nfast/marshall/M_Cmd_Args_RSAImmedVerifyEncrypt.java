/*
 * Carries a message, a public exponent and a modulus for tag 79. marshall writes them in that
 * order and the reading constructor reads them in the same order, so both must change together. A
 * null field throws when its turn comes, after any earlier fields were written.
 */
package com.solrilor.nfast.marshall;

/**
 * Argument block for tag 79: the message, then the public exponent and the modulus.
 */
public class M_Cmd_Args_RSAImmedVerifyEncrypt extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        // Tag -1 means the caller passed no tag; otherwise only 79 is accepted.
        if(tag!=-1 && tag!=79) throw new MarshallTypeError("In M_Cmd_Args_RSAImmedVerifyEncrypt tag not legal value: "+tag);
        if(m == null) throw new MarshallTypeError("Field m of M_Cmd_Args_RSAImmedVerifyEncrypt may not be null");
        m.marshall(mc);
        if(k_e == null) throw new MarshallTypeError("Field k_e of M_Cmd_Args_RSAImmedVerifyEncrypt may not be null");
        k_e.marshall(mc);
        if(k_n == null) throw new MarshallTypeError("Field k_n of M_Cmd_Args_RSAImmedVerifyEncrypt may not be null");
        k_n.marshall(mc);
    }

    public void printout(PrintoutContext pc) {
        pc.pushIndent(".m");
        m.printout(pc);
        pc.popIndent();
        pc.pushIndent(".k_e");
        k_e.printout(pc);
        pc.popIndent();
        pc.pushIndent(".k_n");
        k_n.printout(pc);
        pc.popIndent();
    }

    /**
     * A null field matches only a null field in the other object; the first mismatch returns
     * false.
     */
    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Args_RSAImmedVerifyEncrypt)) return false;
        M_Cmd_Args_RSAImmedVerifyEncrypt o2=(M_Cmd_Args_RSAImmedVerifyEncrypt)o;
        if(this.m==null) {
            if(o2.m!=null) return false;
        } else {
            if(!this.m.equals(o2.m)) return false;
        }
        if(this.k_e==null) {
            if(o2.k_e!=null) return false;
        } else {
            if(!this.k_e.equals(o2.k_e)) return false;
        }
        if(this.k_n==null) {
            if(o2.k_n!=null) return false;
        } else {
            if(!this.k_n.equals(o2.k_n)) return false;
        }
        return true;
    }

    public int hashCode() {
        int ret=0;
        // Combines the hashes as (h_m*31 + h_e)*31 + h_n, with a null field counting 0; hashes 1,
        // 2, 3 give 33 and then 1026.
        ret=31*ret+(m==null?0:m.hashCode());
        ret=31*ret+(k_e==null?0:k_e.hashCode());
        ret=31*ret+(k_n==null?0:k_n.hashCode());
        return ret;
    }

    public M_Cmd_Args_RSAImmedVerifyEncrypt() { }

    /**
     * Read order mirrors marshall: message, exponent, modulus.
     */
    public M_Cmd_Args_RSAImmedVerifyEncrypt(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        m=new M_Bignum(uc);
        k_e=new M_Bignum(uc);
        k_n=new M_Bignum(uc);
    }

    public M_Bignum m;
    public M_Bignum k_e;
    public M_Bignum k_n;
}
