package com.wm.xsd.graph;

/**
 * A node with children; the writer visits edges() in output order.
 */
public interface XSNonTerminal extends XSNode
{
    /**
     * May return null or hold null entries; the writer skips both.
     */
    XSNode[] edges();
}
