/*
 * Encodes a reply made of a format word followed by a variant payload whose class is chosen by
 * that word. Marshall writes format and then hands it to info as the variant tag. Decoding reads
 * format first and uses it to pick the class to construct, so format and the runtime type of info
 * must agree. Only format 1 is accepted when decoding.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_ModuleInfo extends M_Cmd_Reply implements Marshallable {
    public long format;
    public M_InfoFormat_Info info;


    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }


    public void marshall(MarshallContext ctx, int dtag) throws MarshallTypeError
    {
        if (dtag != -1 && dtag != 0x38) {
            throw new MarshallTypeError("In M_Cmd_Reply_ModuleInfo tag not legal value: " + dtag);
        }
        // format is written before info so the reader can choose the variant. info is required and
        // receives format, cast to int, as its tag.
        ctx.stuffWord(format);
        if (info == null) {
            throw new MarshallTypeError("Field info of M_Cmd_Reply_ModuleInfo may not be null");
        }
        info.marshall(ctx, (int)format);
    }


    public void printout(PrintoutContext ctx)
    {
        ctx.println(".format= " + M_InfoFormat.toString(format) + " " + format);
        ctx.pushIndent(".info");
        // Only format 1 prints the payload, under ".hardwarerev1"; other values print the ".info"
        // heading with nothing beneath it.
        switch ((int)format) {
            case 1:
                ctx.pushIndent(".hardwarerev1");
                info.printout(ctx);
                ctx.popIndent();
                break;
        } // switch
        ctx.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Reply_ModuleInfo)) {
            return false;
        }
        M_Cmd_Reply_ModuleInfo other = (M_Cmd_Reply_ModuleInfo)o;
        if (format != other.format) {
            return false;
        }
        if (info == null) {
            if (other.info != null) {
                return false;
            }
        } else {
            if (!info.equals(other.info)) {
                return false;
            }
        }
        return true;
    }


    public int hashCode()
    {
        int hash = 0;
        // format is added in long arithmetic and then cast to int. For example, format 1 with a
        // null info gives 31*0+1 = 1, then 31*1+0 = 31.
        hash = (int)(31 * hash + format);
        hash = 31 * hash + (info == null ? 0 : info.hashCode());
        return hash;
    }


    /**
      Creates an empty instance of M_Cmd_Reply_ModuleInfo.
    */
    public M_Cmd_Reply_ModuleInfo() {}


    public M_Cmd_Reply_ModuleInfo(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        format = ctx.pullWord();
        // Any format other than 1 throws before any payload is read.
        switch ((int)format) {
            case 1:
                info = new M_InfoFormat_Info_HardwareRev1(ctx);
                break;
            default:
                throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        } // switch
    }


}
