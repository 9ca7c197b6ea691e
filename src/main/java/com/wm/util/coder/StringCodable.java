package com.wm.util.coder;

/**
 * An object that the coders write as its string value.
 */
public interface StringCodable
{
    /**
     * There is no setter; this interface only covers writing.
     */
    public String getValue();
}
