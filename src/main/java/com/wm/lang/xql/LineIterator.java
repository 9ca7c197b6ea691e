package com.wm.lang.xql;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the lines of an XQL test file, skipping blank lines. A line
 * "&lt;namespaces&gt;" opens a section of alternating prefix and uri lines,
 * closed by "&lt;/namespaces&gt;"; isNamespaceDecl tells whether the last
 * line returned opened or lies in such a section.
 */
class LineIterator
{
    static final String SECTION_START = "<namespaces>";
    static final String SECTION_END = "</namespaces>";

    BufferedReader reader;
    boolean inSection;

    LineIterator(Reader r)
    {
        reader = new BufferedReader(r);
    }

    String getNextLine() throws IOException
    {
        String line;
        do {
            line = reader.readLine();
        } while (line != null && line.trim().length() == 0);
        if (line == null) {
            // End of input also closes an open section.
            inSection = false;
            return null;
        }
        String t = line.trim();
        // Markers are compared trimmed, but the line is returned as read. The start marker reports
        // isNamespaceDecl true and the end marker false.
        if (t.equals(SECTION_START))
            inSection = true;
        else if (t.equals(SECTION_END))
            inSection = false;
        return line;
    }

    boolean isNamespaceDecl()
    {
        return inSection;
    }
}
