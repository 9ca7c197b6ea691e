/*
 * Carries one byte-block field, blob, for a reply through marshalling, printing, equality and
 * decoding. Unlike required fields, a null blob is allowed and goes through M_ByteBlock's null
 * encoding.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_MakeBlob extends M_Cmd_Reply implements Marshallable {
    public M_ByteBlock blob;


    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }


    /**
     * dtag -1 skips the tag check; otherwise only 0x3e is accepted. A null blob goes to
     * M_ByteBlock.marshallNull, so a reply without a blob still writes output instead of throwing.
     */
    public void marshall(MarshallContext ctx, int dtag) throws MarshallTypeError
    {
        if (dtag != -1 && dtag != 0x3e) {
            throw new MarshallTypeError("In M_Cmd_Reply_MakeBlob tag not legal value: " + dtag);
        }
        if (blob == null) {
            M_ByteBlock.marshallNull(ctx);
        } else {
            blob.marshall(ctx);
        }
    }


    public void printout(PrintoutContext ctx)
    {
        ctx.pushIndent(".blob");
        if (blob == null) {
            M_ByteBlock.printoutNull(ctx);
        } else {
            blob.printout(ctx);
        }
        ctx.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Reply_MakeBlob)) {
            return false;
        }
        M_Cmd_Reply_MakeBlob other = (M_Cmd_Reply_MakeBlob)o;
        if (blob == null) {
            if (other.blob != null) {
                return false;
            }
        } else {
            if (!blob.equals(other.blob)) {
                return false;
            }
        }
        return true;
    }


    public int hashCode()
    {
        int hash = 0;
        hash = 31 * hash + (blob == null ? 0 : blob.hashCode());
        return hash;
    }


    /**
      Creates an empty instance of M_Cmd_Reply_MakeBlob.
    */
    public M_Cmd_Reply_MakeBlob() {}


    /**
     * Decoding always constructs a new M_ByteBlock from the context, so blob is non-null after
     * this constructor.
     */
    public M_Cmd_Reply_MakeBlob(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        blob = new M_ByteBlock(ctx);
    }


}
