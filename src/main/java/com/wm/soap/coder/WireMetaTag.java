package com.wm.soap.coder;

/**
 * A meta attribute (kind and value) read from an element on the wire.
 */
public class WireMetaTag
{
    /**
     * The kind of meta attribute, as a number; value holds its text.
     */
    public int tag;
    public String value;

    public WireMetaTag(int tag, String value)
    {
        this.tag = tag;
        this.value = value;
    }
}
