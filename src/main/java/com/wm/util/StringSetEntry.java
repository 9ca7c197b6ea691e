package com.wm.util;

/**
 * An entry of a StringSet bucket chain.
 */
class StringSetEntry
{
    Name name;
    /**
     * Next entry of the same bucket; null ends the chain.
     */
    StringSetEntry next;
}
