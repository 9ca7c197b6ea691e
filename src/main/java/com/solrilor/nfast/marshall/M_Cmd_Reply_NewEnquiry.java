/*
 * Represents a reply made of flags, a module identifier, a version word and data that depends on
 * the version. Marshall writes flags, module and version, then, when version is non-zero, data
 * encoded with version as its tag. Decoding reads the same sequence and picks one of five data
 * classes by version. Version 0 means no data, and data must then be null.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_NewEnquiry extends M_Cmd_Reply implements Marshallable {
    public long flags;
    public M_ModuleID module;
    public long version;
    public M_EnqVer_Data data;

    // flags constants
    public static final int flags_Failed = 0x00010000;



    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }


    public void marshall(MarshallContext ctx, int dtag) throws MarshallTypeError
    {
        // Only 0x35, or the untagged -1, passes.
        if (dtag != -1 && dtag != 0x35) {
            throw new MarshallTypeError("In M_Cmd_Reply_NewEnquiry tag not legal value: " + dtag);
        }
        // flags, module, version, data is the wire order and must match the decoding constructor.
        // module is required, and its null check runs after flags is already written.
        ctx.stuffWord(flags);
        if (module == null) {
            throw new MarshallTypeError("Field module of M_Cmd_Reply_NewEnquiry may not be null");
        }
        module.marshall(ctx);
        ctx.stuffWord(version);
        // Version 0 is the empty case, and a non-null data there is an error rather than being
        // dropped. Any non-zero version, even one decoding would reject, needs data and passes
        // version to it as the tag.
        if (version == 0) {
            if (data != null) {
                throw new MarshallTypeError("non null data while marshalling varadic type");
            }
        } else {
            if (data == null) {
                throw new MarshallTypeError("Field data of M_Cmd_Reply_NewEnquiry may not be null");
            }
            data.marshall(ctx, (int)version);
        }
    }


    public void printout(PrintoutContext ctx)
    {
        ctx.print(".flags= ");
        // Tests the same bit as flags_Failed. For example, flags 0x00010001 prints "Failed "
        // followed by 65537.
        if ((flags & 0x00010000) != 0) { ctx.print("Failed "); }
        ctx.print(flags); ctx.println("");
        ctx.pushIndent(".module");
        module.printout(ctx);
        ctx.popIndent();
        ctx.println(".version= " + M_EnqVer.toString(version) + " " + version);
        ctx.pushIndent(".data");
        // Each version from 1 to 5 prints under its own sub-heading and version 0 prints " empty";
        // any other value prints only the ".data" heading.
        switch ((int)version) {
            case 0:
                ctx.println(" empty");
                break;
            case 1:
                ctx.pushIndent(".one");
                data.printout(ctx);
                ctx.popIndent();
                break;
            case 2:
                ctx.pushIndent(".two");
                data.printout(ctx);
                ctx.popIndent();
                break;
            case 3:
                ctx.pushIndent(".three");
                data.printout(ctx);
                ctx.popIndent();
                break;
            case 4:
                ctx.pushIndent(".four");
                data.printout(ctx);
                ctx.popIndent();
                break;
            case 5:
                ctx.pushIndent(".five");
                data.printout(ctx);
                ctx.popIndent();
                break;
        } // switch
        ctx.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Reply_NewEnquiry)) {
            return false;
        }
        M_Cmd_Reply_NewEnquiry other = (M_Cmd_Reply_NewEnquiry)o;
        if (flags != other.flags) {
            return false;
        }
        if (module == null) {
            if (other.module != null) {
                return false;
            }
        } else {
            if (!module.equals(other.module)) {
                return false;
            }
        }
        if (version != other.version) {
            return false;
        }
        if (data == null) {
            if (other.data != null) {
                return false;
            }
        } else {
            if (!data.equals(other.data)) {
                return false;
            }
        }
        return true;
    }


    public int hashCode()
    {
        int hash = 0;
        // Each long field is added in long arithmetic and truncated to int, alternating with the
        // object hashes; null objects contribute 0.
        hash = (int)(31 * hash + flags);
        hash = 31 * hash + (module == null ? 0 : module.hashCode());
        hash = (int)(31 * hash + version);
        hash = 31 * hash + (data == null ? 0 : data.hashCode());
        return hash;
    }


    /**
      Creates an empty instance of M_Cmd_Reply_NewEnquiry.
    */
    public M_Cmd_Reply_NewEnquiry() {}


    public M_Cmd_Reply_NewEnquiry(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        flags = ctx.pullWord();
        module = new M_ModuleID(ctx);
        version = ctx.pullWord();
        // Version selects the concrete data class. Version 0 leaves data null, which matches
        // marshall's rule, and any value outside 0 to 5 throws.
        switch ((int)version) {
            case 0:
                break;
            case 1:
                data = new M_EnqVer_Data_One(ctx);
                break;
            case 2:
                data = new M_EnqVer_Data_Two(ctx);
                break;
            case 3:
                data = new M_EnqVer_Data_Three(ctx);
                break;
            case 4:
                data = new M_EnqVer_Data_Four(ctx);
                break;
            case 5:
                data = new M_EnqVer_Data_Five(ctx);
                break;
            default:
                throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        } // switch
    }


}
