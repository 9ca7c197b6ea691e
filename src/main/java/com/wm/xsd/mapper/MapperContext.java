/*
 * Holds the state shared across one run that builds XML Schema components: one XSSchema per target
 * namespace, plus caches of generated type names, collected errors and warnings, and the
 * namespace-to-prefix table. getSchema creates a schema on first request for a namespace and
 * records a file name for it in the schema URL table. The add...ToSchema methods route each global
 * component to the schema for its QName's namespace. Imports go to whichever schema sits on top of
 * _currentSchema. After mapping, removeBogusSchemata drops schemata whose isEmpty is true, and
 * removeWrapperComplexTypesForInputDocumentTypes deletes the type definitions registered for input
 * document types.
 */
package com.wm.xsd.mapper;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSComponentFactory;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.component.XSTypeDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

class MapperContext implements MapperConstants
{
	/**
	 * Prefix that getSchema registers for any namespace not yet in _namespaces; that namespace's
	 * schema file name is then built from the prefix looked up afterwards, plus ".xsd".
	 */
	static final Name DEFAULT_PREFIX = Name.create ("dx");

	private HashMap _xsSchemas;
	private Hashtable _nsRecordQName;
	private Hashtable _simpleTypeArrayQNames;
	private Hashtable _simpleTypeQNames;
	/**
	 * Static, so every instance shares it; each constructor call re-adds the same four names,
	 * which the set keeps only once.
	 */
	private static final HashSet _W3CSchemaNS;
	// schemaURLs are Hashtable with key (String) = target namespace and value (String) = schema URL
	//   if target namespace is null, then key = IResult.NULL
	private Hashtable _schemaURLs;

	/**
	 * Stack of XSSchema objects; its top is the schema that addImportToCurrentSchema and
	 * getCurrentSchemaNS act on.
	 */
	Stack  _currentSchema;
	HashSet _typeNames;
	Vector  _errors      = null;
	Vector  _warnings    = null;
	Namespaces _namespaces;
	//Type names registered for input document types
	List    _typeNamesForInputDocumentTypes;


	public static final String WARNING_MSG = "warningMessage";
	public static final String ERROR_MSG   = "errorMessage";

	MapperContext ()
	{
		 _xsSchemas           = new HashMap (4);
		 _nsRecordQName       = new Hashtable (5); // values are QName[2], indexed by dimension
		 _simpleTypeArrayQNames = new Hashtable (5);
		 _currentSchema        = new Stack ();
		 _typeNames            = new HashSet (6);
		 _schemaURLs      = new Hashtable (5);
		 _namespaces      = XSComponentFactory.createNamespaces ();
		 _W3CSchemaNS.add (MapperConstants.SCHEMA_REC_10_NAME);
		 _W3CSchemaNS.add (MapperConstants.SCHEMA_10_2000_NAME);
		 _W3CSchemaNS.add (MapperConstants.SCHEMA_08_2000_NAME);
		 _W3CSchemaNS.add (MapperConstants.SCHEMA_1999_NAME);

		 _typeNamesForInputDocumentTypes = new ArrayList ();

		_simpleTypeQNames = new Hashtable (11);
	}

	static
	{
		_W3CSchemaNS = new HashSet (4);
	}

	static MapperContext create ()
	{
		return new MapperContext ();
	}

	XSSchema getSchema (String targetNS)
	{
		// The key may be null: HashMap accepts a null key, so the schema without a target
		// namespace is stored under null.
		XSSchema schema = (XSSchema) _xsSchemas.get (targetNS);
		if (schema == null) {
			String fileName = "no-tns.xsd";
			Name namespace = null;
			if (targetNS != null) {
				namespace = Name.create (targetNS);
				if (!_namespaces.contains (namespace)) {
					_namespaces.put (namespace, DEFAULT_PREFIX);
				}
				Name prefix = _namespaces.getPrefix (namespace);
				fileName = Strings.cat (prefix.toString (), ".xsd");
			}

			schema = XSComponentFactory.createSchema (targetNS);
			// addSchemaURL keeps the first URL recorded for a namespace, so this file name stays
			// fixed for that namespace.
			addSchemaURL (targetNS, fileName);
			_xsSchemas.put (targetNS, schema);
		}
		return schema;
	}

	void addGlobleElementToSchema (QName qName, XSElement element)
	{
		XSSchema schema = getSchema (qName.getNamespace ());
		schema.addElementDeclaration (element);
	}
 
	void addGlobleAttrToSchema (QName qName, XSAttribute attr)
	{
		XSSchema schema = getSchema (qName.getNamespace ());
		schema.addAttributeDeclaration (attr);
	}
 
	void addGlobleTypesToSchema (QName typeName, XSTypeDefinition type)
	{
		XSSchema schema = getSchema (typeName.getNamespace ());
		schema.addTypeDefinition (type);
	}

	/**
	 * Returns null when id was never registered; dim must be 0 or 1, because the stored array has
	 * two slots.
	 */
	QName getComplexTypeQName (Object id, int dim)
	{
		if (_nsRecordQName.containsKey (id)) {
			QName[] qNameArray = (QName[]) _nsRecordQName.get (id);
			return qNameArray[dim];
		}
		else
			return null;
	}

	/**
	 * Dimensions 2 and above are ignored. The first name stored for a slot wins: adding A and then
	 * B for the same id at dim 0 keeps A.
	 */
	void addComplexTypeQName (Object id, QName typeName, int dim)
	{
		QName[] qNameArray = null;
		if (dim >= 2) {
			// RPC : the dimension of a field should not be greater than 1
			return;
		}
		if (!_nsRecordQName.containsKey (id)) {
			qNameArray = new QName[2];
			qNameArray[dim] = typeName;
			_nsRecordQName.put (id, qNameArray);
		}
		else {
			qNameArray = ((QName[]) _nsRecordQName.get (id));
			if (qNameArray[dim] == null)
				qNameArray[dim] = typeName;
		}
	}

	/**
	 * Dimension 1 reads slot 0 and dimension 2 reads slot 1; any other dimension, or an unknown
	 * stQName, yields null.
	 */
	QName getSimpleTypeArrayQName (QName stQName, int dim)
	{
		QName[] qArray = null;

		if (dim > 2 || dim < 1) // only dimensions 1 and 2 have array types
			return null;

		if (_simpleTypeArrayQNames.containsKey (stQName)) {
			qArray = (QName[]) _simpleTypeArrayQNames.get (stQName);
			if (qArray != null)
				return qArray[dim-1];
		}
		return null;
	}

	void setSimpleTypeArrayQName (QName stQName, QName arrayQName, int dim)
	{
		QName[] qArray = null;

		if (dim > 2 || dim < 1) // only dimensions 1 and 2 have array types
			return;

		if (_simpleTypeArrayQNames.containsKey (stQName))
			qArray = (QName[]) _simpleTypeArrayQNames.get (stQName);
		else
			qArray = new QName[2];

		// The first array name set for a dimension is kept; later calls for that slot leave it
		// unchanged.
		if (qArray[dim-1] == null)
			qArray[dim-1] = arrayQName;
		_simpleTypeArrayQNames.put (stQName, qArray);
	}


	/**
	 * The text is resolved in the JVM default locale when the warning is created and stored under
	 * the key "warningMessage".
	 */
	IData createWarning (LocalizedMessage msg)
	{
		IData warning = IDataFactory.create ();
		IDataCursor idc = warning.getCursor();
		IDataUtil.put (idc, WARNING_MSG, msg.getLocalizedMessage (Locale.getDefault ()));
		idc.destroy ();
		return warning;
	}

	IData createError (LocalizedMessage msg)
	{
		IData error = IDataFactory.create ();
		IDataCursor idc = error.getCursor();
		IDataUtil.put (idc, ERROR_MSG, msg.getLocalizedMessage (Locale.getDefault ()));
		idc.destroy ();
		return error;
	}

	/**
	 * Errors are kept as exception objects, while addWarning converts each message to IData; both
	 * vectors stay null until their first entry.
	 */
	void addError (XSDMapperException e)
	{
		if (_errors == null)
			_errors = new Vector ();

		_errors.addElement (e);
	}

	void addWarning (LocalizedMessage msg)
	{
		if (_warnings == null)
			_warnings = new Vector ();

		_warnings.add (createWarning (msg));
	}

	/**
	 * The first prefix recorded for a URI wins; later prefixes for that URI are ignored.
	 */
	void addNamespace (Name uri, Name prefix)
	{
		if (!_namespaces.contains (uri)) {
			_namespaces.put (uri, prefix);
		}
	}

	/**
	 * Does nothing when the stack is empty or when the top schema already imports the same
	 * namespace, so each namespace is imported at most once per schema.
	 */
	void addImportToCurrentSchema (XSImport impor)
	{
		if (impor == null)
			return;

		if (!_currentSchema.isEmpty ()) {
			XSSchema cs = (XSSchema) _currentSchema.peek ();
			if (!cs.containsImport (impor.getNamespace ()))
				cs.addImport (impor);
		}
	}

	XSSchema getCurrentSchema ()
	{
		if (!_currentSchema.isEmpty ())
			return (XSSchema) _currentSchema.peek ();

		return null;
	}

	/**
	 * Returns null both when no schema is current and when the current schema has no target
	 * namespace.
	 */
	Name getCurrentSchemaNS ()
	{
		XSSchema schema = getCurrentSchema ();
		if (schema != null) {
			String tns = schema.getTargetNamespace ();
			if (tns == null)
				return null;
			else
				return Name.create (tns);
		}
		else
			return null;
	}

	/**
	 * Array order follows HashMap iteration, which is unspecified.
	 */
	XSSchema[] getSchemata ()
	{
		Iterator iterator = _xsSchemas.values ().iterator ();
		XSSchema[] schemata = new XSSchema[_xsSchemas.size ()];

		for (int i = 0; iterator.hasNext (); i++)
			schemata[i] = (XSSchema) iterator.next ();

		return schemata;
	}

	Namespaces getNamespaces ()
	{
		return _namespaces;
	}

	boolean isFromW3CSchemaNS (Name namespace)
	{
		return _W3CSchemaNS.contains (namespace);
	}

	Hashtable getSchemaURLs ()
	{
		return _schemaURLs;
	}

	/**
	 * A null namespace is stored under IResult.NULL because Hashtable rejects null keys; the first
	 * URL per namespace is kept.
	 */
	void addSchemaURL (String tns, String url)
	{
	    Object targetNS;
		if (tns == null)
		    targetNS = IResult.NULL;
		else
			targetNS = tns;

		if (!_schemaURLs.containsKey (targetNS))
			_schemaURLs.put (targetNS, url);
	}
	
	void addTypeNameForInputDocumentType(QName name) {
		_typeNamesForInputDocumentTypes.add(name);
	}

	QName[] getTypeNamesForInputDocumentTypes() {
		QName[] typeNames = new QName[_typeNamesForInputDocumentTypes.size()];
		_typeNamesForInputDocumentTypes.toArray(typeNames);
		return typeNames;
	}

	QName getSimpleTypeQName(QName name) {
	    return (QName)_simpleTypeQNames.get(name);
	}

	
	void putSimpleTypeQName(QName name, QName generatedName) {
		_simpleTypeQNames.put(name, generatedName);
	}

	/**
	 * Uses the copy returned by getSchemata, so removing entries from _xsSchemas inside the loop
	 * does not disturb the iteration; the matching entry in _schemaURLs is left in place.
	 */
	void removeBogusSchemata() {
		XSSchema[] schemata = getSchemata();
		for (int i = 0; i < schemata.length; i++) {
			if (schemata[i].isEmpty()) {
				_xsSchemas.remove(schemata[i].getTargetNamespace());
			}
		}
	}

	/**
	 * Removes each registered type from the schema of its namespace, skipping namespaces that have
	 * no schema, then clears the list so a repeated call does nothing.
	 */
	void removeWrapperComplexTypesForInputDocumentTypes() {
		QName[] typeNames = getTypeNamesForInputDocumentTypes();
		for (int i = 0; i < typeNames.length; i++) {
			XSSchema schema =(XSSchema)_xsSchemas.get(typeNames[i].getNamespace());
			if (schema != null) {
				schema.removeTypeDefinition(typeNames[i]);
			}
		}
		_typeNamesForInputDocumentTypes.clear();
	}
}
