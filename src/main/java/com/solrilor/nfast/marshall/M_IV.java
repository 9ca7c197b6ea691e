/*
 * Pairs a mechanism number with the IV payload that mechanism needs; the number acts as a tag that
 * selects which M_Mech_IV subclass is written, printed or read. Marshalling writes the tag word
 * first and then, for tags that carry data, hands the tag to the payload's two-argument marshall.
 * Unmarshalling reads the tag and builds the matching subclass from the same stream. The tag lists
 * in marshall, printout and the unmarshalling constructor must name the same numbers, or a value
 * written by one path will not be read back by the other.
 */
package com.solrilor.nfast.marshall;

public class M_IV implements Marshallable {
    public long mech;
    public M_Mech_IV iv;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        c.stuffWord(mech);
        /* these mechanisms carry no IV data */
        if(mech==29 || mech==55 || mech==40 || mech==58 || mech==47 || mech==7 || 
           mech==59 || mech==27 || mech==60 || mech==2 || mech==57 || mech==53 || 
           mech==48 || mech==54 || mech==13 || mech==31 || mech==46 || mech==36 || 
           mech==45 || mech==28 || mech==56 || mech==44 || mech==11 || mech==22 || 
           mech==6 || mech==9 || mech==26 || mech==20 || mech==10 || mech==52 || 
           mech==38 || mech==30) {
            // For an empty tag, a present iv is refused, because nothing after the tag word would
            // carry it. Reading such a value back leaves iv null, so a round trip compares equal.
            if (iv != null)
                throw new MarshallTypeError("non null iv while marshalling varadic type");
        } else {
            if (iv == null)
                throw new MarshallTypeError("Field iv of M_IV may not be null");
            // For every tag not in the empty list, the payload follows the tag word and receives
            // mech, cast to int, as its tag argument.
            iv.marshall(c, (int)mech);
        }
    }
    
    public void printout(PrintoutContext c) {
        c.println(".mech= " + M_Mech.toString(mech) + " " + mech);
        c.pushIndent(".iv");
        // Tags fall into four groups: 16 use the generic 64 payload, 8 use the generic 64 MAC
        // payload, 32 are empty, and 61 alone uses M_Mech_IV_RSApPKCS1OAEP. A tag outside these
        // groups adds nothing between the push and pop of .iv.
        switch ((int)mech) {
          case 1 : case 3 : case 4 : case 5 : case 12 : case 19 : case 24 : case 32 : case 33 : case 34 : case 37 : case 41 : case 42 : case 43 : case 49 : case 50 : 
            c.pushIndent(".generic64");
            iv.printout(c);
            c.popIndent();
            break;
          case 14 : case 15 : case 16 : case 17 : case 21 : case 35 : case 39 : case 51 : 
            c.pushIndent(".generic64mac");
            iv.printout(c);
            c.popIndent();
            break;
          case 29 : case 55 : case 40 : case 58 : case 47 : case 7 : case 59 : case 27 : case 60 : case 2 : case 57 : case 53 : case 48 : case 54 : case 13 : case 31 : case 46 : case 36 : case 45 : case 28 : case 56 : case 44 : case 11 : case 22 : case 6 : case 9 : case 26 : case 20 : case 10 : case 52 : case 38 : case 30 : 
            c.println(" empty");
            break;
          case 61 : 
            c.pushIndent(".rsappkcs1oaep");
            iv.printout(c);
            c.popIndent();
            break;
        }
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_IV)) return false;
        M_IV other = (M_IV)obj;
        if (mech != other.mech) return false;
        if (iv == null) {
            if (other.iv != null) return false;
        } else {
            if (!iv.equals(other.iv)) return false;
        }
        return true;
    }

    public int hashCode() {
        long hash;
        hash = 0;
        hash = hash*31 + mech;
        // mech and the hash of iv are folded with 31 in a long and then truncated to int, with a
        // null iv adding 0. For example, mech 2 with no iv hashes to 2*31 = 62.
        hash = hash*31 + (iv == null ? 0 : iv.hashCode());
        return (int)hash;
    }

    public M_IV() {
    }

    public M_IV(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        mech = c.pullWord();
        // The tag is read first because it decides which constructor consumes the bytes that
        // follow. For example, tag 14 builds M_Mech_IV_Generic64MAC, while tag 2 reads nothing
        // more and leaves iv null.
        switch((int)mech) {
          case 1 : case 3 : case 4 : case 5 : case 12 : case 19 : case 24 : case 32 : case 33 : case 34 : case 37 : case 41 : case 42 : case 43 : case 49 : case 50 : 
            iv = new M_Mech_IV_Generic64(c);
            break;
          case 14 : case 15 : case 16 : case 17 : case 21 : case 35 : case 39 : case 51 : 
            iv = new M_Mech_IV_Generic64MAC(c);
            break;
          case 29 : case 55 : case 40 : case 58 : case 47 : case 7 : case 59 : case 27 : case 60 : case 2 : case 57 : case 53 : case 48 : case 54 : case 13 : case 31 : case 46 : case 36 : case 45 : case 28 : case 56 : case 44 : case 11 : case 22 : case 6 : case 9 : case 26 : case 20 : case 10 : case 52 : case 38 : case 30 : 
            break;
          case 61 : 
            iv = new M_Mech_IV_RSApPKCS1OAEP(c);
            break;
          // Any tag outside the four groups stops unmarshalling here, because no constructor
          // exists to consume its payload.
          default : throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
    }
}
