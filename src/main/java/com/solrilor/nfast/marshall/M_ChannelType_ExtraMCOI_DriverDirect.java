/*
 * Holds the single required module channel ID of the ExtraMCOI DriverDirect variant, and
 * marshalls, decodes, prints, compares and hashes it.
 */
package com.solrilor.nfast.marshall;

public class M_ChannelType_ExtraMCOI_DriverDirect extends M_ChannelType_ExtraMCOI implements Marshallable {
    public M_ModuleChannelID mcid; 
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError {
        marshall(ctx,-1);
    }

    /**
     * -1 skips the tag check; otherwise only 2, matching M_ChannelType.DriverDirect, passes. A
     * null mcid then throws before anything is written.
     */
    public void marshall(MarshallContext ctx,int typetag) throws MarshallTypeError {
        if(typetag!= -1 && typetag!= 2)    throw new MarshallTypeError("In M_ChannelType_ExtraMCOI_DriverDirect tag not legal value: " + typetag);
        if(mcid==null)    throw new MarshallTypeError("Field mcid of M_ChannelType_ExtraMCOI_DriverDirect may not be null");
        mcid.marshall(ctx);
    }

    public void printout(PrintoutContext ctx) {
        ctx.pushIndent(".mcid");
        mcid.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object other) {
        if(!(other instanceof M_ChannelType_ExtraMCOI_DriverDirect)) return false;
        M_ChannelType_ExtraMCOI_DriverDirect o = (M_ChannelType_ExtraMCOI_DriverDirect)other;
        // if either are null, then they are equal iff both are null
        if(this.mcid==null) {
            if(o.mcid!=null) return false; // null   not null
        }
        else { // mcid!=null
            if(!this.mcid.equals(o.mcid)) return false;
        }
        return true;
    }

    /**
     * With one field the result is just mcid's hash, or 0 when mcid is null, since 0*31 + h = h
     * before the int cast.
     */
    public int hashCode() {
        long hash = 0;
        hash = (hash*31)+((mcid==null)?0:mcid.hashCode());
        return (int)hash;
    }

    public M_ChannelType_ExtraMCOI_DriverDirect() {
    }

    /**
     * Always assigns a decoded mcid, so mcid is never null afterwards.
     */
    public M_ChannelType_ExtraMCOI_DriverDirect(UnmarshallContext ctx) throws UnmarshallNoDataLeft , MarshallTypeError {
        mcid = new M_ModuleChannelID(ctx);
    }
}
