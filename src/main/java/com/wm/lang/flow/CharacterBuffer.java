package com.wm.lang.flow;

/**
 * Reads a string one character at a time for a tokenizer, with a mark for taking the text of a
 * token. The current character is -1 past the end.
 */
public class CharacterBuffer
{
    String src;
    int pos;
    int mark;

    public CharacterBuffer(String src)
    {
        // Null reads as empty, so getCurrent is -1 at once.
        this.src = (src == null) ? "" : src;
    }

    public int getCurrent()
    {
        return (pos < src.length()) ? src.charAt(pos) : -1;
    }

    /** Moves to the next character and returns it. */
    public int next()
    {
        advance();
        return getCurrent();
    }

    public void advance()
    {
        // Never moves past the end, so next keeps returning -1 there.
        if (pos < src.length())
            pos++;
    }

    /** Moves forward to the next occurrence of c, or to the end. */
    public void advanceTo(char c)
    {
        while (pos < src.length() && src.charAt(pos) != c)
            pos++;
    }

    public void mark()
    {
        mark = pos;
    }

    /** The text from the mark to the current character, with d more (or, negative, fewer). */
    public String getSelection(int d)
    {
        // The current character is included: mark 2, pos 4, d 0 gives characters 2 to 4. The end
        // is capped at the length and never falls before mark.
        int end = Math.min(pos + 1 + d, src.length());
        return src.substring(mark, Math.max(end, mark));
    }
}
