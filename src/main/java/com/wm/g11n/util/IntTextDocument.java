package com.wm.g11n.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;

/**
 * Document model that accepts only decimal digits.  Just does character filtering.
 */
public class IntTextDocument extends PlainDocument {

    /**
     * Return the fold-digits flag.
     */
    public boolean getFoldDigits() {
        return foldDigits;
    }

    /**
     * Set the fold-digits flag.
     */
    public void setFoldDigits(boolean value) {
        foldDigits = value;
    }
 
    private boolean foldDigits = false;

    /**
     * Overrides default insertString to allow only decimal digits
     * to be put into the document.  Composed text is inserted unfiltered.
     * @param offs the insertion offset
     * @param str the string to insert
     * @param a the attributes of the inserted content
     */
    public void 
    insertString(int offs, String str, AttributeSet a) 
        throws BadLocationException {
        try {
            // Composed text from an input method bypasses the digit filter so composition can
            // proceed; the digits are checked once the text is committed.
            if (a.isDefined(StyleConstants.ComposedTextAttribute)) {
                super.insertString(offs,str,a);
                return;
            }
        } 
        catch (NullPointerException npe) {
        }

        if ( str == null )
            return;

        boolean valid = true;
        for (int x = 0; x < str.length(); x++) {
            char ch = str.charAt(x);
            //if inserting an invalid character
            if (Character.digit(ch,10)<0) {
                valid=false;
            }
        }

        // The whole string is rejected if any character is not a digit; nothing partial is
        // inserted.
        if (valid) {
            super.insertString(offs, str, a);
        }
    }

}
