package com.wm.lang.xml.token;

/**
 * A token type code with its name, for debugging.
 */
public class TypeNameMapEntry
{
    public int id;
    public String name;

    /**
     * Both fields are public and stored as given, unchecked.
     */
    public TypeNameMapEntry(int id, String name)
    {
        this.id = id;
        this.name = name;
    }
}
