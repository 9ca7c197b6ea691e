/*
 * Holds one operation as two words, op then val. marshall writes them and the UnmarshallContext
 * constructor reads them in that order, with no tag check and no null case. equals compares both
 * words, and hashCode combines them.
 */
package com.solrilor.nfast.marshall;

/**
 * One operation of a BignumOp program: the operation word and its operand word.
 */
public class M_StackOpVal implements Marshallable  {

    public long op;
    public long val;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        c.stuffWord(op);
        c.stuffWord(val);
    }

    public void printout(PrintoutContext c) {
        c.print(".op= ");
        c.print(op);
        c.println("");
        c.print(".val= ");
        c.print(val);
        c.println("");
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_StackOpVal)) return false;
        M_StackOpVal tmp = (M_StackOpVal)obj;
        if (op != tmp.op) return false;
        if (val != tmp.val) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // For op 2 and val 5, ret goes from 0 to 2 to 67, and the cast to int keeps the low 32
        // bits.
        ret = 31 * ret + op;
        ret = 31 * ret + val;
        return (int)ret;
    }


    public M_StackOpVal() { };

    public M_StackOpVal(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        op = uc.pullWord();
        val = uc.pullWord();
    }
}
