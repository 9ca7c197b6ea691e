/*
 * Decides by assignability whether a class is one of the listed container or XML types, so
 * subclasses and implementations count too. For example, a Stack matches through Vector and a
 * Properties through Hashtable.
 */
package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Table;
import com.wm.util.Values;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The classes whose values are encoded once and referred to by href afterwards.
 */
public class MutableTypes
{
    public boolean contains(Class clazz)
    {
        return IData.class.isAssignableFrom(clazz)
            || Values.class.isAssignableFrom(clazz)
            || Vector.class.isAssignableFrom(clazz)
            || Hashtable.class.isAssignableFrom(clazz)
            || Table.class.isAssignableFrom(clazz)
            || Document.class.isAssignableFrom(clazz)
            || ElementNode.class.isAssignableFrom(clazz);
    }
}
