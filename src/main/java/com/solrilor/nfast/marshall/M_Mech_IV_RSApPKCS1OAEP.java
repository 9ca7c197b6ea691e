/*
 * Carries an optional M_ByteBlock, p, through the marshalling layer. A null p is written through
 * M_ByteBlock.marshallNull and printed through M_ByteBlock.printoutNull. The unmarshalling
 * constructor fills p from the context. equals and hashCode treat null as an ordinary value.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_IV_RSApPKCS1OAEP extends M_Mech_IV implements Marshallable  {

    public M_ByteBlock p; /* opt? Yes */

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // Only tag 61 is accepted, besides -1 from the one-argument overload.
        if (tag != -1 && tag!=61) {
            throw new MarshallTypeError("In M_Mech_IV_RSApPKCS1OAEP tag not legal value: "+tag);
        }
        // p is optional, so null is encoded by M_ByteBlock's null form rather than rejected.
        if (p==null) {
            M_ByteBlock.marshallNull(c);
        } else {
            p.marshall(c);
        }
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".p");
        if (p==null) {
            M_ByteBlock.printoutNull(c);
        } else {
            p.printout(c);
        }
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_Mech_IV_RSApPKCS1OAEP)) return false;
        M_Mech_IV_RSApPKCS1OAEP tmp = (M_Mech_IV_RSApPKCS1OAEP)obj;
        // Two null p fields compare equal; null against non-null does not.
        if (p==null) {
            if (tmp.p!=null) return false;
        } else
            if (!p.equals(tmp.p)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        ret = 31 * ret + (p==null ? 0 : p.hashCode());
        return (int)ret;
    }


    public M_Mech_IV_RSApPKCS1OAEP() { };

    public M_Mech_IV_RSApPKCS1OAEP(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        // The constructor always reads a new M_ByteBlock, so p is not null after unmarshalling.
        p = new M_ByteBlock(uc);
    }
}
