/*
 * Holds the arguments of the BignumOp command: a flags word, an array of M_Bignum inputs and an
 * array of M_StackOpVal entries. marshall writes flags, then the stackin count and each element,
 * then the ops count and each element. The UnmarshallContext constructor reads the same sequence
 * in the same order, so the two must change together. printout renders the fields as indented
 * text, and equals and hashCode compare them element by element.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_BignumOp extends M_Cmd_Args implements Marshallable {

    public long flags;

    public M_Bignum stackin[];

    public M_StackOpVal ops[];

    /**
     * This is bit 0 of flags, and printout names it when it is set, so flags 3 prints
     * "AllowNegative 3".
     */
    static final public int flags_AllowNegative = 1;

    public void
    marshall(MarshallContext m) throws MarshallTypeError {
        // -1 stands for no tag to check, and it passes the check in the tagged overload.
        marshall(m, -1);
    }

    public void
    marshall(MarshallContext m, int tag) throws MarshallTypeError {
        // Only -1 or M_Cmd.BignumOp (77) is accepted, so marshalling these arguments under another
        // command's tag throws before anything is written.
        if (tag == -1 || tag == M_Cmd.BignumOp) { /* ok */ }
        else
            throw new MarshallTypeError
                ("In M_Cmd_Args_BignumOp tag not legal value: "
                 + tag);

        m.stuffWord(flags);
        int c, i;

        // A null array is written as count 0, the same as an empty one. The constructor reads it
        // back as a zero-length array rather than null, and equals treats those two as different.
        c = stackin == null ? 0 : stackin.length;
        m.stuffWord(c);

        for (i = 0; i < c; i++) {
            // A null element throws partway through, after the flags, the count and any earlier
            // elements have already been written to m.
            if (stackin[i] == null)
                throw new MarshallTypeError
                    ("Member " + i + " of field stackin "
                     + "of M_Cmd_Args_BignumOp may not be null");
            stackin[i].marshall(m);
        }

        // ops follows the same null-as-zero-count rule as stackin and is written after all of
        // stackin.
        c = ops == null ? 0 : ops.length;
        m.stuffWord(c);

        for (i = 0; i < c; i++) {
            if (ops[i] == null)
                throw new MarshallTypeError
                    ("Member " + i + " of field ops "
                     + "of M_Cmd_Args_BignumOp may not be null");
            ops[i].marshall(m);
        }
    }

    public void
    printout(PrintoutContext m) {

        m.print(".flags= ");
        if ((flags & flags_AllowNegative) != 0)
            m.print("AllowNegative ");
        m.print(flags);
        m.println("");

        int c, i;

        c = stackin == null ? 0 : stackin.length;

        m.println(".n_stackin= " + c);

        for (i = 0; i < c; i++) {
            m.pushIndent(".stackin[" + i + "]");
            stackin[i].printout(m);
            m.popIndent();
        }

        c = ops == null ? 0 : ops.length;

        m.println(".n_ops= " + c);

        for (i = 0; i < c; i++) {
            m.pushIndent(".ops[" + i + "]");
            ops[i].printout(m);
            m.popIndent();
        }
    }

    public boolean
    equals(Object other) {

        if (!(other instanceof M_Cmd_Args_BignumOp)) return false;
        M_Cmd_Args_BignumOp _other = (M_Cmd_Args_BignumOp)other;

        if (flags != _other.flags) return false;

        if (stackin != null) {
            if (_other.stackin == null) return false;
            if (stackin.length != _other.stackin.length)
                return false;
            for (int i=0; i<stackin.length; i++)
                if (!stackin[i].equals(_other.stackin[i]))
                    return false;
        } else {
            if (_other.stackin != null) return false;
        }

        if (ops != null) {
            if (_other.ops == null) return false;
            if (ops.length != _other.ops.length)
                return false;
            for (int i=0; i<ops.length; i++)
                if (!ops[i].equals(_other.ops[i]))
                    return false;
        } else {
            if (_other.ops != null) return false;
        }

        return true;
    }

    public int
    hashCode() {
        long h = 0;
        h = 31 *h + flags;
        // Null arrays add nothing, so a null array and a zero-length array hash the same. The sum
        // runs in a long and is truncated to int at the end.
        if (stackin != null)
            for (int i=0; i<stackin.length; i++)
                h = 31 *h + stackin[i].hashCode();
        if (ops != null)
            for (int i=0; i<ops.length; i++)
                h = 31 *h + ops[i].hashCode();
        return (int)h;
    }

    public
    M_Cmd_Args_BignumOp() { }

    public
    M_Cmd_Args_BignumOp(UnmarshallContext m)
        throws UnmarshallNoDataLeft, MarshallTypeError {

        int i;
        int c;

        flags = m.pullWord();

        // Each count is read as a word and cast to int before it sizes the array, and the elements
        // are then read one by one in the order marshall wrote them.
        c = (int) m.pullWord();
        stackin = new M_Bignum[c];
        for (i = 0; i < c; i++)
            stackin[i] = new M_Bignum(m);

        c = (int) m.pullWord();
        ops = new M_StackOpVal[c];
        for (i = 0; i < c; i++)
            ops[i] = new M_StackOpVal(m);
    }
}
