package com.wm.lang.xml.token;

import com.wm.lang.xml.AttributeDef;
import com.wm.util.Name;

/**
 * The content of an ATTLIST declaration: the element and its chain of
 * attribute definitions.
 */
public class AttListDecl
{
    public Name elementNSPrefix;
    public Name elementLocalName;
    /**
     * The head of the chain that AttributeDefEnumeration walks through getNext.
     */
    public AttributeDef firstAttributeDef;
}
