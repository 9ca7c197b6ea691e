package com.wm.lang.xml.token;

/**
 * Read access to the characters of a parsed source by absolute position.
 */
public interface SourceBuffer
{
    char getChar(int pos);

    /** Characters from 'from' (inclusive) to 'to' (exclusive). */
    String getString(int from, int to);

    /**
     * Uses the same range rule as getString: from is inclusive and to is exclusive.
     */
    void appendString(StringBuffer sb, int from, int to);

    /** Data before offset is no longer needed. */
    void purge(int offset);

    int size();
}
