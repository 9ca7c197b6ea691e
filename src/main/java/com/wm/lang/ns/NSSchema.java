/*
 * Holds one XML schema as a namespace node: three name-keyed tables of attribute declarations,
 * element declarations and content types, plus a name, a target namespace and URI-reference/prefix
 * pairs. Definitions enter through the put methods. Each put first asks SchemaRegistry for every
 * schema node under the same target namespace and refuses a name already defined there.
 * setTargetNamespace runs a similar collision check and moves the schema's registration from the
 * old namespace to the new one. State round-trips through Values (getValues/setValues) and IData
 * (getAsData/setFromData), and each reload, replacement or removal marks the discarded definitions
 * destroyed. Transient schemas skip registry lookups entirely, and static factories build schemas,
 * elements, attributes and datatypes or compile DTD and XSD sources into transient schemas.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SymbolSpace;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.DatatypeRef;
import com.wm.lang.schema.gen.DTDCompiler;
import com.wm.lang.schema.tx.Translator;
import com.wm.lang.schema.util.CodableHashtable;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.QuickSort;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as a Schema for lookups, as ValuesCodable and IData-portable for persistence, as
 * Destroyable for its own destroyed flag and as Showable through getView.
 */
public class NSSchema extends NSNode implements ValuesCodable, Schema, Destroyable, Showable {
	public static final String TYPE_KEY = "schema";
	public static final NSType TYPE = NSType.create(TYPE_KEY);
	/**
	 * Message used by setTargetNamespace when collisions are found; the exception detail carries
	 * one line per colliding name.
	 */
	static final String MESSAGE_NAME_COLLISION = "Name collision (s)";
        String _name;
        String _targetNS;
        Hashtable _attributes; // name => WmAttribute.  Set by setValues()/setFromData().
        Hashtable _elements;   // name => WmElement.  Set by setValues()/setFromData().
        Hashtable _types;      // name => ContentType.  Set by setValues()/setFromData().
        int _internalType;

	/**
	 Records whether an instance is currently bound into the registry.
	*/
        boolean _registered;
        /**
         * When true, collision lookups find nothing and setTargetNamespace only assigns the field,
         * with no registry work; it is set only through createTransientSchema.
         */
        boolean _transient;
	/**
	 * Passed through unchanged by its getter and setter and written by getValues and getAsData.
	 * Both load paths overwrite it.
	 */
	IData _uriReferencePrefixPairs;

        public static final String KEY_NSS_NAME = "name";
        public static final String KEY_NSS_TARGETNS = "targetNamespace";
        public static final String KEY_NSS_ATTRIBUTES = "attributes";
        public static final String KEY_NSS_ELEMENTS = "elements";
        public static final String KEY_NSS_TYPES = "types";
        public static final String KEY_NSS_CONTENTTYPE = "contentType";
		public static final String KEY_NSS_URI_REFERENCE_PREFIX_PAIRS = "uriReferencePrefixPairs";

        /**
         * Set by setDestroyed and reported by isDestroyed; no method in this class clears it.
         */
        boolean _isDestroyed = false;


        /**
         * getView tags the content type with this string, whereas getValues and getAsData write
         * the literal 3.
         */
        final static String VALUE_NSS_CONTENTTYPE = "schema";

	/**
	 * Creates from a set of Values.
	 */
        NSSchema(Namespace ns, IData values) {
          // This body creates no symbol tables itself; table contents come from the supplied data
          // through the load methods.
          super(ns, values);
        }

	/**
	 * Creates from complete Values with no constraint on "clan".
	 */
        NSSchema(Namespace ns, Values values) {
          // The cast lets a Values instance take the IData constructor path.
          super(ns, (IData) values);

        }

	/**
	 * Creates a new instance with specified values.
	 */
        protected NSSchema(Namespace ns, NSPackage nsPackage, NSName nsName) {
          super(ns, nsPackage, nsName, TYPE);
          // All three tables start empty and are owned by this schema; the put, remove and
          // contains methods rely on them being non-null.
          _attributes = new SymbolSpace(this, 11);
          _elements = new SymbolSpace(this, 11);
          _types = new SymbolSpace(this, 11);
        }

        protected NSSchema(Namespace ns, String name) {
          super (ns, (NSPackage)null, (NSName)null, TYPE);
          // This form creates no symbol tables, so the table fields stay null until setValues or
          // setFromData fills them, and the sorted array getters return null meanwhile.
          _name = name;
        }

    public String getName() {
      return _name;
    }

    public int getType() {
      return ContentType.SCHEMA;
    }

    public String getTargetNamespace() {
      return _targetNS;
    }

        public boolean containsAttribute(String ncName) {
        	// A null name answers false before reaching the Hashtable, which rejects null keys.
        	if (ncName == null)
        		return(false);
		return (_attributes.containsKey(ncName));
        }

        public boolean containsElement(String ncName) {
                if (ncName == null)
        		return(false);
		return (_elements.containsKey(ncName));
        }

        public boolean containsType(String ncName) {
                if (ncName == null)
        		return(false);
		return(_types.containsKey(ncName));
        }

        public boolean containsSimpleType(String ncName) {
        	if (ncName == null)
        		return(false);
		// Both the presence of the name and its type code must match, so a complex type under the
		// same name answers false.
		return(_types.containsKey(ncName) && ((ContentType)_types.get(ncName)).getType() == ContentType.SIMPLE_TYPE);
        }

	public boolean containsComplexType(String ncName) {
		if (ncName == null)
			return(false);
		return(_types.containsKey(ncName) && ((ContentType)_types.get(ncName)).getType() == ContentType.COMPLEX_TYPE);
	}

        public boolean containsInTargetNamespace(String ncName, int abstractionType) {
		// Transient schemas never report a name, and a schema without a target namespace reports
		// false.
		if (_transient)
			return(false);
        	if (_targetNS != null)
        		return(containsInTargetNamespace(getNamespace(), _targetNS, ncName, abstractionType));
		else
			return(false);
        }

	/**
	 Test if the given target namespace contains a name of a specified abstraction type (attribute, type,
	 or element).
	*/
	public static final boolean containsInTargetNamespace(Namespace ns, String targetNamespace, String ncName, int abstractionType) {
		// Walks every name SchemaRegistry.resolve lists for the namespace, skipping missing and
		// non-schema nodes, and stops at the first schema holding the name. Code 1 checks
		// elements, 2 attributes and 3 types; any other code leaves found false, so the answer is
		// false. Example: with two resolved names where the first is not a schema and the second
		// defines element x, asking for x with code 1 returns true on the second pass.
		if (targetNamespace == null)
			return(false);
		NSName qnames[] = SchemaRegistry.resolve(targetNamespace);
		if (qnames == null)
			return(false);
		boolean found = false;
		for (int index = 0; index < qnames.length; ++index) {
			NSNode node = ns.getNode(qnames[index]);
			if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
				Schema schema = (Schema) node;
				switch (abstractionType) {
					case 1:
						found = schema.containsElement(ncName);
						break;
					case 2:
						found = schema.containsAttribute(ncName);
						break;
					case 3:
						found = schema.containsType(ncName);
						break;
				}
			}
			if (found)
				break;
		}
		return(found);
	}

	/**
	 Returns the name of the schema in this schema's target namespace that defines the given name
	 of a specified abstraction type (attribute, type, or element), or null if there is none.
	*/
	private String lookupInTargetNamespace(String ncName, int abstractionType) {
		// Same guards as containsInTargetNamespace: a transient schema or a missing target
		// namespace yields null, and the put methods then store without a collision check.
		if (_transient)
			return(null);
		else if (_targetNS != null)
			return(lookupInTargetNamespace(getNamespace(), _targetNS, ncName, abstractionType));
		else
			return(null);
	}


	/**
	 Returns the name of the schema in the given target namespace that defines the given name
	 of a specified abstraction type (attribute, type, or element), or null if there is none.
	*/
	private static final String lookupInTargetNamespace(Namespace ns, String targetNamespace, String ncName, int abstractionType) {
		// Mirrors the static containsInTargetNamespace loop with the same codes 1, 2 and 3, but
		// returns the registry name of the first matching schema as text instead of a flag.
		if (targetNamespace == null)
			return(null);
		NSName qnames[] = SchemaRegistry.resolve(targetNamespace);
		if (qnames == null)
			return(null);
		boolean found = false;
		for (int index = 0; index < qnames.length; ++index) {
			NSNode node = ns.getNode(qnames[index]);
			if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
				Schema schema = (Schema) node;
				switch (abstractionType) {
					case 1:
						found = schema.containsElement(ncName);
						break;
					case 2:
						found = schema.containsAttribute(ncName);
						break;
					case 3:
						found = schema.containsType(ncName);
						break;
				}
			}
			if (found)
				return(qnames[index].toString());
		}
		return(null);
	}


    /**
     * Enumerates the stored values straight from the table, in Hashtable order and unsorted.
     */
    public Enumeration attributes() {
      return _attributes.elements();
    }

    public Enumeration elements() {
      return _elements.elements();
    }

    public Enumeration types() {
      return _types.elements();
    }

    /**
     * Returns the element, attribute or type with the given name,
     * or null if there is none.  Elements are looked up first,
     * then attributes, then types.
     * @param ncName The name to look up.
     */
    public Object get (String ncName) {
      Object o;
      if (ncName == null)
      	return(null);
      // A name defined both as an element and as a type therefore yields the element.
      o = _elements.get (ncName);
      if (o != null)
  	return o;
      o = _attributes.get (ncName);
      if (o != null)
  	return o;
      return _types.get (ncName);
    }

    public WmAttribute getAttribute(String ncName) {
      // A null name returns null before the table is touched.
      return (ncName != null ? (WmAttribute)_attributes.get(ncName) : null);
    }

    public WmElement getElement(String ncName) {
      return (ncName != null ? (WmElement)_elements.get(ncName) : null);
    }

    public ContentType getType(String ncName) {
      return (ncName != null ? (ContentType)_types.get(ncName) : null);
    }

    public WmAttribute[] getAttributes() {
      // Copies the table values into a fresh array and orders it with QuickSort.sort. Returns null
      // when the table was never created, for instance after the name-only constructor.
      return(_attributes != null ? (WmAttribute[]) QuickSort.sort(HashtableToWmAttributeArray(_attributes)) : null);
    }

    public WmElement[] getElements() {
      return(_elements != null ? (WmElement[]) QuickSort.sort(HashtableToWmElementArray(_elements)) : null);
    }

    public TypeDef[] getTypes() {
      return(_types != null ? (TypeDef[]) QuickSort.sort(HashtableToTypeDefArray(_types)) : null);
    }

    public SimpleType getSimpleType(String ncName) {
      SimpleType st;
      if (ncName != null) {
	ContentType ct = (ContentType)_types.get(ncName);
	// A name bound to a complex type yields null here rather than a cast failure.
	st = (ct != null && ct.getType() == ContentType.SIMPLE_TYPE ? (SimpleType)ct : null);
      }
      else st = null;
      return st;
    }

    public ComplexType getComplexType(String ncName) {
      ComplexType ct;
      if (ncName != null) {
	ContentType ct1 = (ContentType)_types.get(ncName);
	// A name bound to a simple type yields null here rather than a cast failure.
	ct = (ct1 != null && ct1.getType() == ContentType.COMPLEX_TYPE ? (ComplexType)ct1 : null);
      }
      else ct = null;
      return ct;
    }

    public void setName (String name) {
      _name = name;
    }

    public void setTargetNamespace(String targetNamespace)
      throws TNSException
    {
    	// Transient schemas take any value directly, with no collision check and no registry
    	// change.
    	if (_transient) {
    		_targetNS = targetNamespace;
    		return;
    	}
      boolean eq;
      boolean hasNew = (targetNamespace != null);
      boolean hasOld = (_targetNS != null);
      // Captured before any change so that registration can be moved from the old namespace to the
      // new one below.
      boolean wasRegistered = _registered;

      /* If targetName is equal to existing one, don't do anything */
      eq = (hasNew && hasOld && _targetNS.equals(targetNamespace) ||
      	    (!hasNew && !hasOld));
      if (eq)
        return;

    // check for new target ns name for collisions with existing definitions
    if (hasNew) {
        // check if any node has target ns already
        NSName[] nodeNames = SchemaRegistry.resolve(targetNamespace);
        // Each schema node already registered under the new namespace is compared with this
        // schema's element names and type names. Every clash adds one line such as {ns} name -
        // element decl - in schemaName.
        if (nodeNames != null) {
        	Enumeration elements = null, types = null, attributes = null;
        	NSNode node;
        	Vector errors = new Vector();
        	Schema schema;
        	for (int i = 0; i < nodeNames.length; i++) {
        		node = ns.getNode(nodeNames[i]);
        		if (node != null && node.getNodeTypeObj().equals(TYPE)) {
                        	// found one
                         	schema = (Schema)node;
                         	String name;
                          	// check symbol spaces of schema (elements and types)
                         	elements = _elements.keys();
                         	while (elements.hasMoreElements()) {
                         		name = (String) elements.nextElement();
                         		if (schema.containsElement(name))
                         			errors.addElement("{" + targetNamespace + "} " + name + " - element decl - in " + nodeNames[i]);
                         	}

                         	types = _types.keys();
                         	while (types.hasMoreElements()) {
                         		name = (String) types.nextElement();
                         		if (schema.containsType(name)) {
                         			errors.addElement("{" + targetNamespace + "} " + name + " - type def - in " + nodeNames[i]);
                         		}
                         	}
                    	}
                	}
        	// All clashes are gathered before throwing, so one exception lists every collision on
        	// its own line. The target namespace and the registration are left unchanged.
        	if (errors.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    for (int size = errors.size(), i = 0; i < size; ++i) {
                      sb.append((String) errors.elementAt(i) + '\n');
                    }
                    throw new TNSException (MESSAGE_NAME_COLLISION, sb.toString());
        	}
          }
        }

      // Unregister runs while _targetNS still holds the old value; register below runs only after
      // the new value is stored.
      if (wasRegistered && !eq)
        SchemaRegistry.unregister(this);

      // Actually change the target namespace now.
      if (! eq)
      {
          _targetNS = targetNamespace;
      }

        // Re-registration happens only when the new namespace is non-null. Clearing the namespace
        // of a registered schema therefore stops after the unregister call.
        if (hasNew && wasRegistered && !eq)
          SchemaRegistry.register(this);
    }

    /**
     * Installs an attribute (WmAttribute).
     * @param attribute The attribute which this schema now defines.
     */
    public WmAttribute put(WmAttribute attribute)
      throws TNSException
    {
	  // check for collisions in this schema or another schema with the same target namespace
      String foundAt = lookupInTargetNamespace(attribute.getName(), 2);
      // foundAt is the registry name of the defining schema and fills both message arguments. This
      // schema is checked too whenever SchemaRegistry lists it, so putting a name it already
      // defines then throws instead of replacing.
      if (foundAt != null) {
    	throw new TNSException (NSExceptionBundle.class, NSExceptionBundle.MSG_NAME_COLLISION,
    			"", foundAt, foundAt);
      }
      // Hashtable.put returns the attribute previously stored under this name, or null.
      return (WmAttribute)_attributes.put(attribute.getName(), attribute);
    }

    public WmElement put(WmElement element)
      throws TNSException
    {
      // check for collisions in this schema or another schema with the same target namespace
      String foundAt = lookupInTargetNamespace(element.getName(), 1);
      // Same rule as for attributes but with code 1: a clash throws before the table changes.
      if (foundAt != null) {
    	throw new TNSException (NSExceptionBundle.class, NSExceptionBundle.MSG_NAME_COLLISION,
    			"", foundAt, foundAt);
      }
      return (WmElement)_elements.put(element.getName(), element);
    }

    /**
     * Adds a ContentType (Simpletype, ComplexType, or PartialType) to the
     * schema.
     */
    public ContentType put(ContentType ct)
      throws TNSException
    {
      // check for collisions in this schema or another schema with the same target namespace
      String foundAt = lookupInTargetNamespace(ct.getName(),
    		  	       3);
      // Lookup uses code 3, so any existing type in the target namespace under this name causes
      // the throw.
      if (foundAt != null) {
    	throw new TNSException (NSExceptionBundle.class, NSExceptionBundle.MSG_NAME_COLLISION,
    			"", foundAt, foundAt);
      }

      /* if PartialType skip putting into symbol table */
      int type = ct.getType();
      // Type code 3 is tested only after the collision lookup, so such a type can still throw but
      // is never stored, and the caller gets null.
      if (type == 3) {
      	return(null);
      }
      Object dup;
      // A type replaced under the same name is marked destroyed before the new one takes its slot,
      // and the returned previous value is that destroyed object.
      if ((dup = (_types.get(ct.getName()))) != null)
        markDestroyed((Destroyable)dup);
      return (ContentType)_types.put(ct.getName(), ct);
    }

    public WmAttribute removeAttribute(String ncName) {
	WmAttribute attribute;
	if (ncName == null)
		return(null);
	// A null or unknown name returns null and changes nothing; a removed attribute is marked
	// destroyed before it is returned.
	attribute = (WmAttribute)_attributes.remove(ncName);
	if (attribute != null)
		attribute.setDestroyed();
	return(attribute);
    }

    public WmElement removeElement(String ncName) {
	WmElement element;
	if (ncName == null)
		return(null);
	// As with attributes, a removed element is marked destroyed before it is returned.
	element = (WmElement)_elements.remove(ncName);
	if (element != null)
		element.setDestroyed();
	return(element);
    }

    public ContentType removeType(String ncName) {
	ContentType ct;
	if (ncName == null)
		return(null);
	ct = (ContentType)_types.remove(ncName);
	// Unlike attributes and elements, a removed type is flagged only if it implements Destroyable.
	if (ct != null && ct instanceof Destroyable) {
		((Destroyable)ct).setDestroyed();
	}
	return(ct);
    }

    public static final NSSchema create(Namespace ns, NSPackage nsPackage, NSName nsName) {
        return new NSSchema (ns, nsPackage, nsName);
    }

    /**
     Create a transient schema that exists solely to hold a transient instance of a ContentType.
    */
    public static final NSSchema createTransientSchema(Namespace ns, NSPackage nsPackage, NSName nsName) {
    	NSSchema schema = create(ns, nsPackage, nsName);
    	// Transient status turns off collision lookups in the put methods and registry handling in
    	// setTargetNamespace.
    	schema.setTransient();
    	return(schema);
    }

    /**
     * Creates a reference schema pointing to the schema named targetName.
     */
    public static final NSSchema createRef(Namespace ns, String name, NSName targetName) {
        // The result is an NSSchemaRef that holds the given name and the target schema name rather
        // than its own definitions.
        return new NSSchemaRef(ns, name, targetName);
    }

    /**
     * Always returns null.
     */
    public static final Values create(Namespace ns, NSName nsName, String targetNS, String url)
      throws IOException, WMDocumentException
    {

      return null;
    }

    /**
     * Creates an array of temporary schema from a DTD Url.
     */
    public static final NSSchema[] createFromDTD(Namespace ns, String url)
      throws IOException, WMDocumentException,
             Exception
    {
        // Compilation is left entirely to DTDCompiler, which returns the resulting transient
        // schemas.
        return DTDCompiler.compileIntoTransientSchemas(ns, url);
    }

    /**
     * Creates an array of temporary schema from a Schema URL.
     */
    public static final NSSchema[] createFromXSD(Namespace ns, String url)
      throws IOException, WMDocumentException,
             Exception
    {
        return XSDCompiler.compileIntoTransientSchemas(ns, url);
    }

    /**
     * Creates a transient array of schemas map
     * from a Schema URL.
     */
    public static final Values createFromXSD2(Namespace ns, String url)
      throws IOException, WMDocumentException,
             Exception
    {
        // Returns the compiler's Values result as given rather than an array of schemas.
        return XSDCompiler.compileIntoTransientSchemas2(ns, url);
    }


    /**
     * Factory from Values.
     */
    public static final NSSchema create(Namespace ns, IData values) {
        return new NSSchema(ns, values);
    }

    /**
     * Factory from Values.
     */
    public static final NSSchema create(Namespace ns, Values values) {
        return new NSSchema(ns, values);
    }

    /**
     * Always returns null.
     */
    public static final NSSchema create(Translator tx) {
      return null;
    }

    /**
     * Factory from Data.
     */
    public static final WmElement createElement(IData values) {
        // The element is created with a null first argument and built only from values.
        return WmElement.create(null, values);
    }

    public static final WmElement createElement(String ncName) {
        return WmElement.create(ncName);
    }

    public static final WmElement createElement(String targetNS, String targetNCName) {
      return WmElement.create(targetNS, targetNCName);
    }

    public static final WmAttribute createAttribute(IData values) {
        return WmAttribute.create(null, values);
    }

    public static final WmAttribute createAttribute(String ncName) {
        return WmAttribute.create(ncName);
    }

    public static final SimpleType createDatatype(IData values) {
	// Returns null if the datatype cannot be created
    	SimpleType st = null;
    	// An NSException leaves st null and the exception is dropped, so callers must test the
    	// result.
    	try {
		st =  Datatype.create(values);
	}
	catch (NSException e) {}
	return st;
    }

    public static final SimpleType createDatatype(String ncName)
      throws NSException
    {
	    return Datatype.create(ncName);
    }

    public static final SimpleType createDatatypeRef(String targetNS, String ncName)
    {
	  return new DatatypeRef(targetNS, ncName);
    }

    public static final SimpleType createDatatypeRef(QName qName)
    {
	  return new DatatypeRef(qName);
    }

    public static final ComplexType createComplexType(String ncName)
    {
      return WmComplexType.create(ncName);
    }

    public static final ComplexType createComplexType(String ncName, String targetNS, String targetNCName)
    {
      return WmComplexType.create(ncName, targetNS, targetNCName);
    }

    /**
     * Always returns null.
     */
    public static final ContentType createContentType(IData values) {
      return null;
    }

    public boolean validate(ElementNode node, Object workspace) {
      // Accepts every node without inspecting it.
      return true;
    }

    public Values getValues()
    {
        // The content type is written as the literal 3, and a table that was never created is
        // stored as a null entry.
        Object[][] o = {{KEY_NSS_CONTENTTYPE, Integer.toString(3)},
	                {KEY_NSS_NAME, _name},
			{KEY_NSS_TARGETNS, _targetNS},
			{KEY_NSS_ATTRIBUTES,
			 _attributes != null ? ((ValuesCodable)_attributes).getValues() : null},
                        {KEY_NSS_ELEMENTS,
			 _elements != null ? ((ValuesCodable)_elements).getValues() : null},
			{KEY_NSS_TYPES,
			 _types != null ? ((ValuesCodable)_types).getValues() : null},
		      {KEY_NSS_URI_REFERENCE_PREFIX_PAIRS, _uriReferencePrefixPairs}
        };

        // The schema entries are laid over the base node's Values through copyFrom.
        return(super.getValues().copyFrom(new Values(o)));
    }

    /**
     * Sets itself from a set of values.
     */
    public void setValues(Values values) {
       	// Every current definition is marked destroyed first, because the tables are then reloaded
       	// in place or replaced.
       	markDestroyed();
	super.setValues(values);
		_name = values.getString(KEY_NSS_NAME);
        _targetNS = values.getString(KEY_NSS_TARGETNS);
		Values in = values.getValues(KEY_NSS_ATTRIBUTES);
        if (in != null) {
			// An existing table object is reloaded in place rather than replaced; otherwise a new
			// SymbolSpace owned by this schema is built. When the key is absent the field keeps
			// its current table.
			if (_attributes != null)
				((ValuesCodable)_attributes).setValues(in);
			else
				_attributes = new SymbolSpace(this, in);
        }

		in = values.getValues(KEY_NSS_ELEMENTS);
		if (in != null) {
                        if (_elements != null)
                                ((ValuesCodable)_elements).setValues(in);
                        else
                                _elements = new SymbolSpace(this, in);
                }

		in = values.getValues(KEY_NSS_TYPES);
		if (in != null) {
			if (_types != null)
				((ValuesCodable)_types).setValues(in);
			else
				_types = new SymbolSpace(this, in);
                }
		
		// Unlike the tables, the pair set is overwritten even when the key is absent, leaving the
		// field null.
		_uriReferencePrefixPairs = (IData)values.get(KEY_NSS_URI_REFERENCE_PREFIX_PAIRS);
    }

    public IData getAsData()
    {
	IData val = super.getAsData();
	IDataCursor ic = val.getCursor();

	// Each insertAfter places the next pair after the one just written. The name is always
	// written, while a null target namespace, table or pair set is left out rather than stored as
	// null.
	ic.insertAfter(KEY_NSS_CONTENTTYPE, Integer.toString(3));
	ic.insertAfter(KEY_NSS_NAME, _name);
	if (_targetNS != null)
        	ic.insertAfter(KEY_NSS_TARGETNS, _targetNS);
	if (_attributes != null)
		ic.insertAfter(KEY_NSS_ATTRIBUTES, ((IDataPortable)_attributes).getAsData());
	if (_elements != null)
		ic.insertAfter(KEY_NSS_ELEMENTS, ((IDataPortable)_elements).getAsData());
	if (_types != null)
		ic.insertAfter(KEY_NSS_TYPES, ((IDataPortable)_types).getAsData());
	if (_uriReferencePrefixPairs != null)
		ic.insertAfter(KEY_NSS_URI_REFERENCE_PREFIX_PAIRS, _uriReferencePrefixPairs);

	// The cursor is released once all pairs are inserted.
	ic.destroy();
	return (val);

    }

    public void setFromData(IData values) {
	IData in;
	// Follows the same order as setValues: flag old definitions destroyed, load the base node,
	// then reload or create each table that the data supplies.
	markDestroyed();
	super.setFromData(values);
        IDataCursor ic = values.getCursor();
        _name = IDataUtil.getString(ic, KEY_NSS_NAME);
        _targetNS = IDataUtil.getString(ic, KEY_NSS_TARGETNS);
        in = (IData)IDataUtil.get(ic, KEY_NSS_ATTRIBUTES);
        if (in != null) {
                        if (_attributes != null)
                                ((IDataPortable)_attributes).setFromData(in);
                        else
                                _attributes = new SymbolSpace(this, in);
         }

         in = (IData)IDataUtil.get(ic, KEY_NSS_ELEMENTS);
	 if (in != null) {
                        if (_elements != null)
                                ((IDataPortable)_elements).setFromData(in);
                        else
                                _elements = new SymbolSpace(this, in);
          }

          in = (IData)IDataUtil.get(ic, KEY_NSS_TYPES);
          if (in != null) {
                        if (_types != null)
                                ((IDataPortable)_types).setFromData(in);
                        else
                                _types = new SymbolSpace(this, in);
	  }
	  // The pair set is read even when absent, so missing data clears the field.
	  _uriReferencePrefixPairs = (IData)IDataUtil.get(ic, KEY_NSS_URI_REFERENCE_PREFIX_PAIRS);

	  ic.destroy();
    }

    /**
     * Is destroyed?
     */
    public boolean isDestroyed() {
      return _isDestroyed;
    }

    public void setDestroyed()
    {
	// Flags only this schema object; its definitions are flagged separately through markDestroyed.
	_isDestroyed = true;
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer("Schema dump \n\n");

      sb.append (new StringBuffer().append ("NSName =").append(getNSName().toString()).append('\n').toString());
      sb.append (new StringBuffer().append ("name =").append(_name).append('\n').toString());
      sb.append ("contentType = SCHEMA\n");
      sb.append (new StringBuffer().append ("targetNS = ").append(_targetNS).append('\n').toString());
      // Each table is printed through its own toString.
      sb.append(new StringBuffer().append ("attributes = ").append(_attributes).append('\n').toString());
      sb.append(new StringBuffer().append ("elements = ").append(_elements).append('\n').toString());
      sb.append(new StringBuffer().append ("types = ").append(_types).append("\n").toString());
      return sb.toString();
    }

    /**
     * Always returns false.
     */
    public boolean validate(String data, Object context) {
      // Rejects every string without inspecting it.
      return false;
    }

    public Values getView()
    {
	// Uses the same keys as getValues, but renders each table through its Showable view flattened
	// by CodableHashtable.retrieveValuesArray, and leaves out the URI-reference pairs.
	Object[][] o = {{KEY_NSS_CONTENTTYPE, VALUE_NSS_CONTENTTYPE},
			{KEY_NSS_NAME, _name},
			{KEY_NSS_TARGETNS, _targetNS},
			{KEY_NSS_ATTRIBUTES,
			 _attributes != null ? CodableHashtable.retrieveValuesArray(((Showable)_attributes).getView()) : null},
			{KEY_NSS_ELEMENTS,
			 _elements != null ? CodableHashtable.retrieveValuesArray(((Showable)_elements).getView()) : null},
			{KEY_NSS_TYPES,
			 _types != null ? CodableHashtable.retrieveValuesArray(((Showable)_types).getView()) : null}
        };

        return(super.getValues().copyFrom(new Values(o)));
    }

    public void setRegistration() {
      _registered = true;
    }

    public void clearRegistration() {
      _registered = false;
    }

    public boolean register() {
        return SchemaRegistry.register(this);
    }

    public boolean unregister() {
        // Every definition is marked destroyed before the schema leaves the registry, although the
        // tables still hold them afterwards.
        markDestroyed();
    	return (SchemaRegistry.unregister(this));
    }

    public Object deepClone() {
    	// Round-trips the Values through IDataBinCoder bytes so the clone gets freshly decoded
    	// objects. If encoding or decoding throws IOException, the original Values go to create
    	// unchanged.
    	Values values = getValues();
        IDataBinCoder coder = new IDataBinCoder();
        ByteOutputBuffer os = new ByteOutputBuffer();
        try {
            coder.encode(os, values);
            byte[] encData = os.toByteArray();
            values = (Values) coder.decodeFromBytes(encData);
        } catch(IOException e) {
            // keeps the original values on failure
        }
        // The clone is built through the Values factory, so it starts neither registered nor
        // transient.
        return NSSchema.create(getNamespace(), values);
    }

    private void setTransient() {
    	_transient = true;
    }

    public boolean isTransient() {
    	return(_transient);
    }

	public void setURIReferencePrefixPairs(IData idata) {
		_uriReferencePrefixPairs = idata;
	}

	public IData getURIReferencePrefixPairs() {
		return _uriReferencePrefixPairs;
	}

	public String[] getNamesOfElements(){
		// The array is sized from the table first and filled in Hashtable enumeration order, which
		// is not sorted.
		String names[] = new String[_elements.size()];
		int i=0;
		for(Enumeration keys = _elements.keys(); keys.hasMoreElements();) {
			names[i++] =(String)keys.nextElement();
		}
		return names;
	}
	
	public QName [] getQNamesOfElements(){
	QName names[] = new QName[_elements.size()];
	int i=0;
	for(Enumeration keys = _elements.keys(); keys.hasMoreElements();) {
		// Each local name is paired with the current target namespace, which may be null.
		names[i++] =QName.create(getTargetNamespace(),(String)keys.nextElement());
	}
	return names;
}
	
	public QName [] getQNamesOfTypes(){
		QName names[] = new QName[_types.size()];
		int i=0;
		for(Enumeration keys = _types.keys(); keys.hasMoreElements();) {
			names[i++] =QName.create(getTargetNamespace(),(String)keys.nextElement());
		}
     	return names;
	}
	
	public String[] getNamesOfSimpleTypes(){
		
		return null;
		
	}

	public boolean isEmpty(){
		// Empty means no elements, no types and no attributes, and all three tables must exist for
		// this check.
		return _elements.size() <= 0 &&
			   _types.size() <= 0 &&
			   _attributes.size() <= 0;
	}

    private void markDestroyed(Destroyable dest) {
        dest.setDestroyed();
    }

    private void markDestroyed()
    {
	// Walks each non-null table and flags every stored value, so each value must implement
	// Destroyable.
	if (_elements != null)
		markDestroyed(_elements.elements());
	if (_attributes != null)
		markDestroyed(_attributes.elements());
	if (_types != null)
		markDestroyed(_types.elements());
    }

    private void markDestroyed(Enumeration enumeration)
    {
	while (enumeration.hasMoreElements())
		markDestroyed((Destroyable)enumeration.nextElement());
    }

private static WmElement[] HashtableToWmElementArray(Hashtable ht) {
	if (ht == null) {
		return(null);
	}
	// The length comes from size before enumerating, so the table must not change during the copy.
	WmElement[] oa = new WmElement[ht.size()];
	int i = 0;
			for (Enumeration e = ht.elements();e.hasMoreElements();) {
				oa[i] = (WmElement)e.nextElement();
				++i;
			}
	return oa;
}

private static WmAttribute[] HashtableToWmAttributeArray(Hashtable ht) {
	if (ht == null) {
		return(null);
	}
	// Same copy as for elements, with each value cast to WmAttribute.
	WmAttribute[] oa = new WmAttribute[ht.size()];
	int i = 0;
			for (Enumeration e = ht.elements();e.hasMoreElements();) {
				oa[i] = (WmAttribute)e.nextElement();
				++i;
			}
	return oa;
}

private static TypeDef[] HashtableToTypeDefArray(Hashtable ht) {
	if (ht == null) {
		return(null);
	}
	// Same copy as for elements, with each value cast to TypeDef so that simple and complex types
	// share one array.
	TypeDef[] oa = new TypeDef[ht.size()];
	int i = 0;
			for (Enumeration e = ht.elements();	e.hasMoreElements();) {
				oa[i] = (TypeDef)e.nextElement();
				++i;
			}
	return oa;
}

}
