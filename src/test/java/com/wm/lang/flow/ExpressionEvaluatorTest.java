package com.wm.lang.flow;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class ExpressionEvaluatorTest
{
    /**
     * Holds a string, numeric text, booleans both as objects and as text, a null value, a date
     * string and a nested document.
     */
    static IData data()
    {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter("s", "abc");
        c.insertAfter("n", "42");
        c.insertAfter("f", Boolean.FALSE);
        c.insertAfter("fs", "false");
        c.insertAfter("t", Boolean.TRUE);
        // "empty" holds null while "missing" is never inserted. Both must compare equal to $null.
        c.insertAfter("empty", null);
        c.insertAfter("when", "2024-01-01 10:00:00 GMT");
        IData sub = IDataFactory.create();
        sub.getCursor().insertAfter("x", "7");
        c.insertAfter("doc", sub);
        c.destroy();
        return d;
    }

    static boolean eval(String expr) throws Exception
    {
        return ExpressionEvaluator.evalToBoolean(expr, data());
    }

    @Test
    void mainPrintsTheValueAndItsTruth() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            ExpressionEvaluator.main(new String[] {"n1 > 100 and s1 = 'string1'"});
        } finally {
            System.setOut(out);
        }
        // \R matches any line break, so the split works whatever separator the platform prints.
        // Only the second and third lines are checked.
        String[] lines = buf.toString().trim().split("\\R");
        assertEquals("true", lines[1]);
        assertEquals("true", lines[2]);
    }

    @Test
    void comparesFieldsNumbersStringsAndDates() throws Exception
    {
        assertTrue(eval("%n% > 9"));
        // The text "42" is compared as a number with 42.0.
        assertTrue(eval("%n% == 42.0"));
        // A bare name and a %-wrapped name both read the field, and a slash path reaches into the
        // nested document.
        assertTrue(eval("s = 'abc' and %doc/x% < 10"));
        assertTrue(eval("%s% != \"abd\""));
        // Slashes make the right side a regular expression.
        assertTrue(eval("%s% = /^a.c$/"));
        assertFalse(eval("%s% = /^b/"));
        assertTrue(eval("%empty% = $null and %missing% = $null"));
        // Word and symbol forms of the logical operators can be mixed.
        assertTrue(eval("not (%n% < 10) && (%s% = 'x' || %t% = 'true')"));
        // 10:00 GMT is before 09:00 EST: dates are compared as dates, not as text
        assertTrue(eval("%when% < '2024-01-01 09:00:00 EST'"));
        assertFalse(eval("%when% > '2024-01-01 09:00:00 EST'"));
    }

    @Test
    void aFalseFieldIsFalse() throws Exception
    {
        // Both Boolean.FALSE and the text "false" count as false.
        assertFalse(eval("%f%"));
        assertFalse(eval("%fs%"));
        assertTrue(eval("%t%"));
        assertFalse(eval("%t% and %f%"));
    }

    @Test
    void caseInsensitiveModeAlsoOrders() throws Exception
    {
        // CASE_INSENSITIVE applies to ordering as well as equality.
        assertTrue(ExpressionEvaluator.evalToBoolean("%s% = 'ABC'", data(), ExpressionEvaluator.CASE_INSENSITIVE, false));
        assertTrue(ExpressionEvaluator.evalToBoolean("%s% < 'ABD'", data(), ExpressionEvaluator.CASE_INSENSITIVE, false));
        assertTrue(ExpressionEvaluator.evalToBoolean("%s% <= 'ABC'", data(), ExpressionEvaluator.CASE_INSENSITIVE, false));
        // With case counted, "abc" is not less than "ABD" because lower case sorts after upper
        // case.
        assertFalse(ExpressionEvaluator.evalToBoolean("%s% < 'ABD'", data(), ExpressionEvaluator.CASE_SENSITIVE, false));
    }

    @Test
    void eachEvaluatorComparesInItsOwnLocale() throws Exception
    {
        IData d = IDataFactory.create();
        d.getCursor().insertAfter("w", "\u00e4b");
        // German sorts a-umlaut with a, Swedish after z
        assertTrue(ExpressionEvaluator.evalToBoolean("%w% L_LESS_THAN 'z'", d, Locale.GERMAN));
        assertFalse(ExpressionEvaluator.evalToBoolean("%w% L_LESS_THAN 'z'", d, new Locale("sv")));
    }

    @Test
    void registeredFunctionsAreCalled() throws Exception
    {
        ExpressionEvaluator.registerFunction("twice", p -> String.valueOf(2 * Integer.parseInt((String)p[0])));
        assertTrue(eval("twice(%n%) = 84"));
        // Calling an unregistered function makes the expression malformed.
        assertThrows(MalformedExpressionException.class, () -> eval("nosuch(%n%) = 1"));
    }

    @Test
    void aMalformedExpressionIsRejected()
    {
        // The unclosed parenthesis is caught by syntaxCheck without any data.
        assertThrows(MalformedExpressionException.class, () -> ExpressionEvaluator.syntaxCheck("(%n% > 1"));
        assertThrows(MalformedExpressionException.class, () -> eval("%n% > > 1"));
    }
}
