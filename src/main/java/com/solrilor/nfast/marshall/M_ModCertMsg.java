/*
 * A tagged union: the type word selects which M_ModCertType_ModCertData subclass data holds.
 * marshall writes the type word first, then has data marshall itself with that type as its tag.
 * The unmarshalling constructor reads the word and picks the subclass; KeyGen is the only type it
 * knows, and any other value throws.
 */
package com.solrilor.nfast.marshall;

public class M_ModCertMsg implements Marshallable {
    public long type;

    public M_ModCertType_ModCertData data;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        // The type word is added before data is checked. A null data therefore throws only after
        // the word is already in the context.
        c.stuffWord(type);
        if (data==null)
            throw new MarshallTypeError("Field data of M_ModCertMsg may not be null");
        // Passing the type as the tag lets the subclass reject a mismatch. For example, type 2
        // with KeyGen data throws, because KeyGen data accepts only -1 or 1.
        data.marshall(c, (int)type);
    }

    public void printout(PrintoutContext c) {
        c.println(".type= "+M_ModCertType.toString(type)+" "+type);
        c.pushIndent(".data");
        // Only KeyGen has a printing case. For any other type, just the .type line and an empty
        // .data indent are produced.
        switch ((int)type) {
        case M_ModCertType.KeyGen:
            c.pushIndent(".keygen");
            data.printout(c);
            c.popIndent();
            break;
        }
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_ModCertMsg)) return false;
        M_ModCertMsg tmp = (M_ModCertMsg)obj;
        if (type!=tmp.type) return false;

        if (data==null) {
            if (tmp.data!=null) return false;
        } else
            if (!data.equals(tmp.data)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // type is a long and is added without truncation; the final cast to int keeps only the low
        // 32 bits of the total.
        ret = 31 * ret + type;
        ret = 31 * ret + (data==null ? 0 : data.hashCode());
        return (int)ret;
    }


    public M_ModCertMsg() { };

    public M_ModCertMsg(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        type = uc.pullWord();
        // The word is cast to int for the switch; only M_ModCertType.KeyGen (1) yields data.
        switch ((int)type) {
        case M_ModCertType.KeyGen:
            data = new M_ModCertType_ModCertData_KeyGen(uc);
            break;
        default:
            throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
    }
}
