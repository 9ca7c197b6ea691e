package com.wm.lang.xql;

import com.wm.lang.widl.WattException;
import com.wm.util.Values;

/**
 * Substitution of %name% variables in expression text, the flow
 * convention: ASCII or fullwidth percent signs, and "%%" is no marker.
 */
public final class VariableUtils
{
    /**
     * U+FF05, treated the same as '%'.
     */
    static final char FULLWIDTH_PERCENT = '\uFF05';

    static boolean isPercent(char c)
    {
        return c == '%' || c == FULLWIDTH_PERCENT;
    }

    /** Returns the index of the closing percent of a variable opened at i, or -1. */
    static int variableEnd(String text, int i)
    {
        int len = text.length();
        // A percent at the end of the text, or one followed by another percent, opens no variable.
        if (i + 1 >= len || isPercent(text.charAt(i + 1)))
            return -1;
        // The two marks close each other: an ASCII percent can be closed by a fullwidth one.
        for (int j = i + 1; j < len; j++)
            if (isPercent(text.charAt(j)))
                return j;
        return -1;
    }

    public static boolean hasVariables(String text)
    {
        if (text == null)
            return false;
        for (int i = 0; i < text.length(); i++) {
            if (!isPercent(text.charAt(i)))
                continue;
            // "%%" is skipped as a pair so its second percent can't open a variable: "%%x%" holds
            // none.
            if (i + 1 < text.length() && isPercent(text.charAt(i + 1))) {
                i++;
                continue;
            }
            // Any found end is at least i + 2, so > 0 is enough.
            if (variableEnd(text, i) > 0)
                return true;
        }
        return false;
    }

    /**
     * Replaces each %name% whose value is a String. Returns the same String
     * when nothing was replaced, and null when a named value is not a String.
     * Variables without a value stay as they are.
     */
    public static String substitute(String text, Values variables) throws WattException
    {
        if (text == null || variables == null || !hasVariables(text))
            return text;
        StringBuffer sb = new StringBuffer();
        boolean changed = false;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (!isPercent(c)) {
                sb.append(c);
                continue;
            }
            if (i + 1 < len && isPercent(text.charAt(i + 1))) {
                // "%%" is copied as both characters, not reduced to one.
                sb.append(c).append(text.charAt(i + 1));
                i++;
                continue;
            }
            int end = variableEnd(text, i);
            // An unclosed percent is copied as is, and the scan goes on after it.
            if (end < 0) {
                sb.append(c);
                continue;
            }
            Object value = variables.get(text.substring(i + 1, end));
            if (value == null) {
                // A name without a value keeps its whole marked text and counts as no change.
                sb.append(text, i, end + 1);
            }
            else if (value instanceof String) {
                sb.append((String) value);
                changed = true;
            }
            else
                return null;
            // Resumes after the closing percent; with a = "1", "x%a%y" gives "x1y".
            i = end;
        }
        // The same instance comes back when nothing was replaced.
        return changed ? sb.toString() : text;
    }

    /** Indentation of t steps. */
    public static String tab(int t)
    {
        StringBuffer sb = new StringBuffer();
        // Two spaces a step: tab(3) is six spaces, and t <= 0 gives "".
        for (int i = 0; i < t; i++)
            sb.append("  ");
        return sb.toString();
    }
}
