/*
 * Reads and writes a tagged value where type selects the variant and info carries its body.
 * marshall writes type, then writes nothing for type 1, or info's own encoding tagged with type
 * for any other type. The UnmarshallContext constructor reads the same layout back and builds info
 * only for type 2. It rejects any tag other than 1 or 2. printout, equals and hashCode follow the
 * same split between the empty case and the case with a body.
 */
package com.solrilor.nfast.marshall;

public class M_ClientChannelOpenInfo implements Marshallable {

    public long type;
    
    public M_ChannelType_ExtraCCOI info;

    public void
    marshall(MarshallContext m) throws MarshallTypeError {
        
        m.stuffWord(type);
        
        // The constructor reads no body for type 1, so a non-null info is rejected here rather
        // than silently dropped from the output.
        if (type == 1) {
            if (info != null)
                throw new MarshallTypeError
                ("non null info while marshalling varadic type");
        } else {
            // Every type other than 1 needs a body, so a missing info throws after the type word
            // has already been written to m.
            if (info == null)
                throw new MarshallTypeError
                    ("Field info of M_ClientChannelOpenInfo may "
                     + "not be null");
            info.marshall(m, (int)type);
        }
    }

    public void 
    printout(PrintoutContext m) {
        
        m.println(".type= " + M_ChannelType.toString(type) 
                    + " " + type);
        m.pushIndent(".info");
        // Types other than 1 and 2 print only the .info heading with nothing under it.
        switch ((int) type) {
            case 1:
                m.println(" empty");
                break;
            
            case 2:
                m.pushIndent(".driverdirect");
                info.printout(m);
                m.popIndent();
                break;
            default:
        }
        m.popIndent();
    }
    
    public boolean
    equals(Object other) {

        if (!(other instanceof M_ClientChannelOpenInfo)) return false;
        M_ClientChannelOpenInfo _other = (M_ClientChannelOpenInfo)other;
        
        if (type != _other.type)
            return false;
        
        if (info == null) {
            if (_other.info != null) 
                return false;
        } else {
            if (! info.equals (_other.info))
                return false;
        }
        
        return true;
    }
    
    public int
    hashCode() {
        long h = 0;
        // The sum runs in a long and is truncated to int, and it uses the same two fields as
        // equals, so equal objects hash alike.
        h = 31 *h + type;
        h = 31 *h + (info == null ? 0 : info.hashCode());
        
        return (int)h;
    }
    
    public
    M_ClientChannelOpenInfo() { }

    public
    M_ClientChannelOpenInfo(UnmarshallContext m)
        throws UnmarshallNoDataLeft, MarshallTypeError {
        
        type = m.pullWord();
        // A tag other than 1 or 2 throws, so marshall can write values that this constructor will
        // not read back.
        switch ((int) type) {
            case 1:
                info = null;
                break;
            case 2:
                info = new M_ChannelType_ExtraCCOI_DriverDirect(m);
                break;
            default:
                throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
    }
}
