/*
 * Pairs a required M_CipherText signature with an optional M_ByteBlock, modcertmsg. marshall
 * writes the signature first, then the message, or M_ByteBlock's null encoding when the message is
 * absent. The unmarshalling constructor reads the two in the same order. printout, equals and
 * hashCode walk both fields.
 */
package com.solrilor.nfast.marshall;

public class M_ModuleCert implements Marshallable {

    public M_CipherText signature; /* opt? No */

    public M_ByteBlock modcertmsg; /* opt? Yes */

    public void marshall(MarshallContext c) throws MarshallTypeError {
        // The signature is required; a null signature throws before anything is written.
        if (signature==null)
            throw new MarshallTypeError("Field signature of M_ModuleCert may not be null");
        signature.marshall(c);
        // modcertmsg is optional: null is written with marshallNull so that a value still occupies
        // its place after the signature.
        if (modcertmsg==null) {
            M_ByteBlock.marshallNull(c);
        } else {
            modcertmsg.marshall(c);
        }
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".signature");
        // signature is dereferenced directly, so it must be set before printing.
        signature.printout(c);
        c.popIndent();
        c.pushIndent(".modcertmsg");
        if (modcertmsg==null) {
            M_ByteBlock.printoutNull(c);
        } else {
            modcertmsg.printout(c);
        }

        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_ModuleCert)) return false;
        M_ModuleCert tmp = (M_ModuleCert)obj;
        // Each field matches when both are null or both are equal; any mismatch returns false.
        if (signature==null) {
            if (tmp.signature!=null) return false;
        } else
            if (!signature.equals(tmp.signature)) return false;
        if (modcertmsg==null) {
            if (tmp.modcertmsg!=null) return false;
        } else
            if (!modcertmsg.equals(tmp.modcertmsg)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        ret = 31 * ret + (signature==null ? 0 : signature.hashCode());
        // The combined hash is 31 × (signature hash) + (modcertmsg hash), with 0 for a null field,
        // truncated to int.
        ret = 31 * ret + (modcertmsg==null ? 0 : modcertmsg.hashCode());
        return (int)ret;
    }


    public M_ModuleCert() { };

    public M_ModuleCert(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        // The read order, signature then modcertmsg, must mirror marshall.
        signature = new M_CipherText(uc);
        modcertmsg = new M_ByteBlock(uc);
    }
}
