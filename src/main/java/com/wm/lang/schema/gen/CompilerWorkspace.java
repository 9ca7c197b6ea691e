/*
 * Holds the shared, mutable state for one schema compilation: the namespace context, prefix
 * bindings, collected attributes, element references, names still to be defined, the current
 * content model and a cache that maps each namespace to its schema. Translators read and write its
 * fields directly. retrieveSchema creates one schema per namespace on first use, and
 * cleanupURISchemaPairs drops the empty ones. packageResults bundles the success flag, the
 * warnings, the errors and, optionally, the schemas. The WithNS variants put the namespace in
 * braces before the identifier.
 */
package com.wm.lang.schema.gen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

class CompilerWorkspace {
	String targetNS;
	NSName b2bQName;
	Namespace ns;
	NSPackage pkg;
	/**
	 * Makes retrieveSchema use NSSchema.createTransientSchema instead of NSSchema.create.
	 */
	boolean createTransientSchemas;
	/**
	 * When set, packageResults adds a schemaArray entry.
	 */
	boolean returnSchemas;
	Locale locale;
	/**
	 * Maps prefix to URI and starts with xml bound to the XML namespace. It is inverted into
	 * URI-to-prefix pairs for each returned schema.
	 */
	Hashtable prefixURIPairs;
	String defaultNS; // default namespace
	Vector attributes;
	Vector elementRefs;
	HashSet elementsToBeDefined;
	/**
	 * Maps a namespace URI, or NULL_TARGETNS, to its Schema. retrieveSchema fills it on first use.
	 */
	Hashtable uriSchemaPairs;
	Model model;
	/**
	 * When true, retrieveSchema uses currentNS. Otherwise it falls back through defaultNS, then
	 * targetNS, then NULL_TARGETNS.
	 */
	boolean hasPrefix;
	String currentPrefix;
	String currentNS;
	private Vector _errors;
	private Vector _warnings;
	/**
	 * Cache key for a schema that has no target namespace. Such a schema never has
	 * setTargetNamespace called on it.
	 */
	static final String NULL_TARGETNS = "$$NULL";
	/**
	 * Placed between b2bQName and a prefix to name schemas for namespaces other than the target
	 * one.
	 */
	static final String NODE_PREFIX = "_";

	CompilerWorkspace() {
		prefixURIPairs = new Hashtable(11);
		prefixURIPairs.put("xml", "http://www.w3.org/XML/1998/namespace");
		attributes = new Vector(10);
		elementRefs = new Vector(10);
		elementsToBeDefined = new HashSet(50);
		uriSchemaPairs = new Hashtable(11);
		_errors = new Vector(10);
		_warnings = new Vector(10);
	}

	void addError(String identifier, String errorCode, String errorMessage) {
		Values error = new Values(4);
		error.put("identifier", identifier);
		error.put("errorCode", errorCode);
		error.put("errorMessage", errorMessage);
		_errors.addElement(error);
	}

	void addErrorWithNS(String localName, String errorCode, String errorMessage) {
		// currentNS takes precedence over targetNS. For example, with currentNS null, targetNS
		// "urn:a" and localName "x", the identifier is "{urn:a} x".
		String uri = (currentNS != null) ? currentNS : targetNS;
		if (uri != null) {
			addError("{" + uri + "} " + localName, errorCode, errorMessage);
		} else {
			addError(localName, errorCode, errorMessage);
		}
	}

	void addErrorWithNS(QName qName, String errorCode, String errorMessage) {
		String uri = qName.getNamespace();
		if (uri == null) {
			addError(qName.getNCName(), errorCode, errorMessage);
		} else {
			addError("{" + uri + "} " + qName.getNCName(), errorCode, errorMessage);
		}
	}

	void addError(String identifier, String errorCode, LocalizedMessage errorMessage) {
		Values error = new Values(4);
		error.put("identifier", identifier);
		error.put("errorCode", errorCode);
		// The message is resolved with the locale in effect when the error is recorded, so locale
		// must be set before any localized error is added.
		error.put("errorMessage", errorMessage.getLocalizedMessage(locale));
		_errors.addElement(error);
	}

	void addErrorWithNS(String localName, String errorCode, LocalizedMessage errorMessage) {
		String uri = (currentNS != null) ? currentNS : targetNS;
		if (uri != null) {
			addError("{" + uri + "} " + localName, errorCode, errorMessage);
		} else {
			addError(localName, errorCode, errorMessage);
		}
	}

	void addErrorWithNS(QName qName, String errorCode, LocalizedMessage errorMessage) {
		String uri = qName.getNamespace();
		if (uri == null) {
			addError(qName.getNCName(), errorCode, errorMessage);
		} else {
			addError("{" + uri + "} " + qName.getNCName(), errorCode, errorMessage);
		}
	}

	/**
	 * Returns null rather than an empty array when nothing was recorded, and packageResults passes
	 * that null on.
	 */
	Values[] getErrors() {
		int size = _errors.size();
		if (size > 0) {
			Values[] vArray = new Values[size];
			_errors.copyInto(vArray);
			return vArray;
		} else {
			return null;
		}
	}

	void addWarning(String identifier, String warningCode, String warningMessage) {
		Values warning = new Values(4);
		warning.put("identifier", identifier);
		warning.put("warningCode", warningCode);
		warning.put("warningMessage", warningMessage);
		_warnings.addElement(warning);
	}

	void addWarningWithNS(String localName, String warningCode, String warningMessage) {
		String uri = (currentNS != null) ? currentNS : targetNS;
		if (uri != null) {
			addWarning("{" + uri + "} " + localName, warningCode, warningMessage);
		} else {
			addWarning(localName, warningCode, warningMessage);
		}
	}

	void addWarningWithNS(QName qName, String warningCode, String warningMessage) {
		String uri = qName.getNamespace();
		if (uri == null) {
			addWarning(qName.getNCName(), warningCode, warningMessage);
		} else {
			addWarning("{" + uri + "} " + qName.getNCName(), warningCode, warningMessage);
		}
	}

	void addWarning(String identifier, String warningCode, LocalizedMessage warningMessage) {
		Values warning = new Values(4);
		warning.put("identifier", identifier);
		warning.put("warningCode", warningCode);
		warning.put("warningMessage", warningMessage.getLocalizedMessage(locale));
		_warnings.addElement(warning);
	}

	void addWarningWithNS(String localName, String warningCode, LocalizedMessage warningMessage) {
		String uri = (currentNS != null) ? currentNS : targetNS;
		if (uri != null) {
			addWarning("{" + uri + "} " + localName, warningCode, warningMessage);
		} else {
			addWarning(localName, warningCode, warningMessage);
		}
	}

	void addWarningWithNS(QName qName, String warningCode, LocalizedMessage warningMessage) {
		String uri = qName.getNamespace();
		if (uri == null) {
			addWarning(qName.getNCName(), warningCode, warningMessage);
		} else {
			addWarning("{" + uri + "} " + qName.getNCName(), warningCode, warningMessage);
		}
	}

	Values[] getWarnings() {
		int size = _warnings.size();
		if (size > 0) {
			Values[] vArray = new Values[size];
			_warnings.copyInto(vArray);
			return vArray;
		} else {
			return null;
		}
	}

	Schema retrieveSchema() {
		String namespace;
		if (!hasPrefix) {
			if (defaultNS != null) {
				namespace = defaultNS;
			} else if (targetNS != null) {
				namespace = targetNS;
			} else {
				namespace = NULL_TARGETNS;
			}
		} else {
			namespace = currentNS;
		}
		// This is reached only when hasPrefix is set and currentNS is null, because the other
		// branch always picks a non-null key.
		if (namespace == null) {
			return null;
		}
		Schema schema = (Schema) uriSchemaPairs.get(namespace);
		if (schema == null) {
			if (createTransientSchemas) {
				// computeName returns null when b2bQName is unset.
				schema = NSSchema.createTransientSchema(ns, pkg, computeName(currentPrefix, namespace));
			} else {
				schema = NSSchema.create(ns, pkg, computeName(currentPrefix, namespace));
			}
			try {
				// The sentinel key is not a real URI, so a schema without a namespace keeps no
				// target namespace.
				if (!namespace.equals(NULL_TARGETNS)) {
					schema.setTargetNamespace(namespace);
				}
			} catch (TNSException tns) {
				// A rejected namespace returns null and nothing is cached, so a later call for the
				// same namespace tries again.
				return null;
			}
			uriSchemaPairs.put(namespace, schema);
		}
		return schema;
	}

	private NSName computeName(String prefix, String namespace) {
		// Schemas for the target namespace, or for no namespace, take b2bQName unchanged. Other
		// schemas get the prefix appended: a b2bQName of "x" with prefix "p" gives "x_p". Without
		// a prefix, the schema gets b2bQName's own name.
		if (b2bQName == null) {
			return null;
		}
		if (namespace.equals(NULL_TARGETNS) || (targetNS != null && namespace.equals(targetNS))) {
			return b2bQName;
		} else if (prefix != null) {
			return NSName.create(b2bQName.toString() + NODE_PREFIX + prefix);
		} else {
			return NSName.create(b2bQName.toString());
		}
	}

	Values packageResults() {
		Values result = new Values(4);
		// Success means that no errors were recorded, and warnings do not affect it. The flag is
		// stored as the string "true" or "false".
		result.put("isSuccessful", new Boolean(_errors.size() <= 0).toString());
		result.put("warnings", getWarnings());
		result.put("errors", getErrors());
		if (returnSchemas) {
			result.put("schemaArray", createSchemaArray());
		}
		return result;
	}

	/**
	 * An unqualified name resolves through the same defaultNS, targetNS and NULL_TARGETNS fallback
	 * that retrieveSchema uses. The method returns false when no schema is cached yet for that
	 * namespace.
	 */
	boolean targetExistsInSchemas(QName qName) {
		String namespace = qName.getNamespace();
		if (namespace == null) {
			if (defaultNS != null) {
				namespace = defaultNS;
			} else if (targetNS != null) {
				namespace = targetNS;
			} else {
				namespace = NULL_TARGETNS;
			}
		}
		Schema schema = (Schema) uriSchemaPairs.get(namespace);
		if (schema != null) {
			return schema.containsElement(qName.getNCName());
		} else {
			return false;
		}
	}

	/**
	 * Builds one view per cached schema, in the map's enumeration order, and returns null when
	 * there are none.
	 */
	private Values[] createSchemaView() {
		Enumeration enumeration = uriSchemaPairs.elements();
		int size = uriSchemaPairs.size();
		if (size < 1) {
			return null;
		}
		Values[] valuesArray = new Values[size];
		int i = 0;
		while (enumeration.hasMoreElements()) {
			Schema schema = (Schema) enumeration.nextElement();
			valuesArray[i] = ((Showable) schema).getView();
			i++;
		}
		return valuesArray;
	}

	private Schema[] createSchemaArray() {
		// Every schema receives the same inverted prefix table, so each one sees all the prefixes
		// bound in the compilation.
		IData uriReferencePrefixPairs = createURIReferencePrefixPairs();
		Enumeration enumeration = uriSchemaPairs.elements();
		int size = uriSchemaPairs.size();
		if (size < 1) {
			return null;
		}
		NSSchema[] schemaArray = new NSSchema[size];
		int i = 0;
		while (enumeration.hasMoreElements()) {
			// The cast requires every cached schema to be an NSSchema.
			schemaArray[i] = (NSSchema) enumeration.nextElement();
			schemaArray[i++].setURIReferencePrefixPairs(uriReferencePrefixPairs);
		}
		return schemaArray;
	}

	private IData createURIReferencePrefixPairs() {
		if (prefixURIPairs.size() < 1) {
			return null;
		}
		Object[][] table = new Object[prefixURIPairs.size()][2];
		Enumeration prefixes = prefixURIPairs.keys();
		int i = 0;
		while (prefixes.hasMoreElements()) {
			Object prefix = prefixes.nextElement();
			// Column 0 holds the URI and column 1 the prefix, the reverse of prefixURIPairs. For
			// example, the xml entry becomes the row {XML namespace URI, "xml"}.
			table[i][0] = prefixURIPairs.get(prefix);
			table[i++][1] = prefix;
		}
		return IDataFactory.create(table);
	}

	/**
	 * Empty schemas are collected first and removed in a second pass, so the map is not changed
	 * while its keys are being enumerated.
	 */
	void cleanupURISchemaPairs() {
		int size = uriSchemaPairs.size();
		if (size < 1) {
			return;
		}
		Enumeration enumeration = uriSchemaPairs.keys();
		Vector tobeRemoved = new Vector();
		while (enumeration.hasMoreElements()) {
			// This local shadows the targetNS field and holds a cache key.
			String targetNS = (String) enumeration.nextElement();
			Schema schema = (Schema) uriSchemaPairs.get(targetNS);
			if (schema.isEmpty()) {
				tobeRemoved.addElement(targetNS);
			}
		}
		size = tobeRemoved.size();
		for (int i = 0; i < size; i++) {
			uriSchemaPairs.remove(tobeRemoved.elementAt(i));
		}
	}
}
