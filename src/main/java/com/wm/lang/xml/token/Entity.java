/*
 * Base for named entities: each subclass supplies how the entity joins a child list, what text it
 * expands to, and how it writes that text into an InputBuffer.
 */
package com.wm.lang.xml.token;

import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;

/**
 * Entity external representation.
 */

public abstract class Entity
{
    Name name;
    Entity(Name nm)
    {
        name = nm;
    }
    /**
     * Return the name of the entity.
     */
    Name getName()
    {
        return name;
    }

    abstract void addAsChild(List children) throws TokenException ;

    abstract String getExpandedValue() throws IOException, TokenException;

    abstract void write(InputBuffer buf) throws IOException, TokenException;

    String getSystemID()
    {
        // Null by default; a subclass may override this to report a system identifier.
        return null;
    }
}
