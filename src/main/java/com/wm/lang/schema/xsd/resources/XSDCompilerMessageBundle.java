/*
 * Supplies the message table for schema compiler diagnostics: each public constant is a lookup
 * key, the decimal string of one of the consecutive codes 9701 to 9720, and contents pairs each
 * key with its English text. Callers pass a key, often with substitution values, and the bundle
 * resolves it through getContents. getFacility tags all of these messages with the same facility
 * number that XSDExceptionBundle uses.
 */
package com.wm.lang.schema.xsd.resources;

import com.wm.util.B2BListResourceBundle;

public class XSDCompilerMessageBundle extends B2BListResourceBundle {

	/**
	 * Keys are built with String.valueOf so the table rows and callers share the same string form.
	 * A new message needs a fresh code here and a matching row in contents, or the lookup finds no
	 * text.
	 */
	public static final String MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA = String.valueOf(9701);
	public static final String MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA = String.valueOf(9702);
	public static final String MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA = String.valueOf(9703);
	public static final String MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA = String.valueOf(9704);
	public static final String MESSAGE_MISSING_DEFINITION = String.valueOf(9705);
	public static final String MESSAGE_MISSING_DECLARATION = String.valueOf(9706);
	public static final String MESSAGE_MISSING_BASE_TYPE_DEFINITION = String.valueOf(9707);
	public static final String MESSAGE_TYPE_DERIVATION_NOT_OK = String.valueOf(9708);
	public static final String MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL = String.valueOf(9709);
	public static final String MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL = String.valueOf(9710);
	public static final String MESSAGE_MISSING_BUILT_IN_TYPE = String.valueOf(9711);
	public static final String MESSAGE_INCORRECT_FACETS = String.valueOf(9712);
	public static final String MESSAGE_UNABLE_TO_RESOLVE_QNAME = String.valueOf(9713);
	public static final String MESSAGE_RECURSIVE_EQUIVCLASS = String.valueOf(9714);
	public static final String MESSAGE_MISSING_EQUIVCLASS_DECLARATION = String.valueOf(9715);
	public static final String MESSAGE_INCORRECT_OCCURRENCE = String.valueOf(9716);
	public static final String MESSAGE_INVALID_SYNTAX = String.valueOf(9717);
	public static final String MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION = String.valueOf(9718);
	public static final String MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION = String.valueOf(9719);
	public static final String MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST = String.valueOf(9720);

	/**
	 * Each row is a {key, text} pair, and {0} and {1} are positional placeholders filled from the
	 * values passed with the key. For example, MESSAGE_INCORRECT_FACETS with the values facet and
	 * error reads 'Incorrect facet (s) specified: facet throws error'.
	 */
	static final Object[][] contents = {

	{MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA, "Duplicate declaration found in schema {0} with the same target namespace."},

	{MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA, "Duplicate definition found in schema {0} with the same target namespace."},

	{MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA, "Duplicate declaration found in this schema definition"},

	{MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, "Duplicate definition found in this schema definition"},

	{MESSAGE_MISSING_DEFINITION, "Definition not found"},

	{MESSAGE_MISSING_DECLARATION, "Declaration not found"},

	{MESSAGE_MISSING_BASE_TYPE_DEFINITION, "Base type definition not found"},

	{MESSAGE_TYPE_DERIVATION_NOT_OK, "Type derivation not OK"},

	{MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL, "Type derivation not OK: attribute declaration to be restricted is not found in the base type definition"},
	{MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL, "Type derivation not OK: attribute declaration to be prohibited is not found in the base type definition"},

	{MESSAGE_MISSING_BUILT_IN_TYPE, "Built-in type not found for {0}"},

	{MESSAGE_INCORRECT_FACETS, "Incorrect facet (s) specified: {0} throws {1}"},

	{MESSAGE_UNABLE_TO_RESOLVE_QNAME, "Unable to resolve QName"},

	{MESSAGE_RECURSIVE_EQUIVCLASS, "Equivalence class affiliation is recursive"},

	{MESSAGE_MISSING_EQUIVCLASS_DECLARATION, "Equivalence class element declaration not found"},

	{MESSAGE_INCORRECT_OCCURRENCE, "\"maxOccurs\" is less than \"minOccurs\""},

	{MESSAGE_INVALID_SYNTAX, "Invalid syntax"},

	{MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION, "Invalid attribute wild card restriction"},

	{MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION, "Invalid attribute wild card extension"},

	{MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST, "Cannot specify both fixed and default value for attribute declaration"}

	};


	/**
	 * Returns the shared static table itself rather than a copy, so every lookup reads the same
	 * array.
	 */
	public Object[][] getContents()
   {
 	return contents;
   }

	/**
	 * Returns the same value as XSDExceptionBundle, so messages from both bundles report one
	 * facility.
	 */
	public int getFacility()
	{
		// the 82 code is for wm schema
		return 82;
	}
}
