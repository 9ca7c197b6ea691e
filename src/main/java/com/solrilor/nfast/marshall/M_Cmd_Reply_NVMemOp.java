/*
 * Encodes a reply whose payload depends on the operation code op. Op 1 carries a read result, ops
 * 2 through 7 carry nothing, and decoding rejects every other code. Marshall writes op and then,
 * only for codes that have a payload, the result encoded with op as its tag, so res must be null
 * exactly for the empty codes.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_NVMemOp extends M_Cmd_Reply implements Marshallable {
    public long op;
    public M_NVMemOpType_OpRes res;


    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }


    public void marshall(MarshallContext ctx, int dtag) throws MarshallTypeError
    {
        if (dtag != -1 && dtag != 0x5a) {
            throw new MarshallTypeError("In M_Cmd_Reply_NVMemOp tag not legal value: " + dtag);
        }
        ctx.stuffWord(op);
        // These six codes need a null res, and nothing follows op on the wire. Any other code,
        // including ones decoding would reject, needs a non-null res tagged with op.
        if (op == 7 || op == 5 || op == 2 || op == 3 || op == 6 || op == 4) {
            if (res != null) {
                throw new MarshallTypeError("non null res while marshalling varadic type");
            }
        } else {
            if (res == null) {
                throw new MarshallTypeError("Field res of M_Cmd_Reply_NVMemOp may not be null");
            }
            res.marshall(ctx, (int)op);
        }
    }


    public void printout(PrintoutContext ctx)
    {
        ctx.println(".op= " + M_NVMemOpType.toString(op) + " " + op);
        ctx.pushIndent(".res");
        // Op 1 prints the payload under ".read" and the empty codes print " empty"; other codes
        // print only the heading.
        switch ((int)op) {
            case 1:
                ctx.pushIndent(".read");
                res.printout(ctx);
                ctx.popIndent();
                break;
            case 7:
            case 5:
            case 2:
            case 3:
            case 6:
            case 4:
                ctx.println(" empty");
                break;
        } // switch
        ctx.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Reply_NVMemOp)) {
            return false;
        }
        M_Cmd_Reply_NVMemOp other = (M_Cmd_Reply_NVMemOp)o;
        if (op != other.op) {
            return false;
        }
        if (res == null) {
            if (other.res != null) {
                return false;
            }
        } else {
            if (!res.equals(other.res)) {
                return false;
            }
        }
        return true;
    }


    public int hashCode()
    {
        int hash = 0;
        hash = (int)(31 * hash + op);
        hash = 31 * hash + (res == null ? 0 : res.hashCode());
        return hash;
    }


    /**
      Creates an empty instance of M_Cmd_Reply_NVMemOp.
    */
    public M_Cmd_Reply_NVMemOp() {}


    public M_Cmd_Reply_NVMemOp(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // op is read first and decides whether a read result follows. For the empty codes res
        // stays null, which matches what marshall requires.
        op = ctx.pullWord();
        switch ((int)op) {
            case 1:
                res = new M_NVMemOpType_OpRes_Read(ctx);
                break;
            case 7:
            case 5:
            case 2:
            case 3:
            case 6:
            case 4:
                break;
            default:
                throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        } // switch
    }


}
