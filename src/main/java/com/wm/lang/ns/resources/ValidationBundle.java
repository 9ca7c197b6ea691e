/*
 * Maps the string keys "1" to "11" to validation messages. It extends the plain
 * ListResourceBundle, unlike the two bundles beside it, so it reports no facility or component.
 * Some entries are full sentences with placeholders, and some are fragments meant to be combined.
 */
package com.wm.lang.ns.resources;

import java.util.ListResourceBundle;

public class ValidationBundle extends ListResourceBundle
{
    public final static String EMPTY_WORD_MSG = String.valueOf(1);
    public final static String EXTRA_WORDS_MSG = String.valueOf(2);
    public final static String NO_INTERFACE_MSG = String.valueOf(3);
    public final static String LEADING_DIGIT_MSG = String.valueOf(4);
    public final static String ILLEGAL_CHAR_MSG = String.valueOf(5);
    public final static String RESERVED_WORD_MSG = String.valueOf(6);
    public final static String UNEXPECTED_TOKEN_MSG = String.valueOf(7);
    /**
     * AT_INDEX_MSG is only a fragment, " at index: ", with a leading space. It reads correctly
     * only when put after another message and followed by an index.
     */
    public final static String AT_INDEX_MSG = String.valueOf(8);
    public final static String EMPTY_WORD_INTERFACE_MSG = String.valueOf(9);
    public final static String EMPTY_WORD_NODE_MSG = String.valueOf(10);
    /**
     * ILLEGAL_CHAR_MSG_NDX takes two arguments, the character as {0} and the index as {1}. It
     * folds ILLEGAL_CHAR_MSG and AT_INDEX_MSG into one pattern.
     */
    public final static String ILLEGAL_CHAR_MSG_NDX = String.valueOf(11);

    public Object[][] getContents()
    {
        return contents;
    }

    final static Object[][] contents =
    {
        { EMPTY_WORD_MSG, "Empty word" },
        { EXTRA_WORDS_MSG, "Extra words after {0}" },
        { NO_INTERFACE_MSG, "No interface" },
        { LEADING_DIGIT_MSG, "Leading digit {0}" },
        { ILLEGAL_CHAR_MSG, "Illegal character {0}" },
        { RESERVED_WORD_MSG, "Reserved word `{0}`" },
        { UNEXPECTED_TOKEN_MSG, "Unexpected token `{0}`" },
        { AT_INDEX_MSG, " at index: " },
        { EMPTY_WORD_INTERFACE_MSG, "Empty word in interface" },
        { EMPTY_WORD_NODE_MSG, "Empty word in node" },
        { ILLEGAL_CHAR_MSG_NDX, "Illegal character {0} at index {1}" },
    };
}
