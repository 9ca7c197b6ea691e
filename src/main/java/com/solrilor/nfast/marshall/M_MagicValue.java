package com.solrilor.nfast.marshall;

/**
 * Magic header and footer words of signed messages; no value has a name here, so each prints
 * as its number.
 */
public class M_MagicValue {

    /**
     * Casting to int before the switch makes a long outside int range wrap around. Any value with
     * no name returns "???" rather than throwing.
     */
    static public String toString(long v) {
        // With no cases, every value, including 0, returns "???".
        switch ((int) v) {
        default: return "???";
        }
    }
}
