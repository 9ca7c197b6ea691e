/*
 * Keeps the state for emitting XML schema documents: one StringBuffer of schema body per
 * namespace, the namespace-to-prefix table, the namespaces each schema references, per-namespace
 * padding, and the type and element names already declared. Source builders fill these tables
 * through the accessors. packageXSD then turns the results into IData, with the root namespace's
 * schema under "url"/"source" and each other non-empty schema as an "import-xsd" entry. Each
 * schema gets an opening tag that declares every known prefix. It also imports either the SOAP
 * encoding schema or the schemas of the namespaces it references, and file names take the form
 * prefix + ".xsd".
 */
package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.W3CNamespaces;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.wsdl.WSDWorkspace;
import com.wm.soap.coder.SoapConstants;
import com.wm.util.Name;
import com.wm.util.Strings;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the state used while generating XML schema source.
 * It provides the hashtables for building up the schema source per
 * namespace and also tracks namespace declarations.
 */
class XSDContext extends WSDWorkspace implements WSDLKeys
{
	//----------------------------------------------------
	// Define Class Constants
	//----------------------------------------------------

	private static final boolean debug        = false;
	private static final boolean debugVerbose = false;
	/**
	 * Padding returned and stored by getPadding for a namespace that has no padding entry yet.
	 */
	static final int PADDING = 1;
	
	//----------------------------------------------------------
	// Class attributes
	//----------------------------------------------------------

	private int _nextID = 1;
	
	/* Constants for the xml tag pieces used in the schema src emission */
	static final String PREFIX_FOR_GENERATED_NAMESPACE_PREFIX = "ST";

	static final String XML_PROLOG = "<?xml version=\"1.0\"?>\n";
	
	static final String SCHEMA_OPEN = "<xsd:schema";

	static final String ELEMENT_FORM_DEFAULT = "elementFormDefault=\"qualified\"" ;
	static final String ATTRIBUTE_FORM_DEFAULT = "attributeFormDefault=\"qualified\"";
	static final String HTTP = " \"http://";
	static final String CLOSE = "/\">\n";
	static final String IMPORT = "<xsd:import namespace=\"";
	static final String IMPORT_NO_NS = "<xsd:import ";
	static final String SCHEMA_LOCATION =  " schemaLocation=\"";
	static final String SCHEMA_CLOSE = "\n</xsd:schema>";
	/**
	 * Schema file names are a namespace prefix plus this extension, for example prefix ST1 gives
	 * "ST1.xsd".
	 */
	static final String XSD_FILE_EXT = ".xsd";
	static final String XMLNS = "xmlns:";
	static final String DEFAULT_XMLNS = "xmlns=\"";
	static final String SOAP_ENC_NS = 
		"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"";
		
	static final String IMPORT_SOAP_ENC = 
		"<xsd:import namespace=\"http://schemas.xmlsoap.org/soap/encoding/\""
		+ " schemaLocation=\"http://schemas.xmlsoap.org/soap/encoding/\"/>";
		
	static final String TARGET_NAMESPACE = "targetNamespace=\"";
		
		
		
	/** Default Schema Name */
	private String _defName = "default";
	// this is a table mapping namespace uris to their assigned prefixes
	private Hashtable _namespaceDecls; 
	// this is a table mapping namespace uris onto StringBuffers of 
	// schema source
	Hashtable _tnsXSD;
	// this is a table mapping namespace uris onto HashSets of 
	// referenced namespaces
	Hashtable _tnsPrefixes;
	
	/**
	 * Padding values are stored as decimal strings and parsed back in getPadding.
	 */
	Hashtable _tnsPadding;
	
	HashSet _targetHoler;
	
	Hashtable _dupTopFields;
	Hashtable _dupSoapNames;
	HashSet _dupSimpleType;
	/**
	 * Its values are appended to the null-namespace schema body each time createOpenSchemaTag is
	 * called for that namespace.
	 */
	Hashtable _topNoNsST;
	
	/**
	 * Type and element names are stored without any "prefix:" part, so lookups must pass the local
	 * name.
	 */
	Hashtable  _tnsDeclaredTypes;
	Hashtable  _tnsDeclaredElements;
	
	boolean _hasTopAlready = false;
	
	// namespace of the root schema
	Name _rootUri;
	/**
	 * When true, the SOAP encoding prefix is registered and every schema imports the SOAP encoding
	 * schema instead of its referenced namespaces.
	 */
	private boolean _useSoapArray;
	private boolean _isWSDL;
	/** next number for generated namespace prefixes **/
	private int _nextPrefix = 1;
	//-------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------
	
	/**  
	 * Constructor;
	 */
	XSDContext() {
		// Registers the schema and SOAP encoding prefixes, so both are declared in every generated
		// schema tag.
		_namespaceDecls = new Hashtable(11);
		_tnsXSD = new Hashtable(11);
		_tnsPrefixes = new Hashtable(11);
		_tnsPadding = new Hashtable(11);
		_targetHoler = new HashSet();
		_dupTopFields = new Hashtable();
		_dupSoapNames = new Hashtable();
		_dupSimpleType = new HashSet();
		_topNoNsST = new Hashtable(5);
		_useSoapArray=true;
		_isWSDL = false;
		_tnsDeclaredTypes = new Hashtable();
		_tnsDeclaredElements = new Hashtable();
		addNamespacePrefix(WSDLKeys.SCHEMA_REC_NS, MessageSrcBuilder.XSD_PREFIX);
		addNamespacePrefix(SoapConstants.SOAP_ENCODING_11_NS,
			SoapConstants.PREFIX_FOR_SOAP_ENCODING_11);
	}
	/**  
	 * Constructor;
	 */
	XSDContext(boolean useSoapArray) {
		// Same as the no-argument constructor, except the SOAP encoding prefix is registered only
		// when useSoapArray is true.
		_namespaceDecls = new Hashtable(11);
		_tnsXSD = new Hashtable(11);
		_tnsPrefixes = new Hashtable(11);
		_tnsPadding = new Hashtable(11);
		_targetHoler = new HashSet();
		_dupTopFields = new Hashtable();
		_dupSoapNames = new Hashtable();
		_dupSimpleType = new HashSet();
		_topNoNsST = new Hashtable(5);
		_useSoapArray = useSoapArray;
		_tnsDeclaredTypes = new Hashtable();
		_tnsDeclaredElements = new Hashtable();
		_isWSDL = false;
		addNamespacePrefix(WSDLKeys.SCHEMA_REC_NS, MessageSrcBuilder.XSD_PREFIX);
		if (_useSoapArray) {
			addNamespacePrefix(SoapConstants.SOAP_ENCODING_11_NS,
				SoapConstants.PREFIX_FOR_SOAP_ENCODING_11);
		}
	}
	
	void setRootUri(Name uri) {
		_rootUri = uri;
	}
	
	/**
	 * Falls back to the default namespace when no root URI has been set, so packaging always has a
	 * root key.
	 */
	Name getRootUri() { 
		if (_rootUri == null) {
			return SoapConstants.WEBM_DEFAULT_NAMESPACE;
		}else { 
			return _rootUri;
		}
	}
	//------------------------------------------------------------------------
	// Accessors and Mutators
	//------------------------------------------------------------------------
	
	void setName(String name) {
		_defName = name;
	}
	
	String getName() {
		return _defName; 
	}

	String createNamespacePrefix(Name uri) {
		return createNamespacePrefix(uri,null);
	}
	
	/**
	 * Returns the existing prefix if the URI is already mapped. Otherwise it takes the preferred
	 * prefix or makes "ST" plus a counter. For example, two unmapped URIs with no free preferred
	 * prefix get ST1 and then ST2. The counter advances only when a prefix is generated.
	 */
	String createNamespacePrefix(Name uri, Name preferredPrefix) {
		Name prefix = (Name) _namespaceDecls.get(uri);
		if (prefix == null) {
			// use the preferred prefix only when no other namespace is bound to it
			if ((preferredPrefix != null) && 
				!isValueInHash(_namespaceDecls,preferredPrefix)) {
				prefix = preferredPrefix;
			}
			else {
				prefix = Name.create(PREFIX_FOR_GENERATED_NAMESPACE_PREFIX+Integer.toString(_nextPrefix++));
			}
			_namespaceDecls.put(uri,prefix);
		}
		return prefix.toString();
	}
	
	/**
	 * Linear scan over the table's values using equals, so its cost grows with the number of
	 * declared namespaces.
	 */
	private static boolean isValueInHash(Hashtable ht,Object value) {
		Object object;
		for(Enumeration e = ht.elements();e.hasMoreElements();) {
			object = e.nextElement();
			if (value.equals(object)) {
				return true;
			}
		}
		return false;
	}
	
		
	public Name	getNamespacePrefix(Name uri) {
		return (Name) _namespaceDecls.get(uri);
	}
	
	/**
	 * Overwrites any existing mapping for the URI and does not check whether the prefix is already
	 * bound to another URI.
	 */
	public void addNamespacePrefix(Name uri,Name prefix) {
		_namespaceDecls.put(uri,prefix);
	}
	
	/**
	 * The first call for a URI stores and returns PADDING (1). Later calls return whatever
	 * putPadding last stored.
	 */
	int getPadding(Name uri) {
		Object temp = _tnsPadding.get(uri);
		if (temp == null) {
			_tnsPadding.put(uri,Integer.toString(PADDING));
			return PADDING;
		}else {
			return Integer.parseInt(temp.toString());
		}
	}
	
	void putPadding(Name uri,int padding) {
		_tnsPadding.put(uri,Integer.toString(padding));
	}
	
	/**
	 * Counts occurrences per name as a string: the first call stores "1" and the next stores "2".
	 */
	void addDupSoapNameCount(String name) {
		int count = 1;
		if (_dupSoapNames.get(name) != null) {
			count = Integer.parseInt((String)_dupSoapNames.get(name));
			count++;
		}
		_dupSoapNames.put(name,Integer.toString(count));
	}
	
	/**
	 * Strips a leading prefix before storing, so "tns:Foo" is recorded as "Foo". The set for a URI
	 * is created on first use.
	 */
	void addDeclaredType(Name uri,String typeName) { 
		HashSet typeList = (HashSet)_tnsDeclaredTypes.get(uri);
		if (typeList == null) {
			typeList = new HashSet();
			_tnsDeclaredTypes.put(uri,typeList);
		}
		int index = typeName.indexOf(':');
		String name = null;
		if (index != -1) {
			name = typeName.substring(index+1);
		}else {
			name = typeName;
		}
		typeList.add(name);
	}
	
	/**
	 * Compares the given string as is, so "tns:Foo" is not found even after addDeclaredType(uri,
	 * "tns:Foo").
	 */
	boolean isDeclaredType(Name uri,String typeName) { 
		boolean ret = false;
		HashSet typeList = (HashSet)_tnsDeclaredTypes.get(uri);
		if (typeList != null) {
			if (typeList.contains(typeName)) {
				ret = true;
			}
		}
		return ret;
	
	}
	
	/**
	 * Like addDeclaredType: the part after the first ':' is stored in a per-URI set created on
	 * demand.
	 */
	void addDeclaredElement(Name uri,String eName) {
 		HashSet eList = (HashSet)_tnsDeclaredElements.get(uri);
		if (eList == null) {
			eList = new HashSet();
			_tnsDeclaredElements.put(uri,eList);
		}
		int index = eName.indexOf(':');
		String name = null;
		if (index != -1) {
			name = eName.substring(index+1);
		}else {
			name = eName;
		}
		eList.add(name);
	}
	
	boolean isDeclaredElement(Name uri,String eName) {
		boolean ret = false;
		HashSet eList = (HashSet)_tnsDeclaredElements.get(uri);
		if (eList != null) {
			if (eList.contains(eName)) {
				ret = true;
			}
		}
		return ret;
	}
	void putXSDSrc(Name uri, StringBuffer xsdSrc) {
		_tnsXSD.put(uri,xsdSrc);
	}
	
	StringBuffer getXSDSrc(Name uri) {
		return(StringBuffer)_tnsXSD.get(uri);
	}
	
	void putTNSPrefixes(Name uri, HashSet tnsPrefix) {
		_tnsPrefixes.put(uri,tnsPrefix);
	}
	
	/**
	 * Creates and stores an empty set on first access, so callers can add referenced namespaces
	 * straight into the returned set.
	 */
	HashSet getTNSPrefixes(Name uri) {
		HashSet prefixes = (HashSet)_tnsPrefixes.get(uri);
		if (prefixes == null) {
			prefixes = new HashSet();
			putTNSPrefixes(uri,prefixes);
		}
		return prefixes;
	}
	public boolean isUseSoapArray() {
		return _useSoapArray;
	}
	/**
	 * Passing false does not remove a SOAP encoding prefix that was registered earlier.
	 */
	public void setUseSoapArray(boolean b) {
		if (b) {
			addNamespacePrefix(SoapConstants.SOAP_ENCODING_11_NS, SoapConstants.PREFIX_FOR_SOAP_ENCODING_11);
		}
		_useSoapArray = b;
	}
	public boolean isWSDL() {
		return _isWSDL;
	}
	public void setIsWSDL(boolean b) {
		_isWSDL = b;
	}
	//------------------------------------------------------------------------
	// Packaging
	//------------------------------------------------------------------------

	/// package this up for calling service
	IData packageXSD() {
		// The flag from packageResults may be a Boolean or a String. Any other type, or no value,
		// counts as failure, and schema strings are added only on success.
		IData data = packageResults();
		IDataCursor idc = data.getCursor();
		boolean isSuccessful = false;
		Object o = IDataUtil.get(idc,"isSuccessful");
		idc.destroy();
		if(o instanceof Boolean) {
			isSuccessful = ((Boolean)o).booleanValue();
		}else if (o instanceof String) {
			// A String flag counts as true only when it equals "true", ignoring case.
			isSuccessful = new Boolean(o.toString()).booleanValue();
		}
		if (isSuccessful) {
			data = createXSDStrings(data);
		}
		return data;
	}
	
	// generate the openTag for the schema element
	
	String createOpenSchemaTag(Name targetNS,HashSet prefixes) {
		// Builds the XML prolog and the schema open tag, with targetNamespace and the default
		// xmlns set to the target namespace, every declared prefix, and then the import lines. The
		// null namespace is written as the default namespace.
		String src = null;
		StringBuffer sb = new StringBuffer();
		StringBuffer importSB = new StringBuffer();
		String padding = "\n            ";
		sb.append(XML_PROLOG);
		sb.append(SCHEMA_OPEN);
		// Compared by reference with NULLNS_NAME, not with equals.
		if (targetNS != SourceBuilders.NULLNS_NAME) {
			src = Strings.cat(padding,TARGET_NAMESPACE,targetNS.toString(),"\"");
			sb.append(src);
			src = Strings.cat(padding,DEFAULT_XMLNS,targetNS.toString(),"\"");
			sb.append(src);
		}else {
			
			src = Strings.cat(padding,TARGET_NAMESPACE,W3CNamespaces.WEBM_DEFAULT_NAMESPACE_STRING,"\"");
			sb.append(src);
			src = Strings.cat(padding,DEFAULT_XMLNS,W3CNamespaces.WEBM_DEFAULT_NAMESPACE_STRING,"\"");
			sb.append(src);
		}
		createXmlnsStrings(padding,targetNS,sb);
		if (_useSoapArray) {
			importSB.append(padding);
			importSB.append(IMPORT_SOAP_ENC);
		}else if (!isWSDL()) {
			addXmlnsImportStrings(padding,targetNS,importSB);
		}
		sb.append(">");
		src = Strings.cat(sb.toString(),importSB.toString());
		// For the null namespace, this also initializes its buffer and appends the top-level
		// no-namespace simple types. Callers must therefore read the body after building the tag
		// for them to be included.
		if (targetNS == SourceBuilders.NULLNS_NAME) {
			SourceBuilders.initialize(targetNS,this);
			StringBuffer stBuffer = getXSDSrc(targetNS);
			for (Enumeration en = _topNoNsST.elements(); en.hasMoreElements(); ) {
				stBuffer.append(en.nextElement());
			}
			putXSDSrc(targetNS,stBuffer);
			return src;
		}else {
			return src;
		}
	}
	
		
	private IData createXSDStrings(IData data) {
	 	StringBuffer sb = null;
	 	HashSet hset = null;
	 	Name key;
	 	String openTag = null;
	 	String src = null;
	 	// The root namespace's schema is emitted first and stored directly under "url" and
	 	// "source". The loop below skips it.
	 	Name skipKey = getRootUri();
		IDataCursor idc = data.getCursor();
		hset = getTNSPrefixes(skipKey);
		openTag = createOpenSchemaTag(skipKey,hset);
		sb = getXSDSrc(skipKey);
		Name prefix = (Name) _namespaceDecls.get(skipKey);
		// With no prefix mapped for the root URI, the schema name is used, so the file becomes
		// "default.xsd" unless setName was called.
		if (prefix==null) prefix = Name.create(getName());
		if (sb != null) {
			String body = sb.toString();
			src = Strings.cat(openTag,body,SCHEMA_CLOSE);
			IDataUtil.put(idc,"url",prefix + XSD_FILE_EXT);
			IDataUtil.put(idc,"source",src);
		}
		
		
		for (Enumeration en = _tnsXSD.keys(); en.hasMoreElements(); ) {
			key = (Name)en.nextElement();
			// Reference comparison; the root key is the same Name object returned by getRootUri.
			if (key != skipKey) { 
				hset = getTNSPrefixes(key);
				openTag = createOpenSchemaTag(key,hset);
				sb = getXSDSrc(key);
				if (sb != null) {
					// if the schemadoc is empty, we don't want it
					String body = sb.toString();
					if (body.length() > 0) {
						src = Strings.cat(openTag,body,SCHEMA_CLOSE);
						prefix = (Name) _namespaceDecls.get(key);
						if (prefix==null) prefix = Name.create(getName());
						Object[][] o = {{"url",prefix+XSD_FILE_EXT},{"source",src}};
						IData tempData = IDataFactory.create(o);
						// Each non-root schema with a body becomes its own "import-xsd" IData
						// holding "url" and "source".
						idc.insertAfter("import-xsd",tempData);
					}
				}
			}
		}
		idc.destroy();
		return data;
		
	}
	/**
	 * @param padding
	 * @param currentUri 
	 * @param sb
	 */
	private void addXmlnsImportStrings(String padding, Name currentUri, StringBuffer sb) {
		// For each namespace this schema references, writes an xsd:import line. The current
		// namespace and the three XML Schema namespaces are skipped. The null namespace is written
		// as the default namespace, while its prefix is still looked up by the original key.
		HashSet uriRefs = getTNSPrefixes(currentUri);
		Name uri;
		for (Iterator itr = uriRefs.iterator();itr.hasNext();) {
			uri = (Name)itr.next();
			Name key = uri;
			if (SourceBuilders.NULLNS_NAME == uri) {
				uri = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;
			}
			if ((uri != currentUri) && 
				(uri!=WSDLKeys.SCHEMA_LC_NS) &&
				(uri!=WSDLKeys.SCHEMA_CR_NS) &&
				(uri!=WSDLKeys.SCHEMA_REC_NS)) {
				Name prefix = (Name) _namespaceDecls.get(key); 
				sb.append(padding); 
				sb.append(IMPORT);
				sb.append(uri.toString());
				sb.append("\" ");
				sb.append(SCHEMA_LOCATION);
				// The location is the referenced namespace's prefix plus ".xsd", matching the
				// "url" given to that schema in createXSDStrings.
				sb.append(prefix.toString()+XSD_FILE_EXT);
				sb.append("\"/>");
			}
		}
		
	}
	
	/**
	 * Declares every mapped prefix, not only the ones this schema references, and writes the null
	 * namespace under its default URI.
	 */
	private void createXmlnsStrings(String padding,Name currentUri,StringBuffer sb) {
		String src;
		Name prefix;
		Name uri;
		Name key; 
		for (Enumeration en = _namespaceDecls.keys(); en.hasMoreElements();) {
			key = (Name) en.nextElement();
			prefix = (Name) _namespaceDecls.get(key);
			uri = key;
			if (SourceBuilders.NULLNS_NAME == uri) {
				uri = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;
			}
			src = Strings.cat(padding,XMLNS,prefix.toString(),"=\"",uri.toString(),"\" ");
			sb.append(src);
		}
	}
}
