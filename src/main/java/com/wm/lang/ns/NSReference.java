package com.wm.lang.ns;

/**
 * A reference from a node to another node, with the dotted path inside the node where it stands.
 */
public class NSReference
{
    /**
     * Shared empty array for nodes without references. It has no elements to change.
     */
    public static final NSReference[] REFERENCE_NONE = {};

    NSName reference;
    String path;

    public NSReference(NSName ref, String path)
    {
        this.reference = ref;
        this.path = path;
    }

    public NSName getReference()
    {
        return reference;
    }

    public String getPath()
    {
        return path;
    }

    public String toString()
    {
        // The " at path" part is left out when the path is null.
        return reference + ((path != null) ? " at " + path : "");
    }
}
