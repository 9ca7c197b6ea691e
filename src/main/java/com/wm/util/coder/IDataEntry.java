package com.wm.util.coder;

/**
 * One key/value pair of a document being decoded.
 */
class IDataEntry
{
    /**
     * Both fields stay null until their setters are called.
     */
    private String key;
    private Object value;

    IDataEntry()
    {
    }

    String getKey()
    {
        return key;
    }

    void setKey(String key)
    {
        this.key = key;
    }

    Object getValue()
    {
        return value;
    }

    void setValue(Object value)
    {
        this.value = value;
    }
}
