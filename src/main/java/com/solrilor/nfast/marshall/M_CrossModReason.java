package com.solrilor.nfast.marshall;

/**
 * Cross-module reason types as they go on the wire; types 2 and 6 carry key info (see
 * M_CrossModuleReason).
 */
public class M_CrossModReason {

    /**
     * Casting to int before the switch makes a long outside int range wrap around. Any value with
     * no name returns "???" rather than throwing.
     */
    static public String toString(long v) {
        switch ((int) v) {
        // Both 2 and 6 name the key variant, matching the tags M_CrossModReason_Info_Key accepts.
        case 2: case 6: return "Key";
        default: return "???";
        }
    }
}
