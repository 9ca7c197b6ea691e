/*
 * Carries the DriverDirect extra fields, a module channel ID and an optional driver name, writing
 * mcid then drivername and reading them back in that order. It never writes a tag of its own; the
 * two-argument marshall only checks a tag supplied by the caller.
 */
package com.solrilor.nfast.marshall;

public class M_ChannelType_ExtraCCOI_DriverDirect extends M_ChannelType_ExtraCCOI implements Marshallable {
    public M_ModuleChannelID mcid; 
    public M_ASCIIString drivername; 
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError {
        marshall(ctx,-1);
    }

    /**
     * -1 means no tag check; otherwise only 2, the value of M_ChannelType.DriverDirect, is
     * accepted.
     */
    public void marshall(MarshallContext ctx,int typetag) throws MarshallTypeError {
        if(typetag!= -1 && typetag!= 2)    throw new MarshallTypeError("In M_ChannelType_ExtraCCOI_DriverDirect tag not legal value: " + typetag);
        if(mcid==null)    throw new MarshallTypeError("Field mcid of M_ChannelType_ExtraCCOI_DriverDirect may not be null");
        mcid.marshall(ctx);
        // drivername may be null and is then written with M_ASCIIString.marshallNull, but a null
        // mcid throws above.
        if(drivername==null) M_ASCIIString.marshallNull(ctx);
        else drivername.marshall(ctx);
    }

    public void printout(PrintoutContext ctx) {
        ctx.pushIndent(".mcid");
        mcid.printout(ctx);
        ctx.popIndent();
        ctx.pushIndent(".drivername");
        if(drivername==null) M_ASCIIString.printoutNull(ctx);
        else drivername.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object other) {
        if(!(other instanceof M_ChannelType_ExtraCCOI_DriverDirect)) return false;
        M_ChannelType_ExtraCCOI_DriverDirect o = (M_ChannelType_ExtraCCOI_DriverDirect)other;
        // if either are null, then they are equal iff both are null
        if(this.mcid==null) {
            if(o.mcid!=null) return false; // null   not null
        }
        else { // mcid!=null
            if(!this.mcid.equals(o.mcid)) return false;
        }
        // if either are null, then they are equal iff both are null
        if(this.drivername==null) {
            if(o.drivername!=null) return false; // null   not null
        }
        else { // drivername!=null
            if(!this.drivername.equals(o.drivername)) return false;
        }
        return true;
    }

    /**
     * Combines the two field hashes with multiplier 31 in a long, with nulls counting as 0, then
     * keeps the low 32 bits.
     */
    public int hashCode() {
        long hash = 0;
        hash = (hash*31)+((mcid==null)?0:mcid.hashCode());
        hash = (hash*31)+((drivername==null)?0:drivername.hashCode());
        return (int)hash;
    }

    public M_ChannelType_ExtraCCOI_DriverDirect() {
    }

    /**
     * Both fields are always assigned new objects, so drivername is never null after decoding.
     */
    public M_ChannelType_ExtraCCOI_DriverDirect(UnmarshallContext ctx) throws UnmarshallNoDataLeft , MarshallTypeError {
        mcid = new M_ModuleChannelID(ctx);
        drivername = new M_ASCIIString(ctx);
    }
}
