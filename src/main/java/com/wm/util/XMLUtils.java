package com.wm.util;

import com.wm.lang.widl.ParseName;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

import java.util.Vector;

public class XMLUtils {

    /**
     * ElementNode.getFirstChild() can not be used since it returns
     * any node type.  This method safely casts the nodes down to
     * ElementNode.  Return null if any of the following is true:
     * <UL>
     * <LI>elem is null
     * <LI>elem has no child elements
     * </UL>
     *
     * @param     elem        an ElementNode
     * @return                'elem's first child as an ElementNode
     * @throws    WMDocumentException
     */
    public static final ElementNode getFirstChildElement(ElementNode elem) throws WMDocumentException {
        if (elem != null) {
            // Walks the direct children only, skipping any non-element nodes such as text, and
            // stops at the first element found.
            for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                // node type 2 marks an element
                if (child.getNodeType() == Node.ELEMENT_NODE)
                    return (ElementNode)child;
            }
            // Reached when elem has children but none of them is an element.
            return null;
        }
        else
            return null;
    }

    /**
     * ElementNode.getNextSibling() can not be used since it returns
     * any node type.  This method safely casts the nodes down to
     * ElementNode.  Return null if any of the following is true:
     * <UL>
     * <LI>elem is null
     * <LI>elem has no following sibling elements
     * </UL>
     *
     * @param     elem        an ElementNode.
     * @return                'elem's next sibling node as an ElementNode.
     * @throws    WMDocumentException
     */
    public static final ElementNode getNextSiblingElement(ElementNode elem) throws WMDocumentException {
        if (elem != null) {
            // Starts after elem itself, so elem is never returned; non-element siblings in between
            // are skipped.
            for (Node sibling = elem.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()) {
                // node type 2 marks an element
                if (sibling.getNodeType() == Node.ELEMENT_NODE)
                    return (ElementNode)sibling;
            }
            return null;
        }
        else
            return null;
    }

    /**
     * Return the value of an attribute.  "null" is returned if:
     * <UL>
     * <LI>elem is null
     * <LI>the attribute doesn't exist in elem
     * </UL>
     *
     * @param     elem         an ElementNode.
     * @param     namespaceUri namespace of the attribute
     * @param     localName    local name of the attribute
     * @return                 attribute value in 'elem'
     */
    public static final String getAttributeValue(ElementNode elem, Name namespaceUri, Name localName) {
        if (elem != null)
            return elem.getAttributeValue(namespaceUri, localName);
        else
            return null;
    }

    /**
     * Return the character data inside an element.  This method
     * concatenates the text nodes directly inside; child elements
     * are skipped.
     *
     * @param     elem       an ElementNode.
     * @return               the concatenated character data.
     * @throws    WMDocumentException
     */
    public static final String getCharacterData(ElementNode elem) throws WMDocumentException {
        // A null element yields an empty string rather than null, unlike the other helpers in this
        // class.
        if (elem == null)
            return "";

        Node node = elem.getFirstChild();
        StringBuffer chars = new StringBuffer();
        // Only direct children are visited, so text nested inside child elements is not included;
        // an element with no text children yields "".
        while (node != null) {
            // node type 3 marks character data
            if (node.getNodeType() == Node.TEXT_NODE) {
                chars.append(node.getText());
            }
            node = node.getNextSibling();
        }

        return chars.toString();
    }

    /**
     * Always returns zero.
     *
     * @param     elem       an ElementNode.
     * @return               zero
     * @throws    WMDocumentException
     */
    public static final int countChildren(ElementNode elem) throws WMDocumentException {
        // The argument is ignored and no children are counted, whatever elem holds.
        return 0;
    }

    /**
     * <P>Computes the qualified name of an ElementNode </P>
     *
     * @param    node    The node
     * @return           the qualified name, or <code>null</code> if node is null
     */
    public static final QName computeQName(ElementNode node) {
        if (node == null)
            return null;
        else
            return QName.create(node.getNamespaceUri(), node.getLocalName());
    }

    /** Return an array of all attributes in an ElementNode if it
     * has attributes.
     * 
     * @param node
     * @return array of attributes, or <code>null</code> if node has no attributes
     */
    public static final Attribute[] getAttributes(ElementNode node) {
        if (node == null)
            return null;

        Attribute attr = node.getFirstAttribute();
        // No attributes gives null, not an empty array, so callers must check for null before
        // taking the length.
        if (attr == null)
            return null;

        // Attributes form a linked list reached through getNext, so they are gathered first to
        // learn the count before the array is sized.
        Vector list = new Vector(4);
        while(attr != null) {
            list.addElement(attr);
            attr = attr.getNext();
        }
        Attribute[] attributeArray = new Attribute[list.size()];
        list.copyInto(attributeArray);
        return attributeArray;
    }

    /**
     * returns true if locName is a valid NCName, false otherwise
     * @return boolean
     * @param locName java.lang.String
     */
    public static boolean validateNCName(String locName) {
        return NCName.validate(locName);
    }

    /**
     * returns true if the string is a valid QName, false otherwise
     * @param qName java.lang.String
     * @return boolean
     */
    public static boolean validateQName(String qName) {
        try {
            // Any exception thrown while parsing the name is treated as invalid, so this method
            // returns false instead of throwing.
            if(! ParseName.isValidLongName(qName))
                return false;
        }
        catch(Exception e) {
            return false;
        }
        return true;
    }
}
