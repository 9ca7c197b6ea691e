package com.wm.lang.schema;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.TextNode;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Locale;
import java.util.Stack;

/**
 * This is the intermediate data that is needed for validation of schema
 * 
 */
public class NodeWorkspace extends ValidationWorkspace {
    Stack stack;

    // An augmentation type
    int augmentationType;

    // A path type
    int pathNameType;

    // The dual node traversal
    Document node;

    ElementNode currentNode;

    QName[] childNames;

    TextNode[] tNodes;

    QName[] attrNames;

    int ip;

    boolean ignoreNilValue;

    // A prefix string for attributes
    static final String ATTRIBUTE_PREFIX = "@";

    /**
     * This is the workspace for schema validation
     */
    public NodeWorkspace() {
        // _workspaceType 2 marks this as the node workspace. An ip value of -1 means no position
        // yet.
        super();
        stack = new Stack();
        _workspaceType = 2;
        ip = -1;
    }

    /**
     * This is the workspace for schema validation
     * 
     * @param object
     *            The element node instance
     */
    public NodeWorkspace(ElementNode object) {
        // The element argument is not stored, so getDocument returns null unless node is set
        // directly.
        this();
    }

    /**
     * This is the workspace for schema validation
     * 
     * @param object
     *            The element node instance
     * @param locale
     *            The Locale to be used for localizing messages
     */
    public NodeWorkspace(ElementNode object, Locale locale) {
        this(object);
        setLocale(locale);
    }

    StringBuffer sb = new StringBuffer();

    int _start;

    /**
     * Marks the current error position
     */
    void bookmark() {
        _start = _errors.size();
    }

    /**
     * Return the errors recorded since the last bookmark
     */
    Values[] retrieveErrorSnapshot() {
        // _start is taken from _errors.size() while the count uses _noofErrors. Errors added after
        // the bookmark are copied in order, and null is returned when there are none.
        int size = _noofErrors - _start;
        if (size > 0) {
            Values[] vArray = new Values[size];
            int j = _start;
            for (int i = 0; i < size && j < _noofErrors; i++, j++) {
                vArray[i] = (Values) _errors.elementAt(j);
            }
            return vArray;
        }
        return null;
    }

    /**
     * 
     * @return the document instance
     */
    public Document getDocument() {
        return node;
    }

    /**
     * 
     * @return the element node instance currently being validated.
     */
    public ElementNode getCurrentNode() {
        return currentNode;
    }

    /**
     * 
     * @param ElementNode
     *            node An element node to be set as the current node
     */
    public void setCurrentNode(ElementNode node) {
        currentNode = node;
    }
}
