/*
 * Formats Boolean values as "true" or "false"; getInstance ignores its locale and builds a new
 * instance on each call.
 */
package com.wm.formatter;

import java.text.ParseException;
import java.util.Locale;

public class UiBooleanFormatter extends UiFormatter {

    private UiBooleanFormatter() {        
        super();
    }
    
    public String format(Object o) throws java.text.ParseException {
        // Null or any non-Boolean input returns null.
        if (o instanceof Boolean)
            return ((Boolean)o).toString();
        else
            return null;
    }
    
    public static UiFormatter getInstance(Locale loc) {
        return new UiBooleanFormatter();
    }    

}
