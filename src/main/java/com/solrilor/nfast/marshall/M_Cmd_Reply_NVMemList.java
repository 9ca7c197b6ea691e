/*
 * Carries a flags word and an array of file-info records. The encoding is flags, then a count,
 * then each record in order. Decoding reads the same three parts and sizes the array from the
 * count, so the written count is what tells the reader where the list ends.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_NVMemList extends M_Cmd_Reply implements Marshallable {
    public long flags;
    public M_FileInfo[] infos;


    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        marshall(ctx, -1);
    }


    public void marshall(MarshallContext ctx, int dtag) throws MarshallTypeError
    {
        if (dtag != -1 && dtag != 0x59) {
            throw new MarshallTypeError("In M_Cmd_Reply_NVMemList tag not legal value: " + dtag);
        }
        ctx.stuffWord(flags);
        // A null infos array is written as count 0, the same as an empty one. Decoding then yields
        // a zero-length array, not null.
        int n_infos = infos == null ? 0 : infos.length;
        ctx.stuffWord(n_infos);
        for (int i = 0; i < n_infos; i++) {
            // Elements are checked one at a time while writing, so a null at index i throws after
            // the earlier elements are already in ctx.
            if (infos[i] == null) {
                throw new MarshallTypeError("Member " + i + " of field infos of M_Cmd_Reply_NVMemList may not be null");
            }
            infos[i].marshall(ctx);
        }
    }


    public void printout(PrintoutContext ctx)
    {
        ctx.print(".flags= "); ctx.print(flags); ctx.println("");
        int n_infos = infos == null ? 0 : infos.length;
        ctx.println(".n_infos= " + n_infos);
        for (int i = 0; i < n_infos; i++) {
            ctx.pushIndent(".infos[" + i + "]");
            infos[i].printout(ctx);
            ctx.popIndent();
        }
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Reply_NVMemList)) {
            return false;
        }
        M_Cmd_Reply_NVMemList other = (M_Cmd_Reply_NVMemList)o;
        if (flags != other.flags) {
            return false;
        }
        // Arrays compare element by element in index order; a null array equals only another null
        // array, not an empty one.
        if (infos != null) {
            if (other.infos == null) {
                return false;
            }
            if (infos.length != other.infos.length) {
                return false;
            }
            for (int i = 0; i < infos.length; i++) {
                if (!infos[i].equals(other.infos[i])) {
                    return false;
                }
            }
        } else {
            if (other.infos != null) {
                return false;
            }
        }
        return true;
    }


    public int hashCode()
    {
        int hash = 0;
        // The hash folds in flags and then each element in index order, so reordering infos
        // changes the hash. A null array adds nothing and hashes like an empty one.
        hash = (int)(31 * hash + flags);
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                hash = 31 * hash + infos[i].hashCode();
            }
        }
        return hash;
    }


    /**
      Creates an empty instance of M_Cmd_Reply_NVMemList.
    */
    public M_Cmd_Reply_NVMemList() {}


    public M_Cmd_Reply_NVMemList(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        flags = ctx.pullWord();
        int n_infos = (int)ctx.pullWord();
        infos = new M_FileInfo[n_infos];
        for (int i0 = 0; i0 < n_infos; i0++) {
            infos[i0] = new M_FileInfo(ctx);
        }
    }


}
