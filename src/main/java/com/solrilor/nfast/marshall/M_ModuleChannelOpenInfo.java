/*
 * A tagged union for channel-open details: a type word followed by data that depends on it. Type 1
 * carries no info. Type 2 carries an M_ChannelType_ExtraMCOI_DriverDirect, which marshalls itself
 * with the type as its tag. marshall always writes the word first. The unmarshalling constructor
 * rejects any type other than 1 or 2.
 */
package com.solrilor.nfast.marshall;

public class M_ModuleChannelOpenInfo implements Marshallable  {

    public long type;

    public M_ChannelType_ExtraMCOI info;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        c.stuffWord(type);
        // Type 1 requires info to be null. A non-null info throws, after the type word has already
        // been written.
        if (type == 1) {
            if (info!=null) throw new MarshallTypeError("non null info while marshalling varadic type");
        } else {
            if (info==null) throw new MarshallTypeError("Field info of M_ModuleChannelOpenInfo may not be null");
            // Every other type needs info and passes the type as its tag, including values the
            // unmarshalling constructor would reject.
            info.marshall(c, (int)type);
        }
    }

    public void printout(PrintoutContext c) {
        c.println(".type= "+M_ChannelType.toString(type)+" "+type);
        c.pushIndent(".info");
        // Type 1 prints " empty" and type 2 prints the driverdirect block. Other types print
        // nothing under .info.
        switch ((int)type) {
        case 1:
            c.println(" empty");
            break;
        case 2:
            c.pushIndent(".driverdirect");
            info.printout(c);
            c.popIndent();
            break;
        }
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_ModuleChannelOpenInfo)) return false;
        M_ModuleChannelOpenInfo tmp = (M_ModuleChannelOpenInfo)obj;
        if (type!=tmp.type) return false;

        // Type 1 instances have a null info, so they compare equal whenever the types match.
        if (info==null) {
            if (tmp.info!=null) return false;
        } else
            if (!info.equals(tmp.info)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        ret = 31 * ret + type;
        ret = 31 * ret + (info==null ? 0 : info.hashCode());
        return (int)ret;
    }


    public M_ModuleChannelOpenInfo() { };

    public M_ModuleChannelOpenInfo(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        type = uc.pullWord();
        switch ((int)type) {
        case 1:
            // Type 1 leaves info null, which matches marshall's rule, so a read-then-write round
            // trip succeeds.
            break;
        case 2:
            info = new M_ChannelType_ExtraMCOI_DriverDirect(uc);
            break;
        default:
            throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
    }
}
