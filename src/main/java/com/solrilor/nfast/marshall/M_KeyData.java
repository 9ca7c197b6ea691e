/*
 * Pairs a key type number with the key material for that type; the number acts as the tag that
 * chooses which M_KeyType_Data subclass is printed or read. Every listed type has a payload, so
 * data is required whenever the object is marshalled. marshall has no switch and passes the tag
 * straight to data's two-argument marshall. The switches in printout and in the unmarshalling
 * constructor list the same tags and must be kept in step.
 */
package com.solrilor.nfast.marshall;

public class M_KeyData implements Marshallable {
    public long type;
    public M_KeyType_Data data;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        c.stuffWord(type);
        // The type word is stuffed before this check, matching the read order of type then data. A
        // null data therefore throws only after the word has gone into the context.
        if(data==null) throw new MarshallTypeError("Field data of M_KeyData may not be null");
        // type, cast to int, becomes the tag argument of the payload's marshall.
        data.marshall(c, (int)type);
    }

    public void printout(PrintoutContext c) {
        c.println(".type= " + M_KeyType.toString(type) + " " + type);
        c.pushIndent(".data");
        // Each case pushes a label naming the payload kind. A type with no case, such as 4, prints
        // nothing between the push and pop of .data.
        switch ((int)type) {
          case 1 : 
            c.pushIndent(".rsapublic");
            data.printout(c);
            c.popIndent();
            break;
          case 2 : 
            c.pushIndent(".rsaprivate");
            data.printout(c);
            c.popIndent();
            break;
          case 3 : 
            c.pushIndent(".dsapublic");
            data.printout(c);
            c.popIndent();
            break;
          case 5 : 
            c.pushIndent(".dhpublic");
            data.printout(c);
            c.popIndent();
            break;
          case 6 : 
            c.pushIndent(".dhprivate");
            data.printout(c);
            c.popIndent();
            break;
          // Ten key types share the random payload, so they print alike and are told apart only by
          // the .type line above.
          case 7 : case 15 : case 17 : case 18 : case 22 : case 23 : case 25 : case 26 : case 27 : case 28 : 
            c.pushIndent(".random");
            data.printout(c);
            c.popIndent();
            break;
          case 11 : 
            c.pushIndent(".des");
            data.printout(c);
            c.popIndent();
            break;
          case 12 : 
            c.pushIndent(".des3");
            data.printout(c);
            c.popIndent();
            break;
          case 14 : 
            c.pushIndent(".rc2");
            data.printout(c);
            c.popIndent();
            break;
          case 16 : 
            c.pushIndent(".rc5");
            data.printout(c);
            c.popIndent();
            break;
          case 19 : 
            c.pushIndent(".dsaprivate");
            data.printout(c);
            c.popIndent();
            break;
          case 20 : 
            c.pushIndent(".dsacomm");
            data.printout(c);
            c.popIndent();
            break;
          case 24 : 
            c.pushIndent(".dktemplate");
            data.printout(c);
            c.popIndent();
            break;
        }
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_KeyData)) return false;
        M_KeyData other = (M_KeyData)obj;
        if (type != other.type) return false;
        if (data == null) {
            if (other.data != null) return false;
        } else {
            if (!data.equals(other.data)) return false;
        }
        return true;
    }

    public int hashCode() {
        long hash;
        hash = 0;
        hash = hash*31 + type;
        // type and the hash of data are folded with 31 in a long and then truncated to int, with a
        // null data adding 0.
        hash = hash*31 + (data == null ? 0 : data.hashCode());
        return (int)hash;
    }

    public M_KeyData() {
    }

    public M_KeyData(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        type = c.pullWord();
        // type is read before data because it selects the constructor. For example, type 12 builds
        // M_KeyType_Data_DES3 from the following bytes, and type 25 builds M_KeyType_Data_Random.
        switch((int)type) {
          case 1 : 
            data = new M_KeyType_Data_RSAPublic(c);
            break;
          case 2 : 
            data = new M_KeyType_Data_RSAPrivate(c);
            break;
          case 3 : 
            data = new M_KeyType_Data_DSAPublic(c);
            break;
          case 5 : 
            data = new M_KeyType_Data_DHPublic(c);
            break;
          case 6 : 
            data = new M_KeyType_Data_DHPrivate(c);
            break;
          case 7 : case 15 : case 17 : case 18 : case 22 : case 23 : case 25 : case 26 : case 27 : case 28 : 
            data = new M_KeyType_Data_Random(c);
            break;
          case 11 : 
            data = new M_KeyType_Data_DES(c);
            break;
          case 12 : 
            data = new M_KeyType_Data_DES3(c);
            break;
          case 14 : 
            data = new M_KeyType_Data_RC2(c);
            break;
          case 16 : 
            data = new M_KeyType_Data_RC5(c);
            break;
          case 19 : 
            data = new M_KeyType_Data_DSAPrivate(c);
            break;
          case 20 : 
            data = new M_KeyType_Data_DSAComm(c);
            break;
          case 24 : 
            data = new M_KeyType_Data_DKTemplate(c);
            break;
          // An unlisted type, such as 4 or 13, stops unmarshalling here, because no constructor
          // exists to consume its payload.
          default : throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
    }
}
