package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.Showable;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Collects errors, warnings and schemas keyed by target namespace during a compilation, then
 * packages them as results.
 */
public class CompilerWorkspace {

	private static final boolean debug = false;

	NSName b2bQName;

	/**
	 * The namespace in which this schema may be published.
	 */
	public Namespace ns;

	/**
	 * The package in which this schema will be published.
	 */
	NSPackage pkg;

	/**
	 * Determines whether transient schemas are created.
	 */
	boolean createTransientSchemas;

	boolean verbose;

	/**
	 * When true, the created schema objects are returned in the results.
	 */
	boolean returnSchemas;

	/**
	 * Used to render LocalizedMessage errors and warnings when they are added.
	 */
	Locale locale;

	HashSet elementsToBeDefined = new HashSet(50);

	/**
	 * Schemas keyed by <b>targetNamespace</b>. When this attribute is
	 * unspecified, the key <b>$$NULL</b> is used.
	 */
	Hashtable uriSchemaPairs = new Hashtable(11);

	/**
	 * Use a Vector to store errors
	 */
	private Vector _errors = new Vector(10);

	/**
	 * Use a Vector to store warnings
	 */
	private Vector _warnings = new Vector(10);

	/**
	 * This is the key used in the Hashtable when the schema has not
	 * specified a <b>targetNamespace</b> attribute in the <b>schema</b>
	 * element
	 */
	static final String NULL_TARGETNS = "$$NULL";

	/**
	 * Package-private, so only this package creates workspaces.
	 */
	CompilerWorkspace() {}

	/**
	 * Adds an Error with the specified details to the workspace.
	 * @param identifier
	 * @param errorCode
	 * @param errorMessage
	 */
	public void addError(
		String identifier,
		String errorCode,
		String errorMessage) {

		// Three-argument variants omit the "source" key. Four keys at most, hence capacity 4.
		Values vError = new Values(4);
		vError.put("identifier", identifier);
		vError.put("errorCode", errorCode);
		vError.put("errorMessage", errorMessage);
		_errors.addElement(vError);
	}

	/**
	 * Adds an Error with the specified details to the workspace.
	 * @param identifier
	 * @param source
	 * @param errorCode
	 * @param errorMessage
	 */
	public void addError(
		String identifier,
		String source,
		String errorCode,
		String errorMessage) {

		Values vError = new Values(4);
		vError.put("identifier", identifier);
		vError.put("source", source);
		vError.put("errorCode", errorCode);
		vError.put("errorMessage", errorMessage);
		_errors.addElement(vError);
	}

	/**
	 * Adds an Error with the specified details to the workspace.
	 * @param identifier
	 * @param errorCode
	 * @param errorMessage
	 */
	public void addError(
		String identifier,
		String errorCode,
		LocalizedMessage errorMessage) {

		Values vError = new Values(4);
		vError.put("identifier", identifier);
		vError.put("errorCode", errorCode);
		// The message is rendered with the locale current at this moment. Changing the locale
		// later does not re-render stored errors.
		vError.put(
			"errorMessage",
			errorMessage.getLocalizedMessage(locale));
		_errors.addElement(vError);
	}

	/**
	 * Adds an Error with the specified details to the workspace.
	 * @param identifier
	 * @param source
	 * @param errorCode
	 * @param errorMessage
	 */
	public void addError(
		String identifier,
		String source,
		String errorCode,
		LocalizedMessage errorMessage) {

		Values vError = new Values(4);
		vError.put("identifier", identifier);
		vError.put("source", source);
		vError.put("errorCode", errorCode);
		vError.put(
			"errorMessage",
			errorMessage.getLocalizedMessage(locale));
		_errors.addElement(vError);
	}

	/**
	 * Get all the errors that were added, or null if there are none.
	 */
	Values[] getErrors() {
		// Returns null rather than an empty array, so results carry null when nothing was
		// recorded.
		int size = _errors.size();
		Values[] errors = null;

		if (size > 0) {
			errors = new Values[size];
			_errors.copyInto(errors);
		}

		return errors;
	}

	/**
	 * Adds a warning with the specified details to the workspace.
	 * @param identifier
	 * @param warningCode
	 * @param warningMessage
	 */
	void addWarning(
		String identifier,
		String warningCode,
		String warningMessage) {

		Values vWarning = new Values(4);
		vWarning.put("identifier", identifier);
		vWarning.put("warningCode", warningCode);
		vWarning.put("warningMessage", warningMessage);
		_warnings.addElement(vWarning);
	}

	/**
	 * Adds a warning with the specified details to the workspace.
	 * @param identifier
	 * @param source
	 * @param warningCode
	 * @param warningMessage
	 */
	public void addWarning(
		String identifier,
		String source,
		String warningCode,
		String warningMessage) {

		Values vWarning = new Values(4);
		vWarning.put("identifier", identifier);
		vWarning.put("source", source);
		vWarning.put("warningCode", warningCode);
		vWarning.put("warningMessage", warningMessage);
		_warnings.addElement(vWarning);
	}

	/**
	 * Adds a warning with the specified details to the workspace.
	 * @param identifier
	 * @param warningCode
	 * @param warningMessage
	 */
	void addWarning(
		String identifier,
		String warningCode,
		LocalizedMessage warningMessage) {

		Values vWarning = new Values(4);
		vWarning.put("identifier", identifier);
		vWarning.put("warningCode", warningCode);
		vWarning.put(
			"warningMessage",
			warningMessage.getLocalizedMessage(locale));
		_warnings.addElement(vWarning);
	}

	/**
	 * Adds a warning with the specified details to the workspace.
	 * @param identifier
	 * @param source
	 * @param warningCode
	 * @param warningMessage
	 */
	public void addWarning(
		String identifier,
		String source,
		String warningCode,
		LocalizedMessage warningMessage) {

		Values vWarning = new Values(4);
		vWarning.put("identifier", identifier);
		vWarning.put("source", source);
		vWarning.put("warningCode", warningCode);
		vWarning.put(
			"warningMessage",
			warningMessage.getLocalizedMessage(locale));
		_warnings.addElement(vWarning);
	}

	/**
	 * Get all the warnings that were added, or null if there are none.
	 */
	Values[] getWarnings() {
		int size = _warnings.size();
		Values[] warnings = null;

		if (size > 0) {
			warnings = new Values[size];
			_warnings.copyInto(warnings);
		}

		return warnings;
	}

	/**
	 * Create the results holding success flag, warnings, errors and,
	 * if requested, the schemas.
	 */
	Values packageResults() {
		Values results = new Values(4);
		// Stored as the string "true" or "false". Warnings do not count, so 3 warnings and 0
		// errors give "true".
		results.put(
			"isSuccessful",
			new Boolean(_errors.size() <= 0).toString());
		results.put("warnings", getWarnings());
		results.put("errors", getErrors());

		// createSchemaArray returns null when no schemas remain.
		if (returnSchemas) {
			results.put("schemaArray", createSchemaArray());
		}

		return results;
	}

	/**
	 * A bit of cleaning up.
	 * <ol>
	 * <li>Remove schemas with no children in them.
	 * </ol>
	 */
	void cleanupURISchemaPairs() {
		// Remove schemas with no children in them.
		int size = uriSchemaPairs.size();

		if (size < 1) return;

		// Empty schemas are collected first and removed after the walk, so the table is not
		// changed while being enumerated.
		Enumeration e = uriSchemaPairs.keys();
		Vector v = new Vector();

		while (e.hasMoreElements()) {
			String s = (String)e.nextElement();
			// Keys must be Strings and values Schemas, or these casts throw.
			Schema schema = (Schema)uriSchemaPairs.get(s);

			if (schema.isEmpty()) {
				v.addElement(s);
			}
		}

		size = v.size();
		for (int x = 0; x < size; x++) {
			uriSchemaPairs.remove(v.elementAt(x));
		}

	}

	/**
	 * From the Schemas created package it into an array of Values.
	 */
	private Values[] createSchemaView() {
		Enumeration enu = uriSchemaPairs.elements();
		int c = uriSchemaPairs.size();

		if (c < 1) return null;
		Values[] vals = new Values[c];

		int i = 0;
		while (enu.hasMoreElements()) {
			Schema sc = (Schema)enu.nextElement();
			vals[i] = ((Showable)sc).getView();
			i++;
		}
		return vals;
	}

	/**
	 * From the Schemas created package it into an array of NSSchemas.
	 */
	private Schema[] createSchemaArray() {
		IData urPfxPairs = createURIReferencePrefixPairs();
		Enumeration enu = uriSchemaPairs.elements();
		int c = uriSchemaPairs.size();

		if (c < 1) return null;
		// Values must be NSSchema instances. Every schema gets the same shared IData.
		NSSchema[] schemas = new NSSchema[c];

		int i = 0;
		while (enu.hasMoreElements()) {
			schemas[i] = (NSSchema)enu.nextElement();
			schemas[i++].setURIReferencePrefixPairs(urPfxPairs);
		}
		return schemas;
	}

	/**
	 * Creates an IData containing URI - Reference - Prefix Triplet.
	 */
	protected IData createURIReferencePrefixPairs() {
		// Base version returns null, so each schema receives null unless a subclass overrides
		// this.
		return null;

	}

	public Locale getLocale() {
		return locale;
	}

}
