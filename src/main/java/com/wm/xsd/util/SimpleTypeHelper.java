package com.wm.xsd.util;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

/**
 * Finds the built-in base type of a simple type and renames older schema names and facets to
 * their 2001 forms, as the WSDL generator's simple type builder does.
 */
public class SimpleTypeHelper
{
    static final String REC_NS = "http://www.w3.org/2001/XMLSchema";

    static final String[] UR_TYPES = { "anyType", "anySimpleType", "urType", "urSimpleType" };

    public static QName getBaseTypeQName(com.wm.lang.schema.datatypev2.Datatype dType)
    {
        return computeBaseType(dType);
    }

    public static QName getBaseTypeQName(com.wm.lang.schema.datatype.Datatype parent,
                                         com.wm.lang.schema.datatype.Datatype child)
    {
        QName base = computeBaseType(child);
        // computeBaseType gives null only for a null type, so the parent is used only when child
        // is null.
        return (base == null && parent != null) ? computeBaseType(parent) : base;
    }

    public static QName map(QName qname)
    {
        return BuiltInSimpleTypes.map(qname);
    }

    /**
     * Facets are renamed to their 2001 names ("precision" becomes "totalDigits", "scale" becomes
     * "fractionDigits"); null means the facet has no 2001 equivalent.
     */
    public static String mapFacets(String facetType)
    {
        String simpleKeys[][] = { {"precision", "totalDigits"},
                                  {"scale", "fractionDigits"},
                                  {"encoding", null},
                                  {"duration", null},
                                  {"period", null} };
        // Names not listed, the 2001 names among them, are returned as given.
        for (int i = 0; i < simpleKeys.length; i++)
            if (simpleKeys[i][0].equals(facetType))
                return simpleKeys[i][1];
        return facetType;
    }

    /**
     * A proxy naming a built-in is its own base; else the name (without "_customized...") if it
     * is built-in; else the last built-in of the type hierarchy that is no ur-type; else the
     * source name (string when none).
     */
    static QName computeBaseType(SimpleType st)
    {
        if (st == null)
            return null;
        if (st.isProxy() && BuiltInSimpleTypes.isBuiltIn(st.getQName()))
            return st.getQName();
        String typeName = st.getName();
        if (typeName != null)
        {
            // Only the text before the first "_customized" is kept, so "int_customized2" is tested
            // as int.
            int index = typeName.indexOf("_customized");
            if (index != -1)
                typeName = typeName.substring(0, index);
            // The name is always tried in the 2001 namespace, whatever namespace the type itself
            // has.
            QName typeQName = QName.create(REC_NS, typeName);
            if (BuiltInSimpleTypes.isBuiltIn(typeQName))
                return typeQName;
        }
        String sname = st.getSourceName();
        if (sname == null)
            sname = "string";
        // The hierarchy is scanned from the end of the order toArray gives; ur-types and
        // non-built-ins are skipped and the first match wins.
        HashSet typeHeirarchy = st.getTypeHeirarchy();
        if (typeHeirarchy != null)
        {
            Object[] heirarchy = typeHeirarchy.toArray();
            for (int i = heirarchy.length - 1; i > -1; i--)
            {
                // Every entry must be a QName, or the cast fails.
                QName baseType = (QName) heirarchy[i];
                if (isURType(baseType) || !BuiltInSimpleTypes.isBuiltIn(baseType))
                    continue;
                return baseType;
            }
        }
        // Reached only when no built-in was found; the source name is taken as a 2001 local name.
        return QName.create(REC_NS, sname);
    }

    private static boolean isURType(QName qname)
    {
        // Only the local name is compared, so an ur-type name in any namespace counts.
        if (qname == null || qname.getLocalName() == null)
            return false;
        for (int i = 0; i < UR_TYPES.length; i++)
            if (UR_TYPES[i].equals(qname.getLocalName().toString()))
                return true;
        return false;
    }
}
