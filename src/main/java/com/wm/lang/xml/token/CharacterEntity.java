/*
 * Represents an entity that expands to one character: the code point is turned into a string once
 * at construction, and that same string is used by addAsChild, getExpandedValue and write.
 */
package com.wm.lang.xml.token;

import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;

/**
 * Entity that expands to a single character.
 */

class CharacterEntity extends Entity
{
    String charStr;
    CharacterEntity(Name nm, int cp)
    {
        super(nm);
        charStr = EntityTable.toString(cp);
    }

    void addAsChild(List children) throws TokenException
    {
        children.addElement(charStr);
    }
    
    String getExpandedValue() throws IOException, TokenException
    {
        return charStr;
    }

    void write(InputBuffer buf) throws IOException, TokenException
    {
        buf.write(charStr);
    }
}
