/*
 * Models a schema complex type: an ordered list of attribute declarations, an ordered list of
 * element declarations, an optional content model, optional simple content and a set of super-type
 * QNames used for derivation checks. The type round-trips through Values or IData maps keyed by
 * the KEY_CT_ constants; setFromData and setValues rebuild the child declarations through
 * WmElement.create and WmAttribute.create, and the static create factory picks WmComplexType,
 * WmComplexTypeRef or PolyComplexType from the "internalType" string. validate checks an XML
 * element node against the declarations and writes its errors into a NodeWorkspace whose
 * childNames and tNodes the caller fills first. createRecord turns the type into an NSRecord, and
 * createProfile records its shape in a Profiler.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.TextNode;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Default implementation of <code>ComplexType</code>. 
 *
 */
public class WmComplexType  implements ComplexType, Entry, Destroyable, IDataPortable, Sortable, Showable, W3CKeys {
	
    private static final boolean debug = false;
    
	/**
	 * Local name. It may be null: getQName then returns null and addTo skips registration.
	 */
	String _ncName;

	/**
	 * Attribute declarations in declaration order. validate's flag array is indexed in parallel
	 * with this vector, and rearrageAttributes reorders it. It is null after the protected
	 * constructor.
	 */
	Vector _attributes;

	/**
	 * Element declarations. createRecord finds them by the QName symbols of the flattened model.
	 * It is null after the protected constructor.
	 */
	Vector _elements;

	/**
	 * Content model. setModel makes this type its owner, and setFromData/setValues replace it on
	 * every call.
	 */
	Model _model;
	
	/**
	 * Simple content. validate and createProfile look at _hasSimpleType, not at this field.
	 */
	SimpleType _simpleType;
	
	boolean _isAbstract;
	
	/**
	 * One of the CT_ codes. It is serialized as its name through _internalTypeEnum, and create
	 * uses that name to choose the class to build.
	 */
	int _internalType;

	/**
	 * Schema whose target namespace qualifies getQName. addAttribute, addElement, setSimpleType
	 * and setOwner push it down to child declarations.
	 */
	Schema _owner;
	
	Schema[] _schemas;
	
	/**
	 * <p>Stores a set of QNames representing super types of this type.
	 */
	HashSet _typeHeirarchy;
	
	/**
	 * True, if this complex type contains all the properties of its
	 * base complex type.
	 */
	boolean _isExpanded;
	
	/** 
	 * True when a simple type has been set on this complex type.
	 */
	boolean _hasSimpleType;
	
	static final boolean DEBUG = false;
	
	public static final int CT_INSTANCE = 1;

	public static final int CT_REFERENCE = 2;

	public static final int CT_POLYMORPHIC = 3;
	
	
	/**
	 * Fallback code for an internalType string that is missing or not registered; create returns
	 * null for it.
	 */
	public static final int CT_UNKNOWN = 10;
	
	/**
	 * Maps the internalType names to CT_ codes in both directions. It is filled by the static
	 * block below.
	 */
	static final IntEnum _internalTypeEnum = new IntEnum(0);
	
	public static final String KEY_CT_ELEMENTS = "elements";

	public static final String KEY_CT_ATTRIBUTES = "attributes";

	public static final String KEY_CT_CONTENTMODEL = "contentModel";
	
	public static final String KEY_CT_CONTENTTYPE = "contentType";	
	
	public static final String KEY_CT_INTERNALTYPE = "internalType";	

	public static final String KEY_CT_SIMPLETYPE = "simpleType";
	
	public static final String KEY_CT_PARENT_ANCESTOR_HEIRARCHY = "parent-ancestors";
	
	public static final String KEY_CT_IS_EXPANDED = "isExpanded";

   /**
	* Boolean flag that specifies whether or not this element has been destroyed.
	*/
   boolean _isDestroyed = false;

	
	/**
	 * Written under "contentType" only by getView; getValues and getAsData write the numeric
	 * COMPLEX_TYPE there instead.
	 */
	static final String VALUE_CT_CONTENTTYPE = "complex";


	static {
		// Names looked up here that are not registered give the caller's fallback: CT_UNKNOWN when
		// reading, "unknown" when writing.
		_internalTypeEnum.addInt("instance", CT_INSTANCE);
		_internalTypeEnum.addInt("reference", CT_REFERENCE);
		_internalTypeEnum.addInt("polymorphic", CT_POLYMORPHIC);
		_internalTypeEnum.addInt("unknown", CT_UNKNOWN);
	}  
	
	public WmComplexType(Schema owner, IData values) {
		// this() creates the empty vectors first, so setFromData has lists to clear and refill.
		// _owner is set before setFromData because createElements passes it to the declaration
		// factories and addElement stamps it on each child.
		this();
		_owner = owner;
		setFromData(values);
	}
	
	public WmComplexType(String ncName) {
		// Starts with empty declaration lists and the CT_INSTANCE code.
		_ncName = ncName;
		_attributes = new Vector();
		_elements = new Vector();
		_internalType = CT_INSTANCE;
	}
	
	public WmComplexType() {
		_attributes = new Vector();
		_elements = new Vector();
		_internalType = CT_INSTANCE;
	}	

	/**
	 * NonPublic contructor.
	 * This is left to the sub-classes to store custom fields.
	 * 
	 * @param ncName 
	 * @param internalType 
	 */	
	protected WmComplexType(String ncName, int internalType) {
		// Subclasses start with null declaration lists. Methods that call size() or elements() on
		// them directly (validate, createProfile, rearrageAttributes, elements, attributes) need
		// the subclass to set the lists or override those methods.
		_ncName = ncName;
		_internalType = internalType;
		_attributes = null;
		_elements = null;
	}

	

//	+----------------------------------------------------
//	| Getter Methods
//	+----------------------------------------------------

	/** 
	 * @see com.wm.lang.schema.ContentType#getType()
	 */
	public int getType() {
		return COMPLEX_TYPE;
	}
	
	 
	/**
	 * Gets the ncName as a <code>String</code>
	 */
	public String getName() {
		return _ncName;
	} 
	

	/** 
	 * @see com.wm.lang.schema.ComplexType#getAttribute(com.wm.util.QName)
	 */
	public WmAttribute getAttribute(QName name) {
		// A null name returns null without searching.
		if(name != null) {
			// lookup calls equals on each stored declaration with the QName as the argument, so a
			// match is whatever that declaration's equals accepts. The first match wins.
			int index = lookup(_attributes, name);
			if(index > -1) {
				return (WmAttribute) _attributes.elementAt(index);
			}
		} 
		return null;
	}

	/** 
	 * @see com.wm.lang.schema.ComplexType#getElement(com.wm.util.QName)
	 */
	public WmElement getElement(QName name) {
		if(name != null) {
			int index = lookup(_elements, name);
			if(index > -1) {
				return (WmElement) _elements.elementAt(index);
			}
		} 
		return null;
	}

	/** 
	 * @see com.wm.lang.schema.Schema.Structure#getOwner()
	 */
	public Schema getOwner() {
		return _owner;
	}
	

	/**
	 * @see Schema.Structure#getSchemas()
	 */
	public Schema[] getSchemas() {
		return _schemas;
	}

	/**
	 * @param container 
	 * @param key 
	 */
	private final static int lookup(Vector container, QName key) { 
		// Linear scan. It returns -1 for a null container or when nothing matches, otherwise the
		// first matching index.
		int index = -1;		
		if(container == null) return index;
		final int size = container.size();
		for(int i = 0; i < size; i++) {
		  if(container.elementAt(i).equals(key)) {
			index = i;
			break; 
		  }
		}
		return index;	
	}
	
	/**
	 * Finds the index of the attribute declaration matching the key.
	 */
	private int lookupAttributes(QName key) { 
		int index = -1;		
		if(_attributes == null) return index;
		final int size = _attributes.size();
		for(int i = 0; i < size; i++) {
		  final WmAttribute attr = (WmAttribute) _attributes.elementAt(i);	
		  // Uses the two-argument equals(key, true), unlike lookup. validate matches instance
		  // attributes through this path, while getAttribute and removeAttribute use lookup.
		  if(attr.equals(key, true)) {
			index = i;
			break; 
		  }
		}
		return index;	
	}	
	
	/**
	 * @return The model if any or <code>null</code>.
	 */
	public Model getContentModel() {
		return _model;
	}
	
	/**
	 * @see com.wm.lang.schema.Model#getType()
	 */
	public int getContentModelType() {
		// MODEL_UNKNOWN stands for "no model set"; it is never read from a model.
		if(_model != null) {
			return _model.getType();
		} else {
			return Model.MODEL_UNKNOWN;
		}
	}
	
	

	/**
	 * 
	 * @see com.wm.lang.schema.ComplexType#elements()
	 */
	public Enumeration elements() {
		return _elements.elements();
	} 


	/**
	 * 
	 * @see com.wm.lang.schema.ComplexType#attributes()
	 */
	public Enumeration attributes() {
		return _attributes.elements();
	}
	

	
	
	/**
	 * @return The SimpleType or NULL if not defined.
	 */
	public SimpleType getSimpleType() {
		return _simpleType; //NOTE: we dont check if Model is set..thats developer's resp
	}
	
	/**
	 * @return boolean True if abstract else false. The default is false.
	 * @see com.wm.lang.schema.TypeDef#isAbstract()
	 */
	public boolean isAbstract() {		
		return _isAbstract;
	}
	
	/**
	 * @see com.wm.lang.schema.NodeIdentity#getTypeHeirarchy()
	 */
	public HashSet getTypeHeirarchy() {
		return _typeHeirarchy;
	}


//	+----------------------------------------------------
//	| Setter Methods
//	+----------------------------------------------------	

	/** 
	 * 
	 * @see com.wm.lang.schema.ComplexType#setName(java.lang.String)
	 */
	public void setName(String ncName) {
		_ncName = ncName;	 
	}

	/** 
	 * 
	 * @see com.wm.lang.schema.ComplexType#addAttribute(com.wm.lang.schema.wm.WmAttribute)
	 */
	public void addAttribute(WmAttribute attr) {
		if(attr != null) {
		  // The declaration takes this type's current owner before it is stored. Null is ignored,
		  // and nothing checks for an existing declaration with the same name, so a duplicate is
		  // appended.
		  attr.setOwner(_owner);	
		  _attributes.addElement(attr);
		}   
	}

	/** 
	 * 
	 * @see com.wm.lang.schema.ComplexType#removeAttribute(com.wm.util.QName)
	 */
	public WmAttribute removeAttribute(QName name) {
		WmAttribute attr = null;

		if(name != null) {
			int index = lookup(_attributes, name);
			if(index > -1) {
				attr = (WmAttribute) _attributes.elementAt(index);				
				_attributes.removeElement(attr);
			}
		}         
		// A removed declaration is detached and marked destroyed before it is returned, so callers
		// get a destroyed object back.
		if(attr != null) {
			attr.setOwner(null);
			attr.setDestroyed();
		}
		
		return attr;
	}

	/** 
	 * 
	 * @see com.wm.lang.schema.ComplexType#addElement(com.wm.lang.schema.wm.WmElement)
	 */
	public void addElement(WmElement element) {
		if(element != null) {
		  element.setOwner(_owner);	
		  _elements.addElement(element);
		}
	}

	/** 
	 * @see com.wm.lang.schema.ComplexType#removeElement(com.wm.util.QName)
	 */
	public WmElement removeElement(QName name) {
		return null;
	}

	public void removeAllElements() {
		// Each element is detached and marked destroyed before the vector is cleared, mirroring
		// removeAttribute.
		final int size = _elements.size();
		for (int i = 0; i < size; i++) {
			final WmElement element = (WmElement) _elements.elementAt(i);
			element.setOwner(null);
			element.setDestroyed();
		}
		_elements.removeAllElements();
	}

	/** 
	 * @see com.wm.lang.schema.store.Schema.Structure#addTag(com.wm.lang.schema.store.Schema.WmTag)
	 */
	public void addTag(WmTag tag) {
		if(tag != null) {
            // Tags whose type is neither element nor attribute are silently ignored.
            if(tag.getTagType() == WmTag.TAGTYPE_ELEMENT) { 
              addElement((WmElement) tag);	
            } else if(tag.getTagType() == WmTag.TAGTYPE_ATTRIBUTE) {
              addAttribute((WmAttribute) tag);
            }
		}
	}
	
	/**
	 * @see com.wm.lang.schema.ComplexType#setModel(com.wm.lang.schema.Model)
	 */
	public void setModel(Model model) {
		// Requires a non-null model, because the next line dereferences it. To clear the model,
		// call setFromData or setValues without a contentModel entry.
		_model = model;
		_model.setOwner(this);
	}
	/**
	 * @see com.wm.lang.schema.ComplexType#setSimpleType(com.wm.lang.schema.SimpleType)
	 */
	public void setSimpleType(SimpleType simpleType) {
		if(simpleType != null) {
			simpleType.setOwner(_owner);
		}
		_simpleType = simpleType;
		// _hasSimpleType tracks whether the field is null, so validate and createProfile can test
		// a boolean.
		_hasSimpleType = _simpleType != null; 
	}

	public int getInternalType() {		
		return _internalType;
	}

	public void setInternalType(int itype) {
		_internalType = itype;		
	}
	
	/** 
	 * @see com.wm.lang.schema.Schema.Structure#setOwner(com.wm.lang.schema.Schema)
	 */
	public void setOwner(Schema owner) {
		// The owner is pushed to the simple type and to every element and attribute declaration.
		// The content model is not updated here.
		_owner = owner;
		if(_simpleType != null) {
			_simpleType.setOwner(_owner);
		}
		if(_elements != null) {
			Enumeration enumeration = _elements.elements();
			while(enumeration.hasMoreElements()) {
				WmTag tag = (WmTag) enumeration.nextElement();
				tag.setOwner(_owner);
			}
		}
		if(_attributes != null) {
			Enumeration enumeration = _attributes.elements();
			while(enumeration.hasMoreElements()) {
				WmTag tag = (WmTag) enumeration.nextElement();
				tag.setOwner(_owner);
			}			
		}
	}
	
	/**
	 * @see com.wm.lang.schema.Schema.Structure#setSchemas(Schema[])
	 */
	public void setSchemas(Schema[] schemas) {
		_schemas = schemas;
	}
	
	/**
	 * @see com.wm.lang.schema.TypeDef#setAbstract(boolean)
	 */
	public void setAbstract(boolean isAbstract) {
		_isAbstract = isAbstract;
	}
	
	/**
	 * @see com.wm.lang.schema.NodeIdentity#setTypeHeirarchy(HashSet)
	 */
	public void setTypeHeirarchy(HashSet typeHeirarchy) {
		_typeHeirarchy = typeHeirarchy;
	}
	
//	+----------------------------------------------------
//	| Serialization Methods
//	+----------------------------------------------------
	
	/**
	 * Returns a Values class filled by this WmComplexType.
	 */
	public Values getValues() {
		// The vectors, model and simple type are placed in the map as objects, not copies.
		// "abstract" and "isExpanded" are written only when true and are null otherwise. Example:
		// _internalType 2 is written as "reference", and a code not in the enum is written as
		// "unknown".
		Object entries[][] = {
								{ KEY_CT_CONTENTTYPE,	Integer.toString(COMPLEX_TYPE)                          }, 
								{ KEY_CT_INTERNALTYPE,  _internalTypeEnum.getString(_internalType, "unknown")   }, 
								{ "name",           	_ncName                                                 }, 
								{ KEY_CT_ELEMENTS,	    _elements								 } , 
								{ KEY_CT_ATTRIBUTES,    _attributes								 },
								{ KEY_CT_CONTENTMODEL,  _model		    									 },
								{ KEY_CT_SIMPLETYPE,    _simpleType				                             },
								{ "abstract",			_isAbstract ? "true" : null 					 },	
								{ KEY_CT_PARENT_ANCESTOR_HEIRARCHY, toArray(_typeHeirarchy)				 },
								{ KEY_CT_IS_EXPANDED, _isExpanded  ? "true" : null 	}
							}; 
		return new Values(entries); 
	}
	
	/**
	 * Serializes this complex type as an IData.
	 *
	 * @return the IData representation of this complex type
	 */
	public IData getAsData() {    
		// Same layout as getValues. deepClone and create depend on this layout being readable by
		// setFromData.
		Object entries[][] = {
								{ KEY_CT_CONTENTTYPE,	Integer.toString(COMPLEX_TYPE)                          }, 
								{ KEY_CT_INTERNALTYPE,  _internalTypeEnum.getString(_internalType, "unknown")   }, 
								{ "name",           	_ncName                                                 }, 
								{ KEY_CT_ELEMENTS,	    _elements								 } , 
								{ KEY_CT_ATTRIBUTES,    _attributes								 },
								{ KEY_CT_CONTENTMODEL,  _model		    									 },
								{ KEY_CT_SIMPLETYPE,    _simpleType				                             },
								{ "abstract",			_isAbstract ? "true" : null 					 },
								{ KEY_CT_PARENT_ANCESTOR_HEIRARCHY, toArray(_typeHeirarchy)				 },
								{ KEY_CT_IS_EXPANDED, _isExpanded  ? "true" : null 	}
							}; 
		return IDataFactory.create(entries); 
	}
	
	/**
	 * Each set member must be ValuesCodable. The array is sized to set.size() and filled in
	 * iteration order. A null set gives null, not an empty array.
	 */
	private static final Values[] toArray(HashSet set) {
		if(set == null) return null;
		Values[] valArray = new Values[set.size()]; 
		Iterator it = set.iterator();
		for(int i = 0; it.hasNext(); i++) {
			ValuesCodable valuesCodable = (ValuesCodable) it.next();
			valArray[i] = valuesCodable.getValues();
		}
		return valArray;
	}
	
	/** 
	 * @see com.wm.util.coder.ValuesCodable#setValues(com.wm.util.Values)
	 */
	public void setValues(Values values) {
		// A missing or unregistered internalType string yields CT_UNKNOWN.
		_ncName = values.getString("name");
		
		_internalType = _internalTypeEnum.getInt(values.getString(KEY_CT_INTERNALTYPE), CT_UNKNOWN);
		
		Object in = null;
		in = values.get(KEY_CT_ELEMENTS);
		// The element list is replaced only when the entry is a Vector; any other value leaves the
		// current elements in place. Old entries are dropped without being detached or destroyed.
		if((in != null) && (in instanceof Vector)) {
			if (_elements != null) {
				_elements.removeAllElements();
			} else {
				_elements = new Vector();
			}
			createElements((Vector) in);
		}						
		in = values.get(KEY_CT_ATTRIBUTES);
		if((in != null) && (in instanceof Vector)) {
			if (_attributes != null) {
				_attributes.removeAllElements();
			} else {
				_attributes = new Vector();
			}
			createAttributes((Vector) in);
		} 		
		Values inVal = null;
		// The model is always reassigned and becomes null when the key is absent.
		inVal = values.getValues(KEY_CT_CONTENTMODEL);
		if(inVal != null) {
			_model = Model.create(inVal, this);
		} else {
			_model = null; 
		}
		inVal = values.getValues(KEY_CT_SIMPLETYPE);
		if(inVal != null) {
			try {
				// If DatatypeFactory rejects the data with NSException, the simple type is dropped
				// silently, leaving the type with no simple content.
				setSimpleType(DatatypeFactory.create(inVal));
			} catch(NSException ns) {
				setSimpleType(null);
			}
		} else {
			setSimpleType(null);
		}
		
		_isAbstract = values.getBoolean("abstract");
		
		// Hierarchy names are added to any existing set without clearing it first. A missing key
		// resets the set to null.
		Object[] inArray = (Object[])values.get(KEY_CT_PARENT_ANCESTOR_HEIRARCHY);
		if(inArray != null) {
			if(_typeHeirarchy == null)
				_typeHeirarchy = new HashSet();
			for(int i = 0; i < inArray.length; i++) {
				_typeHeirarchy.add(QName.create((Values)inArray[i]));
			}
		} else {
			_typeHeirarchy = null;
		}
		
		_isExpanded = values.getBoolean(KEY_CT_IS_EXPANDED);
	}
		
	/** 
	 * @see com.wm.lang.schema.ComplexType#setFromData(com.wm.data.IData)
	 */
	public void setFromData(IData values) {
    	// Mirrors setValues for IData input, and the same replace-or-keep rules apply to each key.
    	IDataCursor ic = values.getCursor();
    	
    	_ncName = IDataUtil.getString(ic, "name");
    	_internalType = _internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_CT_INTERNALTYPE), CT_UNKNOWN);
    	
    	Object in = null;
    	in = IDataUtil.get(ic, KEY_CT_ELEMENTS);
    	if((in != null) && (in instanceof Vector)) {
    		if (_elements != null) {
    			_elements.removeAllElements();
    		} else {
    			_elements = new Vector();
    		}
    		createElements((Vector) in);
    	}						
    	in = IDataUtil.get(ic, KEY_CT_ATTRIBUTES);
    	if((in != null) && (in instanceof Vector)) {
    		if (_attributes != null) {
    			_attributes.removeAllElements();
    		} else {
    			_attributes = new Vector();
    		}
    		createAttributes((Vector) in);
    	} 		
    	IData inVal = null;
    	inVal = (IData) IDataUtil.get(ic, KEY_CT_CONTENTMODEL);
    	if(inVal != null) {
    		_model = Model.create(inVal, this);
    	} else {
    		_model = null; 
    	}
    	inVal = (IData) IDataUtil.get(ic, KEY_CT_SIMPLETYPE);
    	if(inVal != null) {
			try {
				setSimpleType(DatatypeFactory.create(inVal));
			} catch(NSException ns) {
				setSimpleType(null);
			}
    	} else {
    		setSimpleType(null);
    	}
    	// "abstract" is read only when the key exists; otherwise it is reset to false.
    	if(ic.first("abstract")) {
    		_isAbstract = IDataUtil.getBoolean(ic);	
    	} else {
    		_isAbstract = false;
    	}
    	Object[] inArray = (Object[])IDataUtil.get(ic, KEY_CT_PARENT_ANCESTOR_HEIRARCHY);
    	if(inArray != null) {
    		if(_typeHeirarchy == null)
    			_typeHeirarchy = new HashSet();
    		for(int i = 0; i < inArray.length; i++) {
    			_typeHeirarchy.add(QName.create((IData)inArray[i]));
    		}
    	} else {
    		_typeHeirarchy = null;
    	}
    	String isExpanded =  IDataUtil.getString(ic, KEY_CT_IS_EXPANDED);
    	// Only the string "true", in any case, sets the flag; null or any other text clears it.
    	_isExpanded = isExpanded != null && isExpanded.equalsIgnoreCase("true");
    	
    	// The cursor is released only after every key has been read.
    	ic.destroy();
    }

	

	/**
	 * @param vec 
	 */	
	private void createElements(Vector vec) {
        // Each item is either IData or a WmTag. A WmTag is converted with getAsData and rebuilt
        // through WmElement.create, so the stored declaration is a new object owned by _owner, not
        // the passed one.
        final int size = vec.size();
        for(int i = 0; i < size; i++) {
          final Object vecItem = vec.elementAt(i);
		  if(vecItem instanceof IData) {
		    addElement(WmElement.create(_owner, (IData) vecItem));	
		  } else {
            final IData val = ((WmTag) vecItem).getAsData();            
            addElement(WmElement.create(_owner, val));	
          }
        }		
	}
	
	/**
	 * @param vec 
	 */	
	private void createAttributes(Vector vec) {
        // Same rebuild rule as createElements, applied to attribute declarations.
        final int size = vec.size();
        for(int i = 0; i < size; i++) {
          final Object vecItem = vec.elementAt(i);
		  if(vecItem instanceof IData) {
		    addAttribute(WmAttribute.create(_owner, (IData) vecItem));	
		  } else {
            final IData val = ((WmTag) vecItem).getAsData();            
            addAttribute(WmAttribute.create(_owner, val));	
          }
        }	
	}
	
	/** 
	 * @see com.wm.util.coder.ValuesCodable#addTo(java.util.Hashtable)
	 */
	public void addTo(Hashtable h) {
		// Registers under the name only when it is non-empty; an existing entry with the same key
		// is replaced.
		if(_ncName != null && _ncName.length() > 0) {
		  h.put(getName(), this);
		}
	}


	/**
	 * @see ComplexType#isValidlyDerivedFrom(QName)
	 */
	public boolean isValidlyDerivedFrom(QName name) {
		// Without a hierarchy set no derivation holds. Otherwise this is a plain membership test,
		// so the type's own name counts only if it is in the set.
		if(_typeHeirarchy == null) {
			return false; }
		return _typeHeirarchy.contains(name);
	}


	
	
//	+----------------------------------------------------
//	| Validations Methods
//	+----------------------------------------------------

	/**
	 * @see com.wm.lang.schema.Schema.ComplexType#validate(Element, NodeWorkspace, String)
	 */
	public void validate(ElementNode node, NodeWorkspace workspace, String baseLocationPath) {		
		
		//local variables
		Attribute attribute;
		WmAttribute currentAttributeDecl;		
		QName name;
		Vector names = null;
		int index;
		
		// An abstract type fails at once with NV-015, and no attribute, model or content checks
		// run.
		if(isAbstract()) {
			workspace.addError(baseLocationPath, "", "NV-015",
				new LocalizedMessage(ValidationMessageBundle.class, 
					ValidationMessageBundle.MESSAGE_ABSTRACT_TYPE, null,
					getName())
			);
			return;
		}
		 
		
		
		// The content model check is skipped when the workspace asks to ignore nil values.
		if((!workspace.ignoreNilValue)) {
			
			// validate model(if has one)
			validateContentModel(node, workspace, baseLocationPath);
		}
		 
		// analyze Attributes if any exits in IS data
		// and validate against XML
		currentAttributeDecl = null;
		// flags[i] becomes true once declaration i has matched an instance attribute. The second
		// loop uses it to find declarations that are still unseen.
		boolean flags[] = new boolean[_attributes.size()];
		for(attribute = node.getFirstAttribute(); 
			attribute != null && !workspace.completed; 
			attribute = attribute.getNext()) {
			
			// Each instance attribute is keyed by its namespace URI and local name. The loop stops
			// early once workspace.completed is set.
			name = QName.create(attribute.getNamespaceUri(), attribute.getLocalName());
			if(workspace.verbose) {
				if(names == null) names = new Vector();
				names.addElement(name);
				System.out.println("WmComplexType.validate @@ Current AII is " + name);
			}
			// A matched declaration is marked as seen and validates the attribute value itself.
			if((index = lookupAttributes(name)) > -1) {
				currentAttributeDecl = (WmAttribute) _attributes.elementAt(index);
				flags[index] = true; // signalling that this attribute-decl is checked out
				currentAttributeDecl.validate(attribute, workspace, baseLocationPath);
			} else {
				// An unmatched attribute is an error (NV-006, path "@" plus its NCName) unless its
				// name is in Reserve.current(); reserved names pass silently.
				if(!Reserve.current().contains(name)) {
					workspace.addError(baseLocationPath, 
							"@" + name.getNCName(), 
								"NV-006", 
								new LocalizedMessage(ValidationMessageBundle.class, 
										ValidationMessageBundle.MESSAGE_OPRHAN_AII, null)
							);
				}
			}
		}
		//we also need to go through attributes in type-def and see if they are even checked out.
		//if they are not checked out, we need to look for a default or required declarations
		for(int i = 0; i < flags.length && !workspace.completed; i++) {
			// Unseen declarations that can be augmented add their default value to the node.
			// Otherwise a required one reports NV-007, and an optional one is ignored.
			if(flags[i] == false) { //not checked out yet
			  currentAttributeDecl = (WmAttribute) _attributes.elementAt(i);				
              if(currentAttributeDecl.isAugmentable() ) {
			    currentAttributeDecl.augment(node, workspace); //this will set up the AugmentedValue
			    if(workspace.verbose) {
					name = currentAttributeDecl.getQName();
					workspace.sb.append("\t[Contribution]AII  ").append(name).append('\n'); 
			    	if(names == null) names = new Vector();
					names.addElement(name);
			    }
			  } else if(currentAttributeDecl.isRequired()) {
				workspace.addError(baseLocationPath, 
					"@" + currentAttributeDecl.getName(),
						"NV-007", 
						new LocalizedMessage(ValidationMessageBundle.class, 
								ValidationMessageBundle.MESSAGE_MISSING_AII, null)
					);
			  }
			}
		}
		// Stops before content checks once the workspace has been marked completed.
		if(workspace.completed) {
			return; }
		
		//==============================================================================
		// if simpleType exists, then check content-grammar only if we are required to do
		// so, else skip this part and exit
		//==============================================================================
		if(_hasSimpleType && !workspace.ignoreNilValue && !workspace.ignoreContent && workspace.tNodes != null) {
			//CONTINUE: from this point on, we are NOT ignoring the simple-type
			//assemble text and rid it of WS
			TextNode[] tNodes = workspace.tNodes;
			// The text nodes are joined by Util.compose. When the result is empty, the simple type
			// is not called at all.
			String data = Util.compose(tNodes);						
            if(data.length() > 0) {
			  // The simple type's validate gets only the data and the workspace, so the error path
			  // travels in these workspace fields.
			  workspace.baseLocationPath = baseLocationPath; //this will be used to build error path
			  //there is no need to supply the relative path...it is empty
			  workspace.relativeLocationPath = "";
			  _simpleType.validate(data, workspace);
            }
			
			// simple content must not be accompanied by more than one child element
			if (workspace.childNames != null && workspace.childNames.length > 1) {
				// Simple content with more than one child element name reports NV-005 under this
				// type's name.
				workspace.addError(baseLocationPath, this.getName(), "NV-005", 
						new LocalizedMessage(ValidationMessageBundle.class, 
								ValidationMessageBundle.MESSAGE_EIIS_FOUND, null)
						);
			}
		}
		//the code that follows is for collecting any attribute names if we are told to do so.    
		if(workspace.verbose) {
		  // In verbose mode the names gathered from instance attributes and augmented defaults are
		  // exported; the value is null when none were gathered.
		  QName[] attrNames = null;
		  if(names != null) {
			attrNames = new QName[names.size()];
			names.copyInto(attrNames);
		  }
		  workspace.attrNames = attrNames;
		}
	}

		
	
	/**
	 * Encapsulated piece of code that is used by validate(...) to 
	 * validate model of this ComplexType.
	 * 
	 * @param node 
	 * @param workspace 
	 * @param baseLocationPath 
	 */	
	private void validateContentModel(ElementNode node, NodeWorkspace workspace, String baseLocationPath) {
		//do model validations
        if(_model != null && workspace.childNames != null) {  	
		  try {        
		    // A RuntimeException from the model is reported as NV-009 only when there are two or
		    // more child names. With zero or one child it is swallowed with no error.
		    _model.validate(workspace.childNames, workspace, baseLocationPath);        
		  } catch(RuntimeException rt) {
			  if(workspace.childNames.length > 1) {
			  	  workspace.addError(baseLocationPath, "", "NV-009", 
							new LocalizedMessage(ValidationMessageBundle.class, 
								ValidationMessageBundle.MESSAGE_AMBIGUOUS_CONTENT_MODEL, null)
						);
			  }
		  }
        }	
	}
	
	/** 
	 * @see com.wm.util.sort.Sortable#compare(com.wm.util.sort.Sortable, boolean, int)
	 */
	public int compare(Sortable compareTo, boolean reverse, int column) {
		// Case-insensitive comparison by name. reverse and column are ignored, and any non-TypeDef
		// compares as equal (0).
		if(compareTo instanceof TypeDef) {
			return getName().toLowerCase().compareTo(((TypeDef)compareTo).getName().toLowerCase());
		} else {
			return 0;
		}
	}

	/**
	 * @see com.wm.util.Destroyable#isDestroyed()
	 */
	public boolean isDestroyed() {
		return _isDestroyed;
	}

	/**
	 * @see com.wm.util.Destroyable#setDestroyed()
	 */
	public void setDestroyed() {
		_isDestroyed = true;
	}

	
//	+----------------------------------------------------
//	| Factory Methods
//	+----------------------------------------------------

	/**
	 * @param owner 
	 * @param values 
	 */
	public static WmComplexType create(Schema owner, IData values) {
    	IDataCursor ic = values.getCursor();
    	
    	// Only internalType is read here and the cursor is released; the chosen constructor then
    	// reads the full data again. Example: "polymorphic" maps to 3 and builds a
    	// PolyComplexType, while an unknown string returns null.
    	int internalType = _internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_CT_INTERNALTYPE), CT_UNKNOWN);
		ic.destroy();
		
		switch (internalType) {
			case CT_INSTANCE:
				return new WmComplexType(owner, values);
			case CT_REFERENCE:
				return new WmComplexTypeRef(owner, values);
			case CT_POLYMORPHIC:
				return new PolyComplexType(owner, values);
			default:
				return null;
		}
	}


	public static WmComplexType create(String ncName) {
		return new WmComplexType(ncName);
	}
	
	public static WmComplexType create(String ncName, String targetNS, String targetNCName) {
		// Builds a named reference type that points to the type targetNCName in namespace
		// targetNS.
		return new WmComplexTypeRef(ncName, QName.create(targetNS, targetNCName));
	}

	/**
	 * 
	 * @param targetName 
	 */
	public static WmComplexType create(QName targetName) {
		// Builds an unnamed reference, so its getQName returns null.
		return new WmComplexTypeRef(null, targetName);
	}
	
	
//	+----------------------------------------------------
//	| Object Overidden Methods
//	+----------------------------------------------------			

	/** 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(":");
		sb.append(" ncName = ").append(_ncName).append(';');
		sb.append(" contentType = COMPLEX;");
		sb.append(" internalType = ").append(_internalTypeEnum.getString(_internalType, "unknown")).append(';');
		sb.append(" simpleType = [").append(_simpleType).append("];");
		sb.append(" attributes = ").append(_attributes).append(';');
		sb.append(" model = [").append(_model).append("];");
		sb.append(" elements = ").append(_elements);
		return sb.toString();
	}

	

	//+----------------------------------------------------
	//| Partially implemented abstract methods
	//+----------------------------------------------------

	/*
	 * @see com.wm.lang.schema.TypeDef#validate(java.lang.String, java.lang.Object)
	 */
	public boolean validate(String data, Object context) {
		return false; //not implemented   
	}

	/* (non-Javadoc)
	 * @see com.wm.util.Showable#getView()
	 */
	public Values getView() {
		// Child views come from createView, which returns null for an empty list. The simple type
		// must implement Showable.
		Object entries[][] = {
								{ "contentType",	VALUE_CT_CONTENTTYPE                    			},
								{ "name",	        _ncName                                 			}, 
								{ KEY_CT_ELEMENTS,	_elements != null ? createView(_elements) : null	}, 
								{ KEY_CT_ATTRIBUTES,_attributes != null ? createView(_attributes) : null}, 
								{ KEY_CT_CONTENTMODEL,_model != null ? _model.getView() : null 		}, 
								{ KEY_CT_SIMPLETYPE,_simpleType != null ? ((Showable)_simpleType).getView() : null }
							};
		return new Values(entries);
	}

	/* (overridden) deepClone
	 * @see com.wm.util.Showable#deepClone()
	 */
	public Object deepClone() {
		// The clone is rebuilt from getAsData through create, so it shares the owner, and its
		// class follows the internalType code. Its element and attribute lists are rebuilt by
		// createElements and createAttributes.
		IData values = getAsData();
		WmComplexType clone = create(getOwner(), values); 
		
		return clone;
	}
	
	private static Values[] createView(Vector vec) {
		final int size = vec.size();
		// An empty vector gives null rather than an empty array.
		if(size < 1) return null;
		
		Values[] valuesArray = new Values[size];
		Enumeration enumeration = vec.elements();
		for(int i = 0; enumeration.hasMoreElements(); i++) {
			Showable showable = (Showable)enumeration.nextElement();
			valuesArray[i] = showable.getView();
		}
		return valuesArray;
	}

	
	/**
	 * Does a cursory scan of this type's simple type, model and attributes
	 * and records what it finds in a new profile.
	 * 
	 * @see com.wm.lang.schema.Schema.Structure#createProfile()
	 */
	public Profiler createProfile() {
		// The complex-type flag is always set. The other flags reflect the simple type, the model
		// kind, wildcards, attributes and child elements.
		Profiler profiler = Profiler.create();
		profiler.setHasComplexType();
		final int noOfAttributes = _attributes.size();
		
		if(_hasSimpleType) {
			profiler.setHasSimpleType();
		}
		if(_model != null) {
			profiler.setHasModel();
			final int modelType = _model.getType();
			switch(modelType) {
				case Model.MODEL_ANY:
					profiler.setAnyModelFlag();
					break;
				case Model.MODEL_EMPTY:
					profiler.setEmptyModelFlag();
					break;
				case Model.MODEL_MIXED:
					profiler.setMixedModelFlag();
					break;					
				default:
					profiler.setOtherModelFlag();
					break;
			}
			
			// A wildcard anywhere in the flattened model also sets the any flag, even when the
			// model type itself is not MODEL_ANY.
			Flat[] flatModel = _model.getFlattenedModel();
			if(flatModel != null) {
				for(int i = 0; i < flatModel.length; i++) {
					if(flatModel[i].isAny()) {
						profiler.setAnyModelFlag();
						break;
					}
				}				
			}			
		}
		
		// Only the first wildcard attribute matters, and it also sets hasModel when the type has
		// no model.
		if(! profiler.getAnyModelFlag()) { // a wildcard attribute also counts as an any model
			for(int i = 0; i < noOfAttributes; i++) {
				WmAttribute attr = (WmAttribute)_attributes.elementAt(i);
				if(attr.isWildCard()) {
					profiler.setHasModel();
					profiler.setAnyModelFlag();
					break;
				}
			}			
		}
			
		// A wildcard overrides emptiness. Example: a MODEL_EMPTY type with a wildcard attribute
		// gets the empty flag set in the switch and cleared here, leaving hasModel and the any
		// flag.
		if(profiler.getAnyModelFlag()) {
			profiler.unsetEmptyModelFlag();
		}

		if(_attributes.size() > 0) {
			profiler.setHasAttributes();
		}
		
		if(_elements.size() > 0) {
			profiler.setHasChildElements();
		}
		
		return profiler;
	}
	
	/**
	 * Indicates whether this ComplexType is a proxy or not.
	 *
	 * @return True if it's a proxy; false otherwise.
	 */
	public boolean isProxy() {
		return false;
	}
	/**
	 * Returns an indication as to the existence of an object that this object represents.
	 *
	 * @return True if the target exists; false otherwise.
	 */
	public boolean targetExists() {
		return true;
	}
	
	/**
	 * Moves all wildcard attributes to the end of the attribute list.
	 */
	public void rearrageAttributes() {
		// Stable partition. Example: [a, *1, b, *2] becomes [a, b, *1, *2], and the relative order
		// within each group is kept.
		final int size = _attributes.size();
		if(size > 0) {
			boolean[] wildcards = new boolean[size];
			Vector temp = new Vector();
			for(int i = 0; i < size; i++) {
				WmAttribute attr = (WmAttribute)_attributes.elementAt(i);
				wildcards[i] = attr.isWildCard();
				if(wildcards[i])
					temp.addElement(attr);
			}
			
			// Removes from the end so that earlier indexes in wildcards[] still point at the right
			// positions.
			for(int i = size-1; i > -1; i--) {
				if(wildcards[i]) {
					_attributes.removeElementAt(i);
				}
			}
			
			final int wildcardSize = temp.size();
			for(int i = 0; i < wildcardSize; i++) {
				_attributes.addElement(temp.elementAt(i));	
			}
		}
	}

	/**
	 * Returns the Qualified Name
	 * 
	 * @return the QName of this type, or null if it has no name
	 */
	public QName getQName() {
		if(getName() == null) { 
			return null;
		} else {
			// A named type must have an owner, because its target namespace qualifies the name.
			return QName.create(getOwner().getTargetNamespace(), getName());
		}
	}
	

	/**
	 * Collects Repeating QName elements 
	 *  
	 * @param repeatingQNames 
	 * @throws LocalizedException
	 */
	public void collectRepeatingQNames(HashSet repeatingQNames, Schema[] schemas) throws LocalizedException {
		for(Enumeration elements = elements(); elements.hasMoreElements();) {
			WmElement element = (WmElement)elements.nextElement();
			// Each element gets fresh sets for the first and last arguments, while repeatingQNames
			// collects results across all elements.
			element.collectRepeatingQNames(new HashSet(), repeatingQNames, schemas, new HashSet());
		}
	}
			
	/** (overridden) createRecord 
	 * @see com.wm.lang.schema.Schema.ComplexType#createRecord(Builder, Context)
	 * @see WmComplexTypeRef#setupElements(java.util.Vector, Builder, Context)
	 */
	public NSField createRecord(Builder builder, Context context) {
		// The context's schemas are stored before the build. The record starts closed, and only a
		// wildcard particle reopens it.
		setSchemas(context.getSchemas());
		Namespace ns = context.getNamespace();
		final String name = getName();
		final NSRecord nsr = new NSRecord(ns); 
		nsr.setName(name);   
        nsr.setClosed(true);

		// Fields are added in this order: attributes in vector order, then the optional "*body"
		// field, then element fields in flattened-model order.
		for(final Enumeration attributes = attributes(); attributes.hasMoreElements();) {
			final WmAttribute oneAttr = (WmAttribute) attributes.nextElement();
			nsr.addField(oneAttr.createRecord(builder, context));
		}

		final Model model = getContentModel();
		if(model != null && model.getType() == Model.MODEL_MIXED) {
			// mixed content gets an optional body field
			final NSField _nsf = new NSField(nsr.getNamespace(),
				"*body", 1, 0);
			_nsf.setOptional(true);
			nsr.addField(_nsf);
		}
		
		if(model != null) {
	  	  final Flat[] flatModel = model.getFlattenedModel();
		  if(flatModel != null) {
			for(int i = 0; i < flatModel.length; i++) {
				// A wildcard particle opens the record. Any other particle is resolved by its
				// symbol, and symbols with no local element declaration add no field.
				if(flatModel[i].isAny()) {
					nsr.setClosed(false);
				} else {
					final WmElement element = getElement(flatModel[i].getSymbol());
					if(element != null) {
						// The current particle is placed in the context before the element's type
						// is handled, including when the element builds its own record.
						context.setCurrentFlatModel(flatModel[i]);
						final ContentType ct = element.getType();
						if(ct.getType() == SIMPLE_TYPE) {
							// The field name is the decoded NCName when the context asks for
							// decoding. If the element's namespace resolves to a prefix, the name
							// becomes the prefix, a colon and the element's undecoded name.
							String fn = context.useNCNameDecoder() ? NCName.decode(element.getName()) : element.getName();
							final Name tns = element.getQName().getNamespaceName();
							if(tns != null) {
								final String prefix = context.resolveURIReferenceToPrefix(tns.toString());
								if(prefix != null) {
									context.addUsedPrefixURIPair(prefix, tns.toString());
									fn = prefix + ":" + element.getName();
								}
							}
							final NSField fld = new NSField(nsr.getNamespace(), 
								NSRecord.TYPE, fn, 1, 0);
							
							SimpleType st = null;
							try {
								// Any failure to clone the simple type is ignored, leaving the
								// field's content type null.
								st = SimpleTypeUtil.cloneSmartly(context.getNamespace(), (SimpleType)ct);
							} catch(Exception ex) {
								//ignore
							}
							// A repeatable particle becomes a one-dimensional array field.
							if(flatModel[i].isRepeatable()) {
								fld.setDimensions(1);
							}
							
							// The optional flag follows the particle's required flag, not the
							// element declaration.
							if(!flatModel[i].isRequired()) {
								fld.setOptional(true);
							} else {
								fld.setOptional(false);
							}
							
							fld.setNillable(element.isNullable());
							fld.setContentType(st);
							Util.setXmlNamespace(fld, tns);
							nsr.addField(fld);
						} else {
							// Elements with complex types build their own nested record.
							nsr.addField(element.createRecord(builder, context));
						}
					}
				}
			}		
		  }
		}
		return nsr;
	}

	/** 
	 * Sets the _isExpanded member variable of this datatype. 
	 */
	public void setExpanded(final boolean isExpanded) {
		// Only records the flag. No code in this class expands the type or checks the flag.
		_isExpanded = isExpanded;
	}
	
	/**
	 * Gets whether or not this datatype is expanded. 
	 */
	public boolean isExpanded() {
		return _isExpanded;
	}
}
