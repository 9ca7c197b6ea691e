/*
 * Pairs a key type number with the parameters for generating a key of that type; the number
 * chooses which M_KeyType_GenParams subclass is written, printed or read. Four types, 11, 12, 17
 * and 22, take no parameters. For them, params must be null when marshalling and is left null when
 * reading, so a round trip compares equal. The tag lists in marshall, printout and the
 * unmarshalling constructor must agree for a written value to be read back.
 */
package com.solrilor.nfast.marshall;

public class M_KeyGenParams implements Marshallable {
    public long type;
    public M_KeyType_GenParams params;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        c.stuffWord(type);
        /* these key types take no generation parameters */
        if(type==12 || type==22 || type==17 || type==11) {
            // A present params for one of these types is refused, because nothing after the type
            // word would carry it.
            if (params != null)
                throw new MarshallTypeError("non null params while marshalling varadic type");
        } else {
            if (params == null)
                throw new MarshallTypeError("Field params of M_KeyGenParams may not be null");
            // For all other types, the parameters follow the type word and receive it as their
            // tag.
            params.marshall(c, (int)type);
        }
    }
    
    public void printout(PrintoutContext c) {
        c.println(".type= " + M_KeyType.toString(type) + " " + type);
        c.pushIndent(".params");
        // Types 17 and 22 print as empty here, although M_KeyData prints its data for them under
        // the random label.
        switch ((int)type) {
          case 2 : 
            c.pushIndent(".rsaprivate");
            params.printout(c);
            c.popIndent();
            break;
          case 6 : 
            c.pushIndent(".dhprivate");
            params.printout(c);
            c.popIndent();
            break;
          // Seven types share M_KeyType_GenParams_Random, so they are distinguished only by the
          // .type line.
          case 7 : case 15 : case 18 : case 25 : case 26 : case 27 : case 28 : 
            c.pushIndent(".random");
            params.printout(c);
            c.popIndent();
            break;
          case 14 : 
            c.pushIndent(".rc2");
            params.printout(c);
            c.popIndent();
            break;
          case 16 : 
            c.pushIndent(".rc5");
            params.printout(c);
            c.popIndent();
            break;
          case 19 : 
            c.pushIndent(".dsaprivate");
            params.printout(c);
            c.popIndent();
            break;
          case 20 : 
            c.pushIndent(".dsacomm");
            params.printout(c);
            c.popIndent();
            break;
          case 23 : 
            c.pushIndent(".wrapped");
            params.printout(c);
            c.popIndent();
            break;
          case 12 : case 22 : case 17 : case 11 : 
            c.println(" empty");
            break;
        }
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_KeyGenParams)) return false;
        M_KeyGenParams other = (M_KeyGenParams)obj;
        if (type != other.type) return false;
        if (params == null) {
            if (other.params != null) return false;
        } else {
            if (!params.equals(other.params)) return false;
        }
        return true;
    }

    public int hashCode() {
        long hash;
        hash = 0;
        hash = hash*31 + type;
        // A null params adds 0. For example, type 11 with no params hashes to 11*31 = 341.
        hash = hash*31 + (params == null ? 0 : params.hashCode());
        return (int)hash;
    }

    public M_KeyGenParams() {
    }

    public M_KeyGenParams(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        type = c.pullWord();
        // type is read first because it picks the constructor. For example, type 23 builds
        // M_KeyType_GenParams_Wrapped from the next bytes, while type 11 reads nothing more.
        switch((int)type) {
          case 2 : 
            params = new M_KeyType_GenParams_RSAPrivate(c);
            break;
          case 6 : 
            params = new M_KeyType_GenParams_DHPrivate(c);
            break;
          case 7 : case 15 : case 18 : case 25 : case 26 : case 27 : case 28 : 
            params = new M_KeyType_GenParams_Random(c);
            break;
          case 14 : 
            params = new M_KeyType_GenParams_RC2(c);
            break;
          case 16 : 
            params = new M_KeyType_GenParams_RC5(c);
            break;
          case 19 : 
            params = new M_KeyType_GenParams_DSAPrivate(c);
            break;
          case 20 : 
            params = new M_KeyType_GenParams_DSAComm(c);
            break;
          case 23 : 
            params = new M_KeyType_GenParams_Wrapped(c);
            break;
          case 12 : case 22 : case 17 : case 11 : 
            break;
          // Any other type, such as 1 or 24, is refused, because no constructor exists to consume
          // its parameters.
          default : throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
    }
}
