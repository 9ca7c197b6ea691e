/*
 * Tests a qualified name against all twelve namespace-and-name pairs. It builds each pair with
 * QName.create and compares by identity (==), not equals. A null name returns false, as does any
 * name outside these three namespaces.
 */
package com.wm.soap.coder;

import com.wm.util.QName;

/**
 * The ur-types (anyType, anySimpleType, urType, urSimpleType) of the 1999, 2000/10 and 2001
 * schema namespaces.
 */
public class URTypes
{
    static final String[] NAMESPACES = {
        "http://www.w3.org/1999/XMLSchema",
        "http://www.w3.org/2000/10/XMLSchema",
        "http://www.w3.org/2001/XMLSchema"
    };
    static final String[] NAMES = { "anyType", "anySimpleType", "urType", "urSimpleType" };

    public boolean contains(QName qname)
    {
        if (qname == null)
            return false;
        for (int i = 0; i < NAMESPACES.length; i++)
            for (int j = 0; j < NAMES.length; j++)
                if (qname == QName.create(NAMESPACES[i], NAMES[j]))
                    return true;
        return false;
    }
}
