/*
 * Holds the message texts for tokenizer errors under facility 42, keyed by numeric codes kept as
 * strings. Each public constant is a key into the contents table, and each message's placeholders
 * such as {0} are filled from the caller's arguments. getContents hands back that table and
 * getFacility the facility number.
 */
package com.wm.lang.xml.token.resources;

import com.wm.util.B2BListResourceBundle;

public class TokenExceptionBundle extends B2BListResourceBundle
{
    /**
     * Codes run from 9201 upward, apart from the 9001 and 9101 ranges that share facility 42.
     */
    public final static String CANNOT_RESOLVE_ENTITY = String.valueOf(9201);

    public final static String ELEMENT_MISSING_END_TAG = String.valueOf(9202);

    public final static String ERROR_IN_TREE_STRUCTURE = String.valueOf(9203);

    /**
     * Two arguments: the expected end tag name, then the one found.
     */
    public final static String EXPECTING_GOT = String.valueOf(9204);

    public final static String HTML_USE_3RD_PARTY_XML_PARSER = String.valueOf(9205);

    public final static String INVALID_GE_REFERENCE = String.valueOf(9206);

    public final static String NOT_SUPPORT_EXT_GENERAL_ENTITIES = String.valueOf(9207);

    public final static String NOT_SUPPORT_REF_EXT_ENTITIES = String.valueOf(9208);

    /**
     * Four arguments: the prefix, the attribute name, and the element shown as {2}:{3}.
     */
    public final static String NS_NOT_DEFINED_ATTRIBUTE = String.valueOf(9209);

    public final static String NS_NOT_DEFINED_ELEMENT = String.valueOf(9210);

    /**
     * Four arguments, the first pair naming the including item and the second the included one.
     */
    public final static String RECURSIVE_INCLUDE = String.valueOf(9211);

    /**
     * Three arguments: line, column and the detail text.
     */
    public final static String SYNTAX_ERROR = String.valueOf(9212);

    /**
     * Same three arguments as SYNTAX_ERROR: line, column and detail.
     */
    public final static String SAX_ERROR = String.valueOf(9213);

    public int getFacility()
    {
        // 42 is shared with the 9001 and 9101 code ranges, so codes here must stay in the 9201
        // range to remain unique.
        return 42;
    }

    public Object[][] getContents() {
        // Adding a message needs both a constant above and a row in contents, using the next free
        // number noted below.
        return contents;
    }

    // next available unique error number: 9214
    static final Object[][] contents = {
        { CANNOT_RESOLVE_ENTITY, "Cannot resolve entity reference {0}{1};" },
        { ELEMENT_MISSING_END_TAG, "Element <{0}> is missing its end tag" },
        { ERROR_IN_TREE_STRUCTURE, "Error in tree structure: content after the document is complete" },
        { EXPECTING_GOT, "Expecting </{0}>, got </{1}>" },
        { HTML_USE_3RD_PARTY_XML_PARSER, "HTML cannot be parsed with a third party XML parser" },
        { INVALID_GE_REFERENCE, "Invalid entity reference: missing ;" },
        { NOT_SUPPORT_EXT_GENERAL_ENTITIES, "External general entities are not supported: {0}" },
        { NOT_SUPPORT_REF_EXT_ENTITIES, "References to external entities are not supported here: {0}" },
        { NS_NOT_DEFINED_ATTRIBUTE, "Namespace prefix {0} of attribute {1} of element {2}:{3} is not defined" },
        { NS_NOT_DEFINED_ELEMENT, "Namespace prefix {0} of element {1} is not defined" },
        { RECURSIVE_INCLUDE, "Recursive inclusion: {0}{1} includes {2}{3}" },
        { SYNTAX_ERROR, "Syntax error at line {0}, column {1}: {2}" },
        { SAX_ERROR, "Parser error at line {0}, column {1}: {2}" },
    };
}
