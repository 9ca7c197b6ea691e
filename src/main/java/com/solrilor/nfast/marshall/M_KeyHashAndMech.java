/*
 * Pairs a key hash with a mechanism number. It is written as the hash followed by one word and
 * read back in that same order.
 */
package com.solrilor.nfast.marshall;

public class M_KeyHashAndMech implements Marshallable {
    public M_KeyHash hash;
    public long mech;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        // hash is checked before anything is written; mech needs no check because it is a plain
        // word.
        if(hash==null) throw new MarshallTypeError("Field hash of M_KeyHashAndMech may not be null");
        hash.marshall(c);
        c.stuffWord(mech);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".hash");
        hash.printout(c);
        c.popIndent();
        c.println(".mech= " + M_Mech.toString(mech) + " " + mech);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_KeyHashAndMech)) return false;
        M_KeyHashAndMech other = (M_KeyHashAndMech)obj;
        if (hash == null) {
            if (other.hash != null) return false;
        } else {
            if (!hash.equals(other.hash)) return false;
        }
        if (mech != other.mech) return false;
        return true;
    }

    public int hashCode() {
        long hash;
        hash = 0;
        // this.hash names the field because the local long called hash shadows it. A null field
        // contributes 0.
        hash = hash*31 + (this.hash == null ? 0 : this.hash.hashCode());
        hash = hash*31 + mech;
        return (int)hash;
    }

    public M_KeyHashAndMech() {
    }

    public M_KeyHashAndMech(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // The hash is read before mech to match the order in which marshall writes them.
        hash = new M_KeyHash(c);
        mech = c.pullWord();
    }
}
