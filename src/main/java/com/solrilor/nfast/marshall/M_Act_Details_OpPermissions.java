/*
 * Stores an action's permission details as a bit mask held in one word. marshall writes that word,
 * the UnmarshallContext constructor reads it back, and printout lists the name of each set bit.
 * The two-argument marshall is called by an enclosing tagged value, which passes its type as the
 * tag; the one-argument form passes -1, which skips that check.
 */
package com.solrilor.nfast.marshall;

public class M_Act_Details_OpPermissions extends M_Act_Details implements Marshallable {
    /**
     * Flag bits for perms. Each one is a distinct power of two, so any mix of permissions can be
     * ORed into one value.
     */
    public static final int perms_DuplicateHandle = 0x1;
    public static final int perms_UseAsCertificate = 0x2;
    public static final int perms_ExportAsPlain = 0x4;
    public static final int perms_GetAppData = 0x8;
    public static final int perms_SetAppData = 0x10;
    public static final int perms_ReduceACL = 0x20;
    public static final int perms_ExpandACL = 0x40;
    public static final int perms_Encrypt = 0x80;
    public static final int perms_Decrypt = 0x100;
    public static final int perms_Verify = 0x200;
    public static final int perms_UseAsBlobKey = 0x400;
    public static final int perms_UseAsKM = 0x800;
    public static final int perms_Sign = 0x1000;
    public static final int perms_GetACL = 0x2000;
    public static final int perms_DecryptJar = 0x4000;
    /**
     * Held as a long although every named flag fits in the low 15 bits; bits with no name are
     * still marshalled and still printed as part of the number.
     */
    public long perms;

    public void marshall(MarshallContext ctxt) throws MarshallTypeError {
        marshall(ctxt, -1);
    }

    public void marshall(MarshallContext ctxt, int tag) throws MarshallTypeError {
        // Accepts only tag 1, the action type for this details class, or -1 from the untagged
        // overload; any other tag means the caller paired these details with the wrong type.
        if ((tag != 1) && (tag != -1))
            throw new MarshallTypeError("In M_Act_Details_OpPermissions tag not legal value: " + tag);
        ctxt.stuffWord(this.perms);
    }

    public void printout(PrintoutContext ctxt) {
        ctxt.print(".perms= ");
        // Set flags print by name in ascending bit order. For perms = 0x180 the output starts
        // ".perms= Encrypt Decrypt ", and the numeric value follows.
        if (((this.perms) & perms_DuplicateHandle) != 0)
            ctxt.print("DuplicateHandle ");
        if (((this.perms) & perms_UseAsCertificate) != 0)
            ctxt.print("UseAsCertificate ");
        if (((this.perms) & perms_ExportAsPlain) != 0)
            ctxt.print("ExportAsPlain ");
        if (((this.perms) & perms_GetAppData) != 0)
            ctxt.print("GetAppData ");
        if (((this.perms) & perms_SetAppData) != 0)
            ctxt.print("SetAppData ");
        if (((this.perms) & perms_ReduceACL) != 0)
            ctxt.print("ReduceACL ");
        if (((this.perms) & perms_ExpandACL) != 0)
            ctxt.print("ExpandACL ");
        if (((this.perms) & perms_Encrypt) != 0)
            ctxt.print("Encrypt ");
        if (((this.perms) & perms_Decrypt) != 0)
            ctxt.print("Decrypt ");
        if (((this.perms) & perms_Verify) != 0)
            ctxt.print("Verify ");
        if (((this.perms) & perms_UseAsBlobKey) != 0)
            ctxt.print("UseAsBlobKey ");
        if (((this.perms) & perms_UseAsKM) != 0)
            ctxt.print("UseAsKM ");
        if (((this.perms) & perms_Sign) != 0)
            ctxt.print("Sign ");
        if (((this.perms) & perms_GetACL) != 0)
            ctxt.print("GetACL ");
        if (((this.perms) & perms_DecryptJar) != 0)
            ctxt.print("DecryptJar ");
        // The raw value is always printed as well, so bits without a name still show.
        ctxt.print(this.perms);
        ctxt.println("");
    }

    public boolean equals(Object leftv) {
        if (!(leftv instanceof M_Act_Details_OpPermissions))
            return false;
        M_Act_Details_OpPermissions left = (M_Act_Details_OpPermissions)leftv;
        if (this.perms != left.perms)
            return false;
        return true;
    }

    public int hashCode() {
        long code;
        code = 0;
        // Since code starts at 0, this is perms itself, and the cast keeps its low 32 bits; equal
        // perms therefore give equal hashes, which matches equals.
        code = 31*code+this.perms;
        return (int)code;
    }

    public M_Act_Details_OpPermissions() {
    }

    public M_Act_Details_OpPermissions(UnmarshallContext ctxt) throws UnmarshallNoDataLeft, MarshallTypeError {
        this.perms = ctxt.pullWord();
    }

}
