/*
 * Carries the six big numbers of an RSA private operation for tag 78. marshall writes them in a
 * fixed order, message first and then the five key parts, and the reading constructor pulls them
 * back in that same order, so the two must change together. Each field is checked for null just
 * before it is written. A null later field therefore throws only after the earlier fields are
 * already in the context.
 */
package com.solrilor.nfast.marshall;

/**
 * Argument block for tag 78: the message, then the private key in CRT form (primes p and q,
 * the exponents d mod (p-1) and d mod (q-1), and q^-1 mod p).
 */
public class M_Cmd_Args_RSAImmedSignDecrypt extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        // Tag -1 comes from the untagged overload and skips the check; any value but 78 is
        // rejected before any output.
        if(tag!=-1 && tag!=78) throw new MarshallTypeError("In M_Cmd_Args_RSAImmedSignDecrypt tag not legal value: "+tag);
        if(m == null) throw new MarshallTypeError("Field m of M_Cmd_Args_RSAImmedSignDecrypt may not be null");
        m.marshall(mc);
        if(k_p == null) throw new MarshallTypeError("Field k_p of M_Cmd_Args_RSAImmedSignDecrypt may not be null");
        k_p.marshall(mc);
        if(k_q == null) throw new MarshallTypeError("Field k_q of M_Cmd_Args_RSAImmedSignDecrypt may not be null");
        k_q.marshall(mc);
        if(k_dmp1 == null) throw new MarshallTypeError("Field k_dmp1 of M_Cmd_Args_RSAImmedSignDecrypt may not be null");
        k_dmp1.marshall(mc);
        if(k_dmq1 == null) throw new MarshallTypeError("Field k_dmq1 of M_Cmd_Args_RSAImmedSignDecrypt may not be null");
        k_dmq1.marshall(mc);
        if(k_iqmp == null) throw new MarshallTypeError("Field k_iqmp of M_Cmd_Args_RSAImmedSignDecrypt may not be null");
        k_iqmp.marshall(mc);
    }

    /**
     * Prints each field under a label equal to its name, in the same order the fields go on the
     * wire.
     */
    public void printout(PrintoutContext pc) {
        pc.pushIndent(".m");
        m.printout(pc);
        pc.popIndent();
        pc.pushIndent(".k_p");
        k_p.printout(pc);
        pc.popIndent();
        pc.pushIndent(".k_q");
        k_q.printout(pc);
        pc.popIndent();
        pc.pushIndent(".k_dmp1");
        k_dmp1.printout(pc);
        pc.popIndent();
        pc.pushIndent(".k_dmq1");
        k_dmq1.printout(pc);
        pc.popIndent();
        pc.pushIndent(".k_iqmp");
        k_iqmp.printout(pc);
        pc.popIndent();
    }

    /**
     * Fields are compared pairwise in declaration order; a null field equals only a null field,
     * and the first mismatch returns false.
     */
    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Args_RSAImmedSignDecrypt)) return false;
        M_Cmd_Args_RSAImmedSignDecrypt o2=(M_Cmd_Args_RSAImmedSignDecrypt)o;
        if(this.m==null) {
            if(o2.m!=null) return false;
        } else {
            if(!this.m.equals(o2.m)) return false;
        }
        if(this.k_p==null) {
            if(o2.k_p!=null) return false;
        } else {
            if(!this.k_p.equals(o2.k_p)) return false;
        }
        if(this.k_q==null) {
            if(o2.k_q!=null) return false;
        } else {
            if(!this.k_q.equals(o2.k_q)) return false;
        }
        if(this.k_dmp1==null) {
            if(o2.k_dmp1!=null) return false;
        } else {
            if(!this.k_dmp1.equals(o2.k_dmp1)) return false;
        }
        if(this.k_dmq1==null) {
            if(o2.k_dmq1!=null) return false;
        } else {
            if(!this.k_dmq1.equals(o2.k_dmq1)) return false;
        }
        if(this.k_iqmp==null) {
            if(o2.k_iqmp!=null) return false;
        } else {
            if(!this.k_iqmp.equals(o2.k_iqmp)) return false;
        }
        return true;
    }

    public int hashCode() {
        // Folds the six field hashes as ret = 31*ret + h, with a null field adding 0. With hashes
        // 1, 2, 3, 0, 0, 0 the steps give 1, 33, 1026, 31806, 985986, 30565566. Larger values wrap
        // silently in int arithmetic.
        int ret=0;
        ret=31*ret+(m==null?0:m.hashCode());
        ret=31*ret+(k_p==null?0:k_p.hashCode());
        ret=31*ret+(k_q==null?0:k_q.hashCode());
        ret=31*ret+(k_dmp1==null?0:k_dmp1.hashCode());
        ret=31*ret+(k_dmq1==null?0:k_dmq1.hashCode());
        ret=31*ret+(k_iqmp==null?0:k_iqmp.hashCode());
        return ret;
    }

    public M_Cmd_Args_RSAImmedSignDecrypt() { }

    /**
     * Reads the six numbers in the same order marshall writes them; swapping two lines would
     * silently put values into the wrong fields.
     */
    public M_Cmd_Args_RSAImmedSignDecrypt(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        m=new M_Bignum(uc);
        k_p=new M_Bignum(uc);
        k_q=new M_Bignum(uc);
        k_dmp1=new M_Bignum(uc);
        k_dmq1=new M_Bignum(uc);
        k_iqmp=new M_Bignum(uc);
    }

    public M_Bignum m;
    public M_Bignum k_p;
    public M_Bignum k_q;
    public M_Bignum k_dmp1;
    public M_Bignum k_dmq1;
    public M_Bignum k_iqmp;
}
