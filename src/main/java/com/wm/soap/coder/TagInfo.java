package com.wm.soap.coder;

import com.wm.util.Name;

/**
 * An open element of the encoder, with the namespace it declared.
 */
public class TagInfo
{
    public String tag;
    /**
     * Null until assigned; the constructor sets only the tag.
     */
    public Name declaredNamespace;

    public TagInfo(String tag)
    {
        this.tag = tag;
    }
}
