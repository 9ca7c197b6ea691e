/*
 * Moves one chunk description to and from the wire as two words followed by an M_Hash20, in the
 * order offset, length, hash. marshall and the UnmarshallContext constructor must keep that same
 * order. There is no tag argument, and only the hash may be rejected as null.
 */
package com.solrilor.nfast.marshall;

/**
 * Describes one chunk of signed programming data: its offset, its length and its hash.
 */
public class M_ProgrammingChunkMetaData implements Marshallable  {

    public long offset;
    public long length;
    public M_Hash20 hash;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        // Both words are written before the hash is checked, so a null hash throws after offset
        // and length are already in the context.
        c.stuffWord(offset);
        c.stuffWord(length);
        if (hash==null)
            throw new MarshallTypeError("Field hash of M_ProgrammingChunkMetaData may not be null");
        hash.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.print(".offset= ");
        c.print(offset);
        c.println("");
        c.print(".length= ");
        c.print(length);
        c.println("");
        c.pushIndent(".hash");
        hash.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_ProgrammingChunkMetaData)) return false;
        M_ProgrammingChunkMetaData tmp = (M_ProgrammingChunkMetaData)obj;
        if (offset != tmp.offset) return false;
        if (length != tmp.length) return false;
        if (hash==null) {
            if (tmp.hash!=null) return false;
        } else
            if (!hash.equals(tmp.hash)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // offset and length are added as whole longs. For offset 1, length 2 and a null hash, ret
        // goes 1, then 33, then 1023, and the cast to int keeps the low 32 bits.
        ret = 31 * ret + offset;
        ret = 31 * ret + length;
        ret = 31 * ret + (hash==null ? 0 : hash.hashCode());
        return (int)ret;
    }


    public M_ProgrammingChunkMetaData() { };

    public M_ProgrammingChunkMetaData(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        // pullWord assembles an unsigned 32-bit value in a long, so offset and length are never
        // negative after reading.
        offset = uc.pullWord();
        length = uc.pullWord();
        hash = new M_Hash20(uc);
    }
}
