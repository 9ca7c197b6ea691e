/*
 * Provides the message patterns for namespace errors, keyed by the strings "9001" through "9018".
 * getContents hands back one static table that pairs each key constant with its pattern, and
 * getFacility reports facility 81. Callers fill the {0} placeholders. The doubled quotes in the
 * NODE_DOES_NOT_EXIST pattern come out as single quotes when java.text.MessageFormat renders them.
 */
package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

public class NSExceptionBundle extends B2BListResourceBundle
{
    /**
     * Each key is the decimal text of its code, so ILLEGAL_ARGUMENT_PATH is "9001". Lookups must
     * pass these strings, not ints.
     */
    public final static String ILLEGAL_ARGUMENT_PATH = String.valueOf(9001);
    public final static String VERSION_TAG_MISMATCH = String.valueOf(9002);
    public final static String NOT_A_SIGNATURE = String.valueOf(9003);
    public final static String UID_ALREADY_REGISTERED = String.valueOf(9004);
    public final static String UNKNOWN_CONTENT_TYPE = String.valueOf(9005);
    public final static String UNKNOWN_CONTENT_CLASS = String.valueOf(9006);
    public final static String NODE_EXISTS = String.valueOf(9007);
    public final static String NODE_DOES_NOT_EXIST = String.valueOf(9008);
    public final static String NO_PCKG_SPECIFIED = String.valueOf(9009);
    public final static String NOT_PERM_NODE = String.valueOf(9010);
    public final static String INT_NOT_DEFINED = String.valueOf(9011);
    public final static String INT_NOT_EMPTY = String.valueOf(9012);
    public final static String UNKNOWN_FIELD_TYPE = String.valueOf(9013);
    public final static String NOT_SUPPORTED_YET = String.valueOf(9014);
    public final static String UNKNOWN_SIGNATURE = String.valueOf(9015);
    public final static String NOT_WELL_FORMED = String.valueOf(9016);
    public final static String MSG_NAME_COLLISION = String.valueOf(9017);
    public final static String ILLEGAL_PATH_NULL = String.valueOf(9018);

    /**
     * The facility is the same 81 that UIDExceptionBundle reports, but these codes stop at 9018
     * and UIDExceptionBundle's start at 9101, so the two key ranges never clash.
     */
    public int getFacility()
    {
        return 81;
    }

  
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Each row is a {key, pattern} pair. UNKNOWN_FIELD_TYPE has no placeholder and ends in ": ",
     * so any detail has to be joined on after the text.
     */
    final static Object[][] contents =
    {
        { ILLEGAL_ARGUMENT_PATH, "Illegal argument: path={0}" },
        { VERSION_TAG_MISMATCH, "Version tag or number mismatch" },
        { NOT_A_SIGNATURE, "Illegal argument: not a signature" },
        { UID_ALREADY_REGISTERED, "universalName {0} is already registered" },
        { UNKNOWN_CONTENT_TYPE, "Unknown content type: {0}" },
        { UNKNOWN_CONTENT_CLASS, "Unknown content type class: {0}" },
        { NODE_EXISTS, "Node exists" },
        { NODE_DOES_NOT_EXIST, "Node ''{0}'' does not exist" },
        { NO_PCKG_SPECIFIED, "No package specified." },
        { NOT_PERM_NODE, "Must be permanent for interface node." },
        { INT_NOT_DEFINED, "Folder not defined in package." },
        { INT_NOT_EMPTY, "Folder is not empty in package." },
        { UNKNOWN_FIELD_TYPE, "Unrecognized field type: " },
        { NOT_SUPPORTED_YET, "Not supported yet." },
        { UNKNOWN_SIGNATURE, "Unrecognized signature Document Type" },
        { NOT_WELL_FORMED, "Search expression {0} is not well-formed.  Enter a valid regular expression or element name." },
        { MSG_NAME_COLLISION, "Name collision (s) at {0}" },
        { ILLEGAL_PATH_NULL, "Illegal argument: path=null" },
    };

}
