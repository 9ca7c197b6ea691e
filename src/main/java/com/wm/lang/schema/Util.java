package com.wm.lang.schema;

import com.wm.lang.ns.NSField;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.TextNode;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Helpers shared by the validator and the converter.
 */
public class Util
{
	static final String ANY_TYPE = "anyType";

	/** The value of the element's xsi:type attribute in any XSI namespace, or null. */
	public static String retrieveXSIType(ElementNode node) {
		// Each XSI namespace version is tried in list order, and the first value found wins.
		Name type = Name.create("type");
		for (int i = 0; i < Reserve.XSI_NAMESPACES.length; i++) {
			String value = node.getAttributeValue(Name.create(Reserve.XSI_NAMESPACES[i]), type);
			if (value != null)
				return value;
		}
		return null;
	}

	/** The text of the given nodes joined; "" for none. */
	public static String compose(TextNode[] nodes) {
		// Null nodes are skipped. For example, "a", null, "b" gives "ab".
		if (nodes == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null)
				sb.append(nodes[i].getText());
		}
		return sb.toString();
	}

	/** true for the ur-type anyType of an XML Schema namespace. */
	public static boolean isAnyTypeName(QName name) {
		// Any namespace containing "XMLSchema" counts, so every XSD version's anyType matches.
		return name != null && ANY_TYPE.equals(name.getNCName())
				&& name.getNamespace() != null && name.getNamespace().indexOf("XMLSchema") >= 0;
	}

	/**
	 * The dimensions of a SOAP array type such as "xsd:string[]" (1), "xsd:string[,]" or
	 * "xsd:string[][]" (2); 1 when the value has no brackets.
	 */
	public static int getDimensions(String arrayTypeDefault) {
		// Null or bracket-free values count as single-dimensional.
		if (arrayTypeDefault == null)
			return 1;
		int start = arrayTypeDefault.indexOf('[');
		if (start < 0)
			return 1;
		int dims = 0;
		for (int i = start; i < arrayTypeDefault.length(); i++) {
			char c = arrayTypeDefault.charAt(i);
			// Each '[' and ',' adds one. "[,]" and "[][]" give 2, and "[,][]" gives 3, which is
			// capped to 2.
			if (c == '[' || c == ',')
				dims++;
		}
		// The result is always 1 or 2.
		return Math.min(Math.max(dims, 1), 2);
	}

	public static void setDimensions(NSField field, String arrayTypeDefault) {
		// A null field is ignored here and in the two setters below.
		if (field != null)
			field.setDimensions(getDimensions(arrayTypeDefault));
	}

	public static void setSchemaTypeName(NSField field, QName name) {
		if (field != null)
			field.setSchemaTypeName(name);
	}

	public static void setXmlNamespace(NSField field, Name xmlns) {
		if (field != null)
			field.setXmlNamespace(xmlns);
	}
}
