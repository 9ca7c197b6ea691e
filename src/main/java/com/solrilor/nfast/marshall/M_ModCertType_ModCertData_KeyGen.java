/*
 * The KeyGen payload of a module certificate message holds three required parts: genparams, acl
 * and hka. marshall checks the tag, then writes the three fields in that order. The unmarshalling
 * constructor reads them in the same order, so the two sequences must stay aligned or the fields
 * would be read from the wrong bytes. printout, equals and hashCode walk the same three fields.
 */
package com.solrilor.nfast.marshall;

public class M_ModCertType_ModCertData_KeyGen extends M_ModCertType_ModCertData implements Marshallable  {
    public M_KeyGenParams genparams; /* Opt: No */

    public M_ACL acl; /* Opt: No */

    public M_Hash hka; /* Opt: No */

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int type ) throws MarshallTypeError {
        // Accepts -1 from the untagged overload or M_ModCertType.KeyGen (1); M_ModCertMsg passes
        // its type here.
        if (type != -1 && type !=M_ModCertType.KeyGen)
            throw new MarshallTypeError("In M_ModCertType_ModCertData_KeyGen tag not legal value: "+type);
        // The null checks are interleaved with the writes. A null acl, for instance, throws only
        // after genparams has already been added to c.
        if (genparams==null)
            throw new MarshallTypeError("Field genparams of M_ModCertType_ModCertData_KeyGen may not be null");
        genparams.marshall(c);
        if (acl==null)
            throw new MarshallTypeError("Field acl of M_ModCertType_ModCertData_KeyGen may not be null");
        acl.marshall(c);
        if (hka==null)
            throw new MarshallTypeError("Field hka of M_ModCertType_ModCertData_KeyGen may not be null");
        hka.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        // printout dereferences all three fields, so each must be set.
        c.pushIndent(".genparams");
        genparams.printout(c);
        c.popIndent();
        c.pushIndent(".acl");
        acl.printout(c);
        c.popIndent();
        c.pushIndent(".hka");
        hka.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_ModCertType_ModCertData_KeyGen)) return false;
        M_ModCertType_ModCertData_KeyGen tmp = (M_ModCertType_ModCertData_KeyGen)obj;
        // Fields are compared one by one. Two null values match, and the first difference returns
        // false.
        if (genparams==null) {
            if (tmp.genparams!=null) return false;
        } else
            if (!genparams.equals(tmp.genparams)) return false;
        if (acl==null) {
            if (tmp.acl!=null) return false;
        } else
            if (!acl.equals(tmp.acl)) return false;
        if (hka==null) {
            if (tmp.hka!=null) return false;
        } else
            if (!hka.equals(tmp.hka)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // The hash accumulates as 31*ret + field. With field hashes a, b and c the result is 961a
        // + 31b + c, computed in long and cast to int. A null field contributes 0.
        ret = 31 * ret + (genparams==null ? 0 : genparams.hashCode());
        ret = 31 * ret + (acl==null ? 0 : acl.hashCode());
        ret = 31 * ret + (hka==null ? 0 : hka.hashCode());
        return (int)ret;
    }


    public M_ModCertType_ModCertData_KeyGen() { }

    public M_ModCertType_ModCertData_KeyGen(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        // This read order must match the write order in marshall: genparams, then acl, then hka.
        genparams = new M_KeyGenParams(uc);
        acl = new M_ACL(uc);
        hka = new M_Hash(uc);
    }

}
