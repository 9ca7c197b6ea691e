package com.wm.util.text;

/**
 * Brings a string into one normal form, so that equal texts compare equal.
 */
public interface Normalizer
{
    /**
     * Two texts that differ only in form must give the same result.
     */
    public String normalize(String s);
}
