/*
 * Wraps one enquiry-data record, one, as a reply. Marshalling, printing, equality and decoding all
 * act on that single field, and the wire form is only its encoding.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_OldEnquiry extends M_Cmd_Reply implements Marshallable {
    public M_EnquiryDataOne one;


    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }


    /**
     * Tag 0x6 or -1 passes. one is required, so a null throws rather than being written.
     */
    public void marshall(MarshallContext ctx, int dtag) throws MarshallTypeError
    {
        if (dtag != -1 && dtag != 0x6) {
            throw new MarshallTypeError("In M_Cmd_Reply_OldEnquiry tag not legal value: " + dtag);
        }
        if (one == null) {
            throw new MarshallTypeError("Field one of M_Cmd_Reply_OldEnquiry may not be null");
        }
        one.marshall(ctx);
    }


    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".one");
        one.printout(ctx);
        ctx.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Reply_OldEnquiry)) {
            return false;
        }
        M_Cmd_Reply_OldEnquiry other = (M_Cmd_Reply_OldEnquiry)o;
        if (one == null) {
            if (other.one != null) {
                return false;
            }
        } else {
            if (!one.equals(other.one)) {
                return false;
            }
        }
        return true;
    }


    public int hashCode()
    {
        // The hash is one's hash, or 0 when one is null, which is consistent with equals comparing
        // only one.
        int hash = 0;
        hash = 31 * hash + (one == null ? 0 : one.hashCode());
        return hash;
    }


    /**
      Creates an empty instance of M_Cmd_Reply_OldEnquiry.
    */
    public M_Cmd_Reply_OldEnquiry() {}


    public M_Cmd_Reply_OldEnquiry(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Decoding always constructs one, so it is non-null afterwards.
        one = new M_EnquiryDataOne(ctx);
    }


}
