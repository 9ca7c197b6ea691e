package com.wm.util;

/**
 * Rules of the message broker's names.
 */
public class BrokerUtil
{
    /** A field name is a letter or '_' followed by letters, digits and '_'. */
    public static boolean validateFieldName(String name)
    {
        // Null and empty are invalid. Unicode letters and digits count, so "é1" passes and "1a"
        // does not.
        if (name == null || name.length() == 0)
            return false;
        char c = name.charAt(0);
        if (!(Character.isLetter(c) || c == '_'))
            return false;
        for (int i = 1; i < name.length(); i++)
        {
            c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_'))
                return false;
        }
        return true;
    }
}
