package com.wm.lang.xml.token;

/**
 * Finds the encoding named in an XML declaration, fed one character at a
 * time. process returns null while undecided, the encoding name when found,
 * and "" when the text has no declaration or the declaration no encoding.
 */
public class WmDocReaderXmlScanner
{
    static final String START = "<?xml";
    static final String KEY = "encoding";

    StringBuffer seen = new StringBuffer();
    int state;          // 0 start, 1 in declaration, 2 after key, 3 after '=', 4 in value
    int quote;
    StringBuffer value = new StringBuffer();

    public WmDocReaderXmlScanner()
    {
    }

    public String process(char c)
    {
        switch (state)
        {
            case 0:
                seen.append(c);
                // The text must start with exactly "<?xml", matched case-sensitively. A mismatch
                // at any of the first five characters ends the scan.
                if (START.charAt(seen.length() - 1) != c)
                    return "";
                if (seen.length() == START.length()) {
                    state = 1;
                    // Clear seen so that it holds only the declaration's own text from here on.
                    seen.setLength(0);
                }
                return null;
            case 1:
                // A '>' before the key means the declaration names no encoding.
                if (c == '>')
                    return "";
                seen.append(c);
                // The key is matched as a suffix of everything seen since "<?xml"; seen keeps
                // growing until then.
                if (seen.length() >= KEY.length()
                    && seen.substring(seen.length() - KEY.length()).equals(KEY))
                    state = 2;
                return null;
            case 2:
                if (c == '=')
                    state = 3;
                else if (!isSpace(c))
                    return "";
                return null;
            case 3:
                if (c == '"' || c == '\'') {
                    // Either quote may open the value, and only the same quote closes it, so "a'b"
                    // inside double quotes is kept whole.
                    quote = c;
                    state = 4;
                }
                else if (!isSpace(c))
                    return "";
                return null;
            default:
                if (c == quote)
                    return value.toString();
                // A '<' or '>' before the closing quote abandons the value.
                if (c == '>' || c == '<')
                    return "";
                value.append(c);
                return null;
        }
    }

    static boolean isSpace(char c)
    {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }
}
