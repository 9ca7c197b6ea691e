package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * Coder that translates a <code>Float</code> object (or plain Java float) to a
 * SOAP representation (the same as the string representation), and vice
 * versa
 *
 */
public class FloatCoder
        extends BaseTypeCoder
        implements ISimpleTypeCoder {

    /**
     * This type coder represents a <em>SOAP simple type</em>. This method
     * returns true.
     *
     * @return boolean  true
     */
    public boolean isSimpleTypeCoder() {
        return true;
    }

    /**
     * This type coder does not represent a <em>SOAP complex type</em>. This
     * method returns false.
     *
     * @return boolean  false
     */
    public boolean isComplexTypeCoder() {
        return false;
    }

    /**
     * Converts a Float to a String.
     *
     * @param data the Float to convert, as an Object (this method signature
     * required by ISimpleTypeCoder)
     * @return String representing the float in SOAP format
     */
    public String encode(Object data) {
        if (data instanceof Float) {
            float f = ((Float)data).floatValue();
            // Float positive and negative infinity print as "Infinity"/"-Infinity" by toString, so
            // they are mapped to the SOAP lexical forms "INF" and "-INF" here.
            if (f == Float.POSITIVE_INFINITY) return "INF";
            if (f == Float.NEGATIVE_INFINITY) return "-INF";
            // NaN is already rendered as "NaN" by toString, no need for special treatment
        }
        // Non-Float input falls through to toString unchanged; a null data throws
        // NullPointerException here.
        return data.toString();
    }

    /**
     * Converts a String to a Float.
     *
     * @param data the String of characters representing the float in SOAP format
     * @return the Float value, as an Object (to satisfy method signature required
     * by ISimpleTypeCoder)
     */
    public Object decode(String data) {
        // Leading and trailing whitespace, including newlines and tabs, is removed before any
        // comparison, so "  INF " decodes as infinity.
        data = data.trim();
        // "-INF" is tested before "INF"; the special names match in any letter case, and the
        // Float(String) constructor would not accept "INF".
        if (data.equalsIgnoreCase("-INF")) return new Float(Float.NEGATIVE_INFINITY);
        if (data.equalsIgnoreCase("INF")) return new Float(Float.POSITIVE_INFINITY);
        if (data.equalsIgnoreCase("NaN")) return new Float(Float.NaN);
        // Anything else goes to the Float(String) constructor, which throws NumberFormatException
        // on text it cannot parse.
        return new Float(data);
    }

    /**
     * Returns the Java class handled by this coder.
     */
    public Class getJavaClass() {
        return Float.class;
    }

    /***************************************************************************
     * Main method; used for local testing of this class
     *
     * @param args the test values of Java Strings to transform via decode and encode
     ***************************************************************************/
    public static void main(String[] args) {

        FloatCoder coder = new FloatCoder();

        String[] tests = new String[] {
            "123",
            "234.456",
            "987654",
            "-56565",
            "8.765E12",
            "6.543e-4",
            "-2.11111E-8",
            "0",
            "-0",
            "0.000e0",
            "-0E-0",
            "INF",
            "-INF",
            "NaN",
            "    123.456   ", // lastly, some trim() whitespace tests...
            "\n789\t\n"
        };

        for (int i = 0; i < tests.length; i++) {
            try {
                Float f = (Float) coder.decode(tests[i]);
                String en = coder.encode(f);
                System.out.println(tests[i] + "\t decodes to:   " + f.toString() + " encodes to " + en);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
