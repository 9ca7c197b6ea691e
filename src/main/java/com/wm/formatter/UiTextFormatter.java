/*
 * Passes Strings through and turns a Character into a one-character String; getInstance ignores
 * its locale and returns a new instance each call.
 */
package com.wm.formatter;

import java.text.ParseException;
import java.util.Locale;

public class UiTextFormatter extends UiFormatter {
    
    private UiTextFormatter() {        
        super();
    }
    
    /**
     * Null and all other types fail with an empty ParseException at offset 0.
     */
    public String format(Object o) throws ParseException {
        if (o instanceof String)
            return (String)o;
        else if (o instanceof Character) {
            try {
                Character ch = (Character)o;
                char c[] = new char[1];
                c[0] = ch.charValue();
                return new String(c);
            } catch(Exception e) {
                return o.toString();
            }
        }
        else
            throw new ParseException("", 0);
    }

    /**
     * Returns the argument unchanged, including null.
     */
    public String format(String s) throws ParseException {
        return s;
    }
    
    public static UiFormatter getInstance(Locale loc) {
        return new UiTextFormatter();
    }    

}
