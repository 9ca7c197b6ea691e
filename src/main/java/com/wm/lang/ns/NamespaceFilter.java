package com.wm.lang.ns;

/**
 * Chooses the nodes that a namespace listing includes.
 */
public interface NamespaceFilter
{
    /**
     * The node comes as Object, so implementations check its kind themselves.
     */
    public boolean isIncluded(Object node);
}
