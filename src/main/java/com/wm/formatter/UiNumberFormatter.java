/*
 * Formats numbers as locale text according to a type code fixed at creation. getInstance maps the
 * code to one of three families: bytes become signed hex, integral codes print with no fraction,
 * and float/double codes go through NumberUtils with a NumberFormat fallback. NumberFormat output
 * never uses grouping separators.
 */
package com.wm.formatter;

import com.wm.g11n.text.NumberUtils;
import com.wm.g11n.text.gParseException;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class UiNumberFormatter extends UiFormatter {

    public final static int BYTE = 1;
    public final static int SHORT = 2;
    public final static int INTEGER = 3;
    public final static int LONG = 4;
    public final static int FLOAT = 5;
    public final static int DOUBLE = 6;

    public final static int BYTE_TYPE = 1;
    public final static int INTEGER_TYPE = 2;
    public final static int FLOATING_TYPE = 3;

    private int type;
    private int metatype;
    private Locale locale;

    private UiNumberFormatter(int dType, Locale aLocale, int mType) {
        super();
        this.metatype = mType;
        this.type = dType;
        this.locale = aLocale;
    }

    public static UiFormatter getInstance(int dType, Locale aLocale) {
        int mType = 0;
        // Only the family chosen here affects output, so SHORT and LONG print identically.
        switch(dType) {
            case BYTE:
                mType = BYTE_TYPE;
                break;
            case INTEGER: ;
            case SHORT:   ;
            case LONG:
                mType = INTEGER_TYPE;
                break;
            case FLOAT:   ;
            case DOUBLE:
                mType = FLOATING_TYPE;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return new UiNumberFormatter(dType, aLocale, mType);
    }

    public String format(Object o) throws ParseException {
        if (o == null)
            throw new ParseException("", 0);
        
        // Strings pass through unformatted; null and other types fail with an empty
        // ParseException.
        if (o instanceof String)
            return (String)o;

        if (o instanceof Number)
            return format((Number)o);

        throw new ParseException("", 0);
    }

    /**
     * Renders the low 8 bits as an optional sign, "0x" and at least two uppercase hex digits: 10
     * gives "0x0A", -1 gives "-0x01", -128 gives "-0x80", 300 gives "0x2C".
     */
    private String specialByteFormat(Number n) {
        StringBuffer hexString = new StringBuffer();
        boolean sign = false;
        byte b = n.byteValue();
        // A set top bit marks a negative byte; negating it as an int keeps -128 from overflowing.
        if ((b&0x80) == 0x80) {
            hexString.append(Integer.toHexString(0-b).toUpperCase());
            sign = true;
        }
        else hexString.append(Integer.toHexString(b).toUpperCase());
        while (hexString.length() < 2)
            hexString.insert(0, '0');
        hexString.insert(0, "0x");
        if (sign) hexString.insert(0, '-');
        return hexString.toString();
    }

    public String format(Number n) throws ParseException {

        // Unlike format(Object), a null Number gives an empty string.
        if (n == null)
            return "";

        long l;

        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        nf.setGroupingUsed(false);

        // Byte formatting ignores the locale and the NumberFormat prepared above.
        if (metatype == BYTE_TYPE) 
            return specialByteFormat(n);  
        else if (metatype == FLOATING_TYPE) {
            nf.setMinimumFractionDigits(1);
            if (n instanceof Float) {
                // A NumberUtils failure is swallowed and the NumberFormat with at least one
                // fraction digit is used instead; other Number types go straight there.
                try {return NumberUtils.formatFloat((Float)n, locale);}
                catch(gParseException gPE) { /* do nothing */ }
            }
            else if (n instanceof Double) {
                try {return NumberUtils.formatDouble((Double)n, locale);}
                catch(gParseException gPE) { /* do nothing */ }
            }
            nf.setParseIntegerOnly(false);
            return nf.format(n);
        }
        else {
            nf.setMinimumFractionDigits(0);
            nf.setParseIntegerOnly(true);
            nf.setMaximumFractionDigits(0);
            // longValue truncates toward zero, so 2.9 prints "2" and -2.9 prints "-2".
            l = n.longValue();
            return nf.format(l);
        }
    }

}
