/*
 * Static facade over one shared CharacterClassChecker used by both an NCNameValidator and an
 * NCNameCoder, exposing validate, encode and decode plus self-test helpers driven by main. Each
 * test helper prints one line with its input, the computed result and SUCCESS or FAILED, and
 * returns whether the expectation held. An exception is printed and counts as a failure.
 */
package com.wm.util;

/**
 * Validates, encodes and decodes NCNames.
 */
public class NCName
{
    /**
     * Created once when the class loads and shared, so the validator and the coder classify
     * characters the same way.
     */
    static CharacterClassChecker
        CHARACTER_CLASS_CHECKER = new CharacterClassChecker();

    static NCNameValidator
        VALIDATOR = new NCNameValidator(CHARACTER_CLASS_CHECKER);

    static NCNameCoder
        CODER = new NCNameCoder(CHARACTER_CLASS_CHECKER);

    public static boolean
    validate(String name)
    {
        return(VALIDATOR.validate(name));
    }

    public static String
    encode(String name)
    {
        return(CODER.encode(name));
    }

    public static String
    decode(String name)
    {
        return(CODER.decode(name));
    }

    public static boolean
    testEncode(String name)
    {
        StringBuffer buf = new StringBuffer();
        boolean success = false;

        try
        {
            buf.append("E> application-defined-name=");
            buf.append(name);
            buf.append("; encoded-name=");
            String encodedName = encode(name);
            buf.append(encodedName);
            buf.append("; decoded-name=");
            String decodedName = decode(encodedName);
            buf.append(decodedName);
            // The round trip passes only when decoding the encoded form gives back exactly the
            // input.
            success = name.equals(decodedName);
            buf.append("; result=");
            if (success)
                buf.append("SUCCESS");
            else
                buf.append("FAILED");
        }
        catch (Exception ex)
        {
            // success stays false, and the partial line built so far is still printed.
            ex.printStackTrace();
        }

        System.out.println(buf.toString());

        return(success);
    }

    public static boolean
    testDecode(String encodedName, String actualName)
    {
        StringBuffer buf = new StringBuffer();
        boolean success = false;

        try
        {
            buf.append("D> encoded-name=");
            buf.append(encodedName);
            buf.append("; decoded-name=");
            String decodedName = decode(encodedName);
            buf.append(decodedName);
            // Compares with the caller's expected decoding rather than with the encoded input.
            success = actualName.equals(decodedName);
            buf.append("; result=");
            if (success)
                buf.append("SUCCESS");
            else
                buf.append("FAILED");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        System.out.println(buf.toString());

        return(success);
    }

    public static boolean
    testValidate(String name, boolean expectedResult)
    {
        StringBuffer buf = new StringBuffer();
        boolean success = false;

        try
        {
            buf.append("V> given-name=");
            buf.append(name);
            buf.append("; valid=");
            boolean isValid = validate(name);
            buf.append(isValid);
            // Success means the validity matched the expectation, so a rejection that was expected
            // counts as SUCCESS.
            success = (expectedResult == isValid);
            buf.append("; result=");
            if (success)
                buf.append("SUCCESS");
            else
                buf.append("FAILED");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        System.out.println(buf.toString());

        return(success);
    }

    public static void
    main(String[] args)
    {
        // Test cases for encode():

        testEncode("a:b");
        testEncode("@amount");
        testEncode("*body");
        testEncode("a?b");
        testEncode("oag:purchaseOrder");
        testEncode("purchaseOrder");
        testEncode("xml");
        testEncode("xml:lang");
        testEncode("_xPort");
        testEncode("t_xPort");
        // Builds a name whose first character lies outside ASCII, followed by "a:b".
        char[] chars = new char[4];
        chars[0] = 0xf301;
        chars[1] = 'a';
        chars[2] = ':';
        chars[3] = 'b';
        testEncode(new String(chars));

        // Test cases for decode():

        testDecode("a_x005bc", "a_x005bc");
        // Only this decode case expects a change, to "a:b"; the other cases expect their input
        // back unchanged.
        testDecode("a_x0000003A_b", "a:b");
        testDecode("a_x003a_b", "a_x003a_b");
        testDecode("a_x003s_b", "a_x003s_b");

        // Test cases for validate():

        testValidate("a:b", false);
        testValidate("@amount", false);
        testValidate("*body", false);
        testValidate("a?b", false);
        testValidate("oag:purchaseOrder", false);
        testValidate("purchaseOrder", true);
        testValidate("xml", false);
        testValidate("xml:lang", false);
        testValidate("_xPort", true);
        testValidate("t_xPort", true);
    }
}
