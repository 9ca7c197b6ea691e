package com.wm.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Walks the lines of a printed stack trace: first the exception line, then each frame
 * without its leading "at ".
 */
class StackTraceEnumeration implements Enumeration
{
    private final StringTokenizer lines;

    StackTraceEnumeration(String trace)
    {
        // CR and LF both delimit and empty tokens are skipped, so CRLF endings give no blank
        // lines; null reads as empty.
        lines = new StringTokenizer(trace == null ? "" : trace, "\r\n");
    }

    public boolean hasMoreElements()
    {
        return lines.hasMoreTokens();
    }

    public Object nextElement()
    {
        if (!lines.hasMoreTokens())
            throw new NoSuchElementException();
        String s = lines.nextToken().trim();
        // Trimmed first so that indented frames lose their indent before the prefix test.
        return s.startsWith("at ") ? s.substring(3) : s;
    }
}
