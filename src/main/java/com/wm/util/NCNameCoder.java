package com.wm.util;

/**
 * Turns any name into an NCName and back. A character that may not stand where it is becomes
 * "_x" + its code as 8 hex digits + "_" (a:b becomes a_x0000003A_b); so does the first
 * character of a name that begins with "xml". Only that 8-digit form is decoded.
 */
public class NCNameCoder
{
    private final CharacterClassChecker checker;

    public NCNameCoder(CharacterClassChecker checker)
    {
        this.checker = checker;
    }

    public String encode(String name)
    {
        if (name == null)
            return null;
        StringBuffer sb = new StringBuffer(name.length() + 16);
        // Case-insensitive: "XmlFoo" and "xml" both escape their first character; names under
        // three characters never match.
        boolean xml = name.regionMatches(true, 0, "xml", 0, 3);
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            // The first character must be a start character: "1a" encodes as "_x00000031_a".
            boolean ok = (i == 0) ? (!xml && checker.isNCNameStartChar(c)) : checker.isNCNameChar(c);
            if (ok)
                sb.append(c);
            else
                escape(sb, c);
        }
        return sb.toString();
    }

    public String decode(String name)
    {
        // Without "_x" nothing can be an escape, and the same string is returned.
        if (name == null || name.indexOf("_x") < 0)
            return name;
        StringBuffer sb = new StringBuffer(name.length());
        int i = 0;
        while (i < name.length())
        {
            if (isEscape(name, i))
            {
                sb.append((char) Integer.parseInt(name.substring(i + 2, i + 10), 16));
                // Skips the 11 characters of "_x", eight hex digits and "_".
                i += 11;
            }
            else
            {
                sb.append(name.charAt(i++));
            }
        }
        return sb.toString();
    }

    private static void escape(StringBuffer sb, char c)
    {
        String hex = Integer.toHexString(c).toUpperCase();
        sb.append("_x");
        for (int k = hex.length(); k < 8; k++)
            sb.append('0');
        sb.append(hex).append('_');
    }

    private static boolean isEscape(String s, int i)
    {
        // Needs all 11 characters: "_x", eight hex digits of either case, then "_"; anything else
        // is copied as it stands.
        if (i + 11 > s.length() || s.charAt(i) != '_' || s.charAt(i + 1) != 'x' || s.charAt(i + 10) != '_')
            return false;
        for (int k = i + 2; k < i + 10; k++)
        {
            if (Character.digit(s.charAt(k), 16) < 0)
                return false;
        }
        return true;
    }
}
