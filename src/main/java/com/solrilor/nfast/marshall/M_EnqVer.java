package com.solrilor.nfast.marshall;

/**
 * Enquiry data versions as they go on the wire (see M_Cmd_Reply_NewEnquiry).
 */
public class M_EnqVer {

    /**
     * Casting to int before the switch makes a long outside int range wrap around. Any value with
     * no name returns "???" rather than throwing.
     */
    static public String toString(long v) {
        switch ((int) v) {
        // Names follow the numbers 0 to 5; 6 and above fall to the default.
        case 0: return "None";
        case 1: return "One";
        case 2: return "Two";
        case 3: return "Three";
        case 4: return "Four";
        case 5: return "Five";
        default: return "???";
        }
    }
}
