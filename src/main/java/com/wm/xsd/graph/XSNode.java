package com.wm.xsd.graph;

/**
 * A node of the XSD component graph that the XSD writer walks.
 */
public interface XSNode
{
    /** true when the node has no children to walk. */
    boolean isTerminal();
}
