/*
 * Static helpers for checking lexical values: counting the significant digits of a BigDecimal,
 * applying whitespace handling, stripping spaces and testing integer strings. collapse and squeeze
 * both call replace first, so tab, line feed and carriage return are already spaces before spaces
 * are merged or removed.
 */
package com.wm.lang.schema.datatypev2;

import java.math.BigDecimal;

public
class
DTUtil
implements Errors {
    /**
     * Same values as WS_PRESERVE, WS_REPLACE and WS_COLLAPSE in Datatype2Keys; handleWhiteSpace
     * compares wsType against these.
     */
    final static int WHITE_SPACE_PRESERVE_INT = 3;
    final static int WHITE_SPACE_REPLACE_INT = 2;
    final static int WHITE_SPACE_COLLAPSE_INT = 1;

    //----------------------------------------------
    // Public methods
    //----------------------------------------------

    public
    static
    int
    getDigitCount(BigDecimal bd) {
        // Counts every digit of the decimal string but drops trailing zeros after the point: iz
        // holds the length of the current zero run after the point and resets on any other digit.
        // For example "120.500" has 6 digits and a final run of 2, giving 4, while "0.05" gives 3.
        if (bd == null) return -1;
        String s = bd.toString();
        boolean afterPoint = false;
        int digits = 0;
        int iz = 0;
        for (int i=0, size=s.length(); i<size; i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                digits++;
                if (afterPoint) {
                    if (c == '0') {
                        iz++;
                    } else {
                        iz = 0;
                    }
                }
            } else if (c == '.') {
                afterPoint = true;
            }
        }
        return (digits - iz);
    }

    public
    static
    String
    replace(String s) {
        if (s == null) return null;
        char ch = 0;
        int length = s.length();
        char[] ca = new char[length];
        s.getChars(0, length, ca, 0);
        // Lets the original string be returned when it holds no tab, line feed or carriage return.
        boolean valueChanged = false;
        for (int i=0; i<ca.length; i++) {
            ch = ca[i];
            switch(ch) {

                case  9:   // tab
                case 10:   // line feed
                case 13:   // carriage return
                    ca[i] = ' ';
                    valueChanged = true;
                    break;
                default:
            }
        }
        if (valueChanged) {
            return new String(ca);
        }
        return s;
    }

    public
    static
    String
    collapse(String s) {
        String cs = replace(s);
        int length = cs.length();
        StringBuffer sb = new StringBuffer(length);
        char ch = 0;
        char prevCh = 0;
        // Merges each run of spaces into one; for example " a  b " becomes " a b " and then "a b"
        // after the trim.
        boolean prevWasSpace = false;
        boolean valueChanged = false;
        for (int i=0; i<length; i++) {
            prevCh = ch;
            ch = cs.charAt(i);
            switch (ch) {
                case ' ':
                    if (!prevWasSpace) {
                        prevWasSpace = true;
                        sb.append(' ');
                        valueChanged = true;
                    }
                    break;
                default:
                    prevWasSpace = false;
                    sb.append(ch);
            }
        }
        // valueChanged is set by any space, so trimming happens whenever one exists; a string
        // without spaces is returned as replace gave it.
        if (valueChanged) {
            return sb.toString().trim();
        }
        return cs;
    }

    public
    static
    String
    handleWhiteSpace(String s, int wsType) {
        if (s == null) return null;
        String hs = null;
        // Any wsType other than replace (2) or collapse (1), including preserve (3), returns the
        // input unchanged.
        if (wsType == WHITE_SPACE_REPLACE_INT) {
            hs = replace(s);
        } else if (wsType == WHITE_SPACE_COLLAPSE_INT) {
            hs = collapse(s);
        } else {
            hs = s;
        }
        return hs;
    }

    public
    static
    String
    squeeze(String s) {
        String cs = replace(s);
        int length = cs.length();
        StringBuffer sb = new StringBuffer(length);
        char ch = 0;
        // Drops every space, so for example "1 2\t3" becomes "123".
        for (int i=0; i<length; i++) {
            ch = cs.charAt(i);
            switch (ch) {
                case ' ':
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString().trim();
    }

    public
    static
    boolean
    isNonNegInteger(String lexRep) {
        try {
            // parseInt throws for null, non-numeric or out-of-int-range text, and the catch turns
            // that into false; "0" passes here but fails isPosInteger.
            int i = Integer.parseInt(lexRep);
            if (i < 0) return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public
    static
    boolean
    isPosInteger(String lexRep) {
        try {
            int i = Integer.parseInt(lexRep);
            if (i <= 0) return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
