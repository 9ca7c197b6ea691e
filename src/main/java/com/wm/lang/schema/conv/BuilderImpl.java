package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmTag;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * The parts that the builders share: field creation, names, occurrence and content types.
 */
public abstract class BuilderImpl implements Builder
{
	/** Field types: string, record, object and record reference. */
	static final int FIELD_STRING = 1;
	static final int FIELD_RECORD = 2;
	static final int FIELD_OBJECT = 3;
	static final int FIELD_RECORD_REF = 4;

	/** A string field in the tag's namespace. */
	protected NSField createField(Namespace ns, WmTag tag, String name) {
		// Every field starts as FIELD_STRING carrying the tag's namespace. Callers change the type
		// as needed.
		NSField nsf = new NSField(ns, NSRecord.TYPE, name, FIELD_STRING, 0);
		Util.setXmlNamespace(nsf, namespaceOf(tag));
		return nsf;
	}

	NSRecordRef createRecordRef(Namespace ns, WmTag tag, String name, NSRecord target) {
		NSRecordRef ref = new NSRecordRef(ns, name, target, 0);
		Util.setXmlNamespace(ref, namespaceOf(tag));
		return ref;
	}

	/**
	 * The field name: the tag's name (NCName-decoded if the context asks), with the prefix of its
	 * namespace if the schema declares one, and with the attribute prefix for attributes.
	 */
	String computeName(WmTag tag, Context context) {
		String name = tag.getName();
		// Decoding happens before any prefix is added, so only the local name is decoded.
		if (context.useNCNameDecoder())
			name = NCName.decode(name);
		Name xmlns = namespaceOf(tag);
		if (xmlns != null) {
			String prefix = context.resolveURIReferenceToPrefix(xmlns.toString());
			if (prefix != null) {
				name = prefix + ":" + name;
				// The pair is recorded only when a prefix is actually applied to a name.
				context.addUsedPrefixURIPair(prefix, xmlns.toString());
			}
		}
		if (tag.getTagType() == WmTag.TAGTYPE_ATTRIBUTE && context.getAttributePrefix() != null)
			name = context.getAttributePrefix() + name;
		return name;
	}

	/** A name for a shared record of the tag: its namespace prefix (if any) and its name. */
	String computeNamespaceName(WmTag tag, Context context) {
		String name = tag.getName();
		if (context.useNCNameDecoder())
			name = NCName.decode(name);
		Name xmlns = namespaceOf(tag);
		String prefix = xmlns == null ? null : context.resolveURIReferenceToPrefix(xmlns.toString());
		// Joined with "_" rather than ":", giving for example "ns_Order". No prefix pair is
		// recorded here.
		return prefix == null ? name : prefix + "_" + name;
	}

	/** The optional flag and the dimensions that the element's place in its model gives. */
	void applyFlatModel(NSField nsf, Context context) {
		Flat flat = context.getCurrentFlatModel();
		// Without a flat model the field's occurrence is left unchanged.
		if (flat == null)
			return;
		nsf.setOptional(!flat.isRequired());
		// Only dimension 0 is raised to 1, so a field already set to 2 keeps 2.
		if (flat.isRepeatable() && nsf.getDimensions() == 0)
			nsf.setDimensions(1);
	}

	void applyNillable(WmTag tag, NSField nsf) {
		// Only elements carry nillability. Attribute fields are left as they are.
		if (tag instanceof WmElement)
			nsf.setNillable(((WmElement) tag).isNullable());
	}

	/**
	 * A copy of the tag's simple type, or of the simple content of its complex type; null if it
	 * has neither.
	 */
	SimpleType createSimpleType(WmTag tag, Context context) {
		ContentType type = tag.getType();
		SimpleType simpleType = null;
		if (type != null && type.getType() == ContentType.SIMPLE_TYPE)
			simpleType = (SimpleType) type;
		else if (type != null && type.getType() == ContentType.COMPLEX_TYPE)
			simpleType = ((ComplexType) type).getSimpleType();
		if (simpleType == null)
			return null;
		try {
			return SimpleTypeUtil.cloneSmartly(context.getNamespace(), simpleType);
		}
		catch (Exception e) {
			// If copying fails, the field shares the original type.
			return simpleType;
		}
	}

	/** The field type of a schema type: anyType holds any object, every other type a string. */
	public static int xsdTypeToFieldType(QName name) {
		// Only anyType maps to FIELD_OBJECT. Every other name, and null, gives FIELD_STRING.
		return Util.isAnyTypeName(name) ? FIELD_OBJECT : FIELD_STRING;
	}

	static Name namespaceOf(WmTag tag) {
		QName qname = tag.getQName();
		// A tag without a QName has no namespace.
		return qname == null ? null : qname.getNamespaceName();
	}
}
