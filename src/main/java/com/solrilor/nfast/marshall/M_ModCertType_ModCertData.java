/*
 * An abstract base for the payloads of M_ModCertMsg. M_ModCertMsg calls the two-argument marshall
 * with its type word so the payload can check it.
 */
package com.solrilor.nfast.marshall;

public abstract class M_ModCertType_ModCertData implements Marshallable{

    public abstract void marshall(MarshallContext c) throws MarshallTypeError;
    /**
     * type is M_ModCertMsg's type word, or -1 when called untagged.
     */
    public abstract void marshall(MarshallContext c, int type) throws MarshallTypeError;
    public abstract void printout(PrintoutContext c);
}
