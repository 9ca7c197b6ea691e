package com.wm.lang.xml.token;

/**
 * Finds the charset named in the meta tags of an HTML head, fed one
 * character at a time. process returns null while undecided, the charset
 * when found, and "" once the head is over without one.
 */
public class WmDocReaderHtmlScanner
{
    static final String KEY = "charset";

    StringBuffer seen = new StringBuffer();
    boolean inMeta;
    int state;          // 0 looking, 1 after key, 2 after '=', 3 in value
    StringBuffer value = new StringBuffer();

    public WmDocReaderHtmlScanner()
    {
    }

    public String process(char c)
    {
        char lc = Character.toLowerCase(c);
        if (state == 0) {
            seen.append(lc);
            // Only the last 16 characters are kept, which is enough for the longest marker,
            // "</head".
            if (seen.length() > 16)
                seen.delete(0, seen.length() - 16);
            String s = seen.toString();
            // Matching is done on lower-cased input, so "<META" and "CHARSET" also match.
            if (s.endsWith("<meta"))
                inMeta = true;
            else if (lc == '>')
                inMeta = false;
            if (s.endsWith("</head") || s.endsWith("<body"))
                return "";
            // The key counts only inside a meta tag. Anywhere else the scan continues.
            if (inMeta && s.endsWith(KEY))
                state = 1;
            return null;
        }
        if (state == 1) {
            if (c == '=')
                state = 2;
            else if (!isSpace(c))
                state = 0;
            return null;
        }
        if (state == 2) {
            // Skip spaces and opening quotes. The first other character falls through and starts
            // the value.
            if (isSpace(c) || c == '"' || c == '\'')
                return null;
            state = 3;
        }
        if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || c == ':') {
            value.append(c);
            return null;
        }
        // The value ends at any other character, such as a quote, space, ';' or '>'. An empty
        // value ends the scan instead of resuming.
        return value.length() > 0 ? value.toString() : "";
    }

    static boolean isSpace(char c)
    {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }
}
