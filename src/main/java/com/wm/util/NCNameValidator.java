package com.wm.util;

/**
 * Checks that a string is an NCName: a start character, then name characters, and no
 * leading "xml" (any case), which is reserved.
 */
public class NCNameValidator
{
    private final CharacterClassChecker checker;

    public NCNameValidator(CharacterClassChecker checker)
    {
        this.checker = checker;
    }

    public boolean validate(String name)
    {
        if (name == null || name.length() == 0)
            return false;
        // Rejected in any case, so "XMLdata" and "xml" fail; names shorter than three characters
        // never match this test.
        if (name.regionMatches(true, 0, "xml", 0, 3))
            return false;
        // Position 0 needs a start character, so "1a" and "-a" fail.
        if (!checker.isNCNameStartChar(name.charAt(0)))
            return false;
        for (int i = 1; i < name.length(); i++)
        {
            if (!checker.isNCNameChar(name.charAt(i)))
                return false;
        }
        return true;
    }
}
