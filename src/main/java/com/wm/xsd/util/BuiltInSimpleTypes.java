/*
 * Tells whether a qualified name is a built-in simple type, and renames type names of older schema
 * namespaces into the 2001 namespace. The name sets are filled once when the class loads: REC
 * holds only the 2001 names, while LEGACY holds those plus the older names. So string counts as
 * built-in in all four namespaces, but timeInstant counts only in the three older ones.
 */
package com.wm.xsd.util;

import java.util.HashSet;

import com.wm.util.Name;
import com.wm.util.QName;

/**
 * The built-in simple types of the 1999, 2000/08, 2000/10 and 2001 XML Schema namespaces, and
 * the mapping of the older names to their 2001 equivalents.
 */
public class BuiltInSimpleTypes
{
    static final Name REC_NS = Name.create("http://www.w3.org/2001/XMLSchema");
    static final Name CR_NS = Name.create("http://www.w3.org/2000/10/XMLSchema");
    static final Name AUG_NS = Name.create("http://www.w3.org/2000/08/XMLSchema");
    static final Name LC_NS = Name.create("http://www.w3.org/1999/XMLSchema");

    static final String[] REC_TYPES = {
        "string", "boolean", "float", "double", "decimal", "duration", "dateTime", "time", "date",
        "gYearMonth", "gYear", "gMonthDay", "gDay", "gMonth", "hexBinary", "base64Binary",
        "anyURI", "QName", "NOTATION", "normalizedString", "token", "language", "NMTOKEN",
        "NMTOKENS", "Name", "NCName", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "integer",
        "nonPositiveInteger", "negativeInteger", "long", "int", "short", "byte",
        "nonNegativeInteger", "unsignedLong", "unsignedInt", "unsignedShort", "unsignedByte",
        "positiveInteger", "anySimpleType"
    };

    static final String[] LEGACY_TYPES = {
        "timeInstant", "timeDuration", "recurringDuration", "recurringDate", "recurringDay",
        "timePeriod", "century", "year", "month", "uriReference", "binary", "CDATA",
        "urSimpleType"
    };

    /** older local name, 2001 local name */
    static final String[][] TYPE_NAMES = {
        {"century", "string"}, {"recurringDate", "string"}, {"recurringDay", "string"},
        {"timePeriod", "string"}, {"uriReference", "anyURI"}, {"CDATA", "normalizedString"},
        {"recurringDuration", "dateTime"}, {"timeInstant", "dateTime"},
        {"timeDuration", "duration"}, {"month", "gMonth"}, {"year", "gYear"},
        {"binary", "base64Binary"}, {"urSimpleType", "anySimpleType"}
    };

    static final HashSet REC = new HashSet();
    static final HashSet LEGACY = new HashSet();
    static {
        for (int i = 0; i < REC_TYPES.length; i++) {
            REC.add(REC_TYPES[i]);
            LEGACY.add(REC_TYPES[i]);
        }
        for (int i = 0; i < LEGACY_TYPES.length; i++)
            LEGACY.add(LEGACY_TYPES[i]);
    }

    public static boolean isBuiltIn(QName qname)
    {
        if (qname == null || qname.getLocalName() == null)
            return false;
        Name ns = qname.getNamespaceName();
        String local = qname.getLocalName().toString();
        // Namespaces are compared with ==, so a match needs the very Name instance that
        // Name.create gave for these constants; any other namespace gives false.
        if (ns == REC_NS)
            return REC.contains(local);
        if (ns == CR_NS || ns == AUG_NS || ns == LC_NS)
            return LEGACY.contains(local);
        return false;
    }

    /** Gives the 2001 name of a built-in type of an older namespace. */
    public static QName map(QName qname)
    {
        // Null and 2001 names come back unchanged; every other name, whatever its namespace, is
        // moved into the 2001 namespace.
        if (qname == null || qname.getNamespaceName() == REC_NS)
            return qname;
        String local = qname.getLocalName().toString();
        // For example, timeInstant becomes dateTime and binary becomes base64Binary, while a name
        // missing from the table, such as string, keeps its local name. No target name is also a
        // source name, so at most one rename applies even though the loop runs on.
        for (int i = 0; i < TYPE_NAMES.length; i++)
            if (TYPE_NAMES[i][0].equals(local))
                local = TYPE_NAMES[i][1];
        return QName.create(REC_NS.toString(), local);
    }
}
