package com.wm.lang.schema;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Copies of simple types for the compilers and the converter.
 */
public class SimpleTypeUtil
{
	/**
	 * A copy of the built-in type or of the registered simple type with the given name; null if
	 * there is none.
	 */
	public static SimpleType clone(Namespace ns, QName name) {
		if (name == null)
			return null;
		// A built-in that the factory can create wins over any registered schema.
		if (BuiltIns.current().containsKey(name)) {
			try {
				return DatatypeFactory.create(Name.create(name.getNamespace()), name.getNCName());
			}
			catch (Exception e) {
				// a derived built-in (int, token...) is defined by the schema registered below
			}
		}
		NSName[] schemas = SchemaRegistry.resolve(name.getNamespace());
		// Without a namespace there is nowhere to fetch the registered schemas from.
		if (schemas == null || ns == null)
			return null;
		// Schemas are searched in registration order, and the first that declares the name wins.
		for (int i = 0; i < schemas.length; i++) {
			NSNode node = ns.getNode(schemas[i]);
			if (node instanceof NSSchema) {
				SimpleType type = ((NSSchema) node).getSimpleType(name.getNCName());
				// Copied so that callers can change the result without touching the schema's own
				// type.
				if (type != null)
					return (SimpleType) type.deepClone();
			}
		}
		return null;
	}

	/**
	 * A copy of the type for use as a field's content type, bound to the namespace it is resolved
	 * in and to the schema that owns it: a reference becomes a new reference to the same target.
	 * A type that can't be copied is returned as it is.
	 */
	public static SimpleType cloneSmartly(Namespace ns, SimpleType type) throws NSException {
		if (type == null)
			return null;
		SimpleType copy;
		NSName owner;
		// A proxy is rebuilt from its target name, in the same datatype library version as the
		// original.
		if (type.isProxy()) {
			QName target = DatatypeFactory.getTargetName(type);
			copy = "dtVersion2".equals(type.getVersion())
					? (SimpleType) new com.wm.lang.schema.datatypev2.DatatypeRef(target)
					: (SimpleType) new com.wm.lang.schema.datatype.DatatypeRef(target);
			owner = DatatypeFactory.getTargetOwnerNSName(type);
		}
		else {
			try {
				copy = (SimpleType) type.deepClone();
			}
			catch (RuntimeException e) {
				// A failed copy gives back the original, which then keeps its own namespace and
				// owner.
				copy = null;
			}
			if (copy == null)
				return type;
			// An owner name is recorded only when the owner is a namespace node.
			owner = type.getOwner() instanceof NSNode ? ((NSNode) type.getOwner()).getNSName() : null;
		}
		copy.setNamespace(ns);
		if (owner != null)
			copy.setTargetOwnerName(owner);
		return copy;
	}

	public static SimpleType deriveFrom(SimpleType type) throws NSException {
		return DatatypeFactory.deriveFrom(type);
	}
}
