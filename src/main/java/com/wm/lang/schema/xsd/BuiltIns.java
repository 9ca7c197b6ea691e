/*
 * Holds one shared table that maps each built-in simple type's QName to the QName of its base. The
 * table is filled once from two name lists: the draft list is used for three namespaces and the
 * recommendation list for the fourth. A root maps to itself, which is how getTypeHeirarchy knows
 * where to stop walking up.
 */
package com.wm.lang.schema.xsd;

import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The built-in simple types of the XML Schema namespaces (the 1999 and 2000 drafts and the 2001
 * recommendation), keyed by QName; each value is the QName of the type's base, or the type itself
 * for a root.
 */
public class BuiltIns extends Hashtable
{
	/**
	 * The same local name in different namespaces gives different QNames, so each namespace gets
	 * its own chain of bases.
	 */
	static final String NS_1999 = "http://www.w3.org/1999/XMLSchema";
	static final String NS_2000_08 = "http://www.w3.org/2000/08/XMLSchema";
	static final String NS_2000_10 = "http://www.w3.org/2000/10/XMLSchema";
	static final String NS_2001 = "http://www.w3.org/2001/XMLSchema";

	/** Each row: a type, then its base ("" for a root). */
	static final String[][] TYPES_2001 = {
		{"anySimpleType", ""},
		{"string", "anySimpleType"}, {"boolean", "anySimpleType"}, {"decimal", "anySimpleType"},
		{"float", "anySimpleType"}, {"double", "anySimpleType"}, {"duration", "anySimpleType"},
		{"dateTime", "anySimpleType"}, {"time", "anySimpleType"}, {"date", "anySimpleType"},
		{"gYearMonth", "anySimpleType"}, {"gYear", "anySimpleType"}, {"gMonthDay", "anySimpleType"},
		{"gDay", "anySimpleType"}, {"gMonth", "anySimpleType"}, {"hexBinary", "anySimpleType"},
		{"base64Binary", "anySimpleType"}, {"anyURI", "anySimpleType"}, {"QName", "anySimpleType"},
		{"NOTATION", "anySimpleType"},
		{"normalizedString", "string"}, {"token", "normalizedString"}, {"language", "token"},
		{"NMTOKEN", "token"}, {"NMTOKENS", "NMTOKEN"}, {"Name", "token"}, {"NCName", "Name"},
		{"ID", "NCName"}, {"IDREF", "NCName"}, {"IDREFS", "IDREF"}, {"ENTITY", "NCName"},
		{"ENTITIES", "ENTITY"},
		{"integer", "decimal"}, {"nonPositiveInteger", "integer"}, {"negativeInteger", "nonPositiveInteger"},
		{"long", "integer"}, {"int", "long"}, {"short", "int"}, {"byte", "short"},
		{"nonNegativeInteger", "integer"}, {"unsignedLong", "nonNegativeInteger"},
		{"unsignedInt", "unsignedLong"}, {"unsignedShort", "unsignedInt"}, {"unsignedByte", "unsignedShort"},
		{"positiveInteger", "nonNegativeInteger"},
	};

	/** The draft namespaces' types. */
	static final String[][] TYPES_DRAFT = {
		{"string", ""}, {"boolean", ""}, {"float", ""}, {"double", ""}, {"decimal", ""},
		{"timeDuration", ""}, {"recurringDuration", ""}, {"binary", ""}, {"uriReference", ""},
		{"ID", "string"}, {"IDREF", "string"}, {"ENTITY", "string"}, {"NOTATION", ""}, {"QName", ""},
		{"language", "string"}, {"IDREFS", "IDREF"}, {"ENTITIES", "ENTITY"}, {"NMTOKEN", "string"},
		{"NMTOKENS", "NMTOKEN"}, {"Name", "string"}, {"NCName", "Name"},
		{"integer", "decimal"}, {"nonPositiveInteger", "integer"}, {"negativeInteger", "nonPositiveInteger"},
		{"long", "integer"}, {"int", "long"}, {"short", "int"}, {"byte", "short"},
		{"nonNegativeInteger", "integer"}, {"unsignedLong", "nonNegativeInteger"},
		{"unsignedInt", "unsignedLong"}, {"unsignedShort", "unsignedInt"}, {"unsignedByte", "unsignedShort"},
		{"positiveInteger", "nonNegativeInteger"},
		{"timeInstant", "recurringDuration"}, {"time", "recurringDuration"}, {"timePeriod", "recurringDuration"},
		{"date", "timePeriod"}, {"month", "timePeriod"}, {"year", "timePeriod"}, {"century", "timePeriod"},
		{"recurringDate", "recurringDuration"}, {"recurringDay", "recurringDuration"},
	};

	/**
	 * Built eagerly when the class loads, and because the constructor is private, current is the
	 * only way to reach a table.
	 */
	private static final BuiltIns _current = new BuiltIns();

	private BuiltIns() {
		// The three draft namespaces share one list, so their chains are the same except for
		// anySimpleType.
		add(NS_1999, TYPES_DRAFT);
		add(NS_2000_08, TYPES_DRAFT);
		add(NS_2000_10, TYPES_DRAFT);
		// Only the two 2000 drafts gain anySimpleType, as a root that no draft type derives from.
		// The 1999 namespace has no anySimpleType.
		add(NS_2000_10, new String[][] {{"anySimpleType", ""}});
		add(NS_2000_08, new String[][] {{"anySimpleType", ""}});
		add(NS_2001, TYPES_2001);
	}

	/**
	 * A row with an empty base stores the type as its own base, marking a root. Any other row
	 * stores the named base in the same namespace.
	 */
	private void add(String ns, String[][] types) {
		for (int i = 0; i < types.length; i++) {
			QName type = QName.create(ns, types[i][0]);
			put(type, types[i][1].length() == 0 ? type : QName.create(ns, types[i][1]));
		}
	}

	public static BuiltIns current() {
		return _current;
	}

	/**
	 * The ancestors of a built-in type, the root first; null if the name is not a built-in.
	 */
	public QName[] getTypeHeirarchy(QName name) {
		// A null name, or a name not in the table, gives null rather than an empty array.
		if (name == null || !containsKey(name))
			return null;
		Vector ancestors = new Vector();
		QName type = name;
		QName base;
		// Walks up one base at a time and stops at a root, where the stored base is the same
		// object as the type. For 2001 int the walk visits long, integer and decimal, then stops
		// because anySimpleType maps to itself.
		while ((base = (QName) get(type)) != null && base != type) {
			// Inserting at the front puts the root first, so int yields [anySimpleType, decimal,
			// integer, long]. The type itself is left out, and a root yields an empty array.
			ancestors.insertElementAt(base, 0);
			type = base;
		}
		QName[] result = new QName[ancestors.size()];
		ancestors.copyInto(result);
		return result;
	}
}
