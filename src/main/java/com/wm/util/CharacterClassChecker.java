/*
 * Classifies characters with the JDK's Character methods. A name may start with '_' or a letter,
 * then continue with those, digits, '.', '-', the character 0xB7, marks or modifier letters.
 */
package com.wm.util;

/**
 * Tells which characters may start and continue an XML NCName (a name without ':').
 */
public class CharacterClassChecker
{
    public CharacterClassChecker()
    {
    }

    public boolean isNCNameStartChar(char c)
    {
        return c == '_' || Character.isLetter(c);
    }

    public boolean isNCNameChar(char c)
    {
        if (isNCNameStartChar(c) || Character.isDigit(c) || c == '.' || c == '-' || c == 0xB7)
            return true;
        // Combining marks and modifier letters pass only here, since isNCNameStartChar rejects
        // them as first characters.
        switch (Character.getType(c))
        {
            case Character.NON_SPACING_MARK:
            case Character.COMBINING_SPACING_MARK:
            case Character.ENCLOSING_MARK:
            case Character.MODIFIER_LETTER:
                return true;
            default:
                return false;
        }
    }
}
