package com.wm.util.coder;

/**
 * An object that the coders write and read key by key.
 */
public interface Codable
{
    /**
     * Names of the values to write; each should work with getValue.
     */
    public String[] getValueKeys();

    public Object getValue(String key);

    public void setValue(String key, Object value);
}
