/*
 * Supplies the message text for XML document errors as a list resource bundle. Each public
 * constant is a numeric key in the 9001 to 9013 range, and contents pairs each key with an English
 * template whose placeholders {0} to {3} take details for that error.
 */
package com.wm.lang.xml.resources;

import com.wm.util.B2BListResourceBundle;

public class WMDocumentExceptionBundle extends B2BListResourceBundle
{
    /**
     * The two ambiguous-root keys differ in their arguments: the text for 9001 takes none, while
     * the text for 9002 lists the competing top-level elements in {0}.
     */
    public final static String AMBIGUOUS_ROOT_MULTI_CONTAINER = String.valueOf(9001);

    public final static String AMBIGUOUS_ROOT_MULTI_TOP_ELEMENT = String.valueOf(9002);

    /**
     * This template takes four arguments: the element name and content model inside the rebuilt
     * <!ELEMENT> tag, then a character position and an error text for the contentspec.
     */
    public final static String ELEMENT_DEF_ERROR = String.valueOf(9003);

    public final static String NODE_IS_THIS = String.valueOf(9004);

    public final static String URI_NOT_DECLARED = String.valueOf(9005);

    public final static String NODE_REFERENCE_NULL = String.valueOf(9006);

    public final static String NODE_IS_NOT_XML = String.valueOf(9007);

    public final static String MOVING_WINDOW_NOT_AVAILABLE = String.valueOf(9008);

    public final static String MOVING_WINDOW_NOT_FOR_SAX = String.valueOf(9009);

    public final static String SAX_NO_INFO_FOR_WEBTAP = String.valueOf(9010);

    public final static String SAX_NO_ENOUGH_DTD_INFO = String.valueOf(9011);

    public final static String FIRST_NODE_OF_REGION_NOT_FOUND = String.valueOf(9012);

    public final static String LAST_NODE_OF_REGION_NOT_FOUND = String.valueOf(9013);

    /**
     * Returns the same fixed facility code as XmlInterruptedIOExceptionBundle, whose keys sit in
     * the 9101 range so the two bundles do not overlap.
     */
    public int getFacility()
    {
        return 42;
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    public Object[][] getContents() {
        return contents;
    }

    // next available unique error number: 9014
    static final Object[][] contents = {
        { AMBIGUOUS_ROOT_MULTI_CONTAINER, "Cannot uniquely identify the root element: Every element may be contained in at least one other element -- " + "Try loading the DTD from a sample XML document having a DOCTYPE declaration." },
        { AMBIGUOUS_ROOT_MULTI_TOP_ELEMENT, "Cannot uniquely identify the root element: Multiple elements are topmost elements (" + "{0}" + ") --" + " Try loading the DTD from a sample XML document having a DOCTYPE declaration." },
        { ELEMENT_DEF_ERROR, "<!ELEMENT " + "{0} {1}" + "> contains the following error at character " + "{2}" + " of the contentspec: " + "{3}" },
        { NODE_IS_THIS, "node == this" },
        { URI_NOT_DECLARED, "URI " + "{0}" + " not declared at node " + "{1}" },
        { NODE_REFERENCE_NULL, "Node reference is null" },
        { NODE_IS_NOT_XML, "Node is not XML" },
        { MOVING_WINDOW_NOT_AVAILABLE, "Moving window mode is only available when iterating over XML nodes" },
        { MOVING_WINDOW_NOT_FOR_SAX, "Moving window mode is not available with SAX parsers" },
        { SAX_NO_INFO_FOR_WEBTAP, "SAX parsers do not provide enough information to use with WebTap" },
        { SAX_NO_ENOUGH_DTD_INFO, "SAX parsers do not expose enough DTD info; try selecting the expandDTD option" },
        { FIRST_NODE_OF_REGION_NOT_FOUND, "First node of region not found in node parameter" },
        { LAST_NODE_OF_REGION_NOT_FOUND, "Last node of region not found in node parameter" },
    };
}
