/*
 * Pairs a header name with its value, both set by the constructor and returned unchanged by the
 * two getters.
 */
package com.wm.msg;

/**
 * A named header of a message.
 */
public class Header
{
    protected String name;
    protected String value;

    public Header(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
