package com.solrilor.nfast.marshall;

/**
 * Reply status numbers as they go on the wire; only OK carries a reply body.
 */
public class M_Status {
    public final static int OK = 0;
    public final static int UnknownCommand = 1;
    public final static int InvalidData = 2;
    public final static int InvalidParameter = 3;

    /**
     * Any value with no constant returns "???" rather than throwing.
     */
    static public String toString(long status) {
        // The cast keeps the low 32 bits, so a word above 2^31-1 turns negative and gives "???".
        switch ((int) status) {
        case OK : return "OK";
        case UnknownCommand : return "UnknownCommand";
        case InvalidData : return "InvalidData";
        case InvalidParameter : return "InvalidParameter";
        default: return "???";
        }
    }
}
