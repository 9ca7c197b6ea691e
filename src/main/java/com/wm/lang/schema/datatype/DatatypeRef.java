package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Locale;

/**
 * Represents a reference to a user-defined datatype.
 * Most calls are delegated to the referenced datatype once it can be resolved.
 */
public class DatatypeRef extends InterDatatype {

    /**
     * Creates a new DatatypeRef object, which refers to the given QName.
     *
     * @param targetName the DatatypeDef's QName
     */
    public DatatypeRef(QName targetName)
    {
        // 2 is the proxy internal type
        super(targetName, DATATYPE_REFERENCE);
    }

    /**
     * Creates a new DatatypeRef object which refers to the given type within
     * the given namespace URI
     *
     * @param targetNS the namespace URI of the type being referenced, or null
     * @param ncName the NCName of the type being referenced
     */
    public DatatypeRef(String targetNS, String ncName)
    {
        this(QName.create(targetNS, ncName));
    }

	/**
	 * Deserialize a DatatypeRef from the given data structure.
	 *
	 * @param values the data structure
	 *
	 */
	DatatypeRef(IData values)
	{
		// Deserializing constructors set the target through setFromData rather than a QName
		// argument.
		super ();
		setFromData(values);
	}

    /**
     * Deserialize a DatatypeRef from the given values structure.
     *
     * @param values the values structure
     *
     */
    DatatypeRef(Values values)
    {
        super ();
        setFromData(values);
    }

    /**
     * A reference carries no constraints of its own; the setters below are no-ops for the same
     * reason.
     */
    public Constraint[] getConstraints() { return null; }
    public void setConstraints(Constraint[] vec) { }
    public void setConstraints(Constraint[] vec, Locale locale) { }
    /**
     * Returns null while the target cannot be resolved instead of throwing.
     */
    public IData getFacets() {
        Datatype dt = getDatatype();
        return dt != null ? dt.getFacets() : null;
    }
    public void setFacets(IData tab) throws NSException
    {
    }
    public void setFacets(IData tab, Locale locale) throws NSException
    {
    }
    public NSRecord getFacetsMetadata()
    {
	Datatype dt = getDatatype();
	return dt != null? getDatatype().getFacetsMetadata():null;
    }

    public QName[] getPrimitiveQNames() { return null; }
    public boolean validate(String data, Object context)
    {
        Datatype dt = getDatatype();
        if( dt != null ) {
            return dt.validate(data, context);
        } else {
            // On an unresolved target the error object must be a ValidationWorkspace, or this cast
            // fails.
            ValidationWorkspace workspace = (ValidationWorkspace) context;
            workspace.addError("DT-100", "Unable to locate type definition");
            return false;
        }
    }
    /**
     * returns the name used to represent the object in a webMethods IData.
     *
     * @return the object name
     */
    public String getTypeName()
    {
		Datatype dt = getDatatype();
		return dt != null ? getDatatype().getTypeName() : null;
    }

    public String getName()
    {
		Datatype dt = getDatatype();
		// With no resolved target the local part of the referenced QName stands in as the name.
		return dt != null ? getDatatype().getName() : _targetNames[0].getNCName();
    }

    public String getSourceName()
    {
		Datatype dt = getDatatype();
		return dt != null ? getDatatype().getSourceName() : null;        
    }

    /**
     * Get the name of the datatype being referenced.
     *
     * @return the QName of the datatype being referenced
     */
    public QName getTargetName()
    {
        return _targetNames[0];
    }

    /**
     * Set the target owner NSName.
     */
    void setTargetOwnerNSName(NSName xname)
    {
        _targetOwnerNSName = xname;
    }

    /**
     * @inheritDoc
     */
    public boolean isProxy()
    {
        return true;
    }

    public NSName getTargetOwnerNSName()
    {
		// An explicit owner name wins; otherwise the owning schema's NSName is used.
		if (_targetOwnerNSName != null)	return _targetOwnerNSName;
        
        if (_owner != null) {
            return ((NSNode) _owner).getNSName();
        } else {
            return null;
        }
    }

    public QName getQName()
    {
        return getTargetName();
    }

    public boolean targetExists()
    {
        return getDatatype() != null;
    }

    public boolean isValidlyDerivedFrom(QName name)
    {
		Datatype dt = getDatatype();
		return dt != null ? dt.isValidlyDerivedFrom(name) : false;
    }

    public boolean validate(String data, Object node, Object error, String context)
    {
        ElementNode _node = (ElementNode) node;
        ValidationWorkspace _error = (ValidationWorkspace) error;

        // Without an xsi:type on the instance node the value is checked against the referenced
        // type only.
        String fullType = Util.retrieveXSIType(_node);
        if( fullType == null ) { 
            // normal traversal...
            return validate(data,error);

        } else {

            // resolve true qname
            QName assertedName = null;
            try {
                assertedName = QName.computeQName(fullType, _node);
            } catch( Exception e ) {
                _error.addError("NV-013", "Unable to resolve QName: " + fullType);
                return false;
            }

            // consistent reference ? continue validation from here...
            QName myRef = getTargetName();
            // An xsi:type naming this same type adds nothing, so normal validation applies.
            if( myRef.equals(assertedName) ) {
                // normal traversal...
                return validate(data,error);
            }

            // first try the given name as a data
            //
            TypeDef derivedType = new DatatypeRef(assertedName);
            // The temporary reference shares this owner so unqualified names resolve in the same
            // schema.
            derivedType.setOwner(_owner);

            // A simple type is tried first; only if none exists is the name resolved as a complex
            // type.
            if( !((DatatypeRef)derivedType).targetExists() ) {

                // maybe it's a complex type ?  (identified as element attr)
                //
                derivedType = WmComplexType.create(assertedName);
                derivedType.setOwner(this.getOwner());        
                if( !((WmComplexTypeRef) derivedType).targetExists() ) {
                    _error.addError( "DT-100" , "Unable to locate type definition" );
                   return false;
                 }
            }

            // first case: the 'asserted' type extends the current type
            // we validate the text value against the asserted derivation
            // (type 1 is a simple type)
            if( derivedType.isValidlyDerivedFrom(myRef) ) {
                // Simple types check the text value; complex types check the whole element and
                // report into the workspace.
                if( derivedType.getType() == SIMPLE_TYPE ) {
                    return ((SimpleType)derivedType).validate(data, _error);
                }
                else {
                   // the instance element asserts a derived complex type through xsi:type
                   ((ComplexType)derivedType).validate(_node, (NodeWorkspace) _error, context);
                }
            }
            else {
                  // asserted type unrelated to expected type.
                  _error.addError( context ,  "" ,
                                   "NV-014" ,  assertedName.getNCName() + " {" + assertedName.getNamespace() + "} is not validly derived from " + myRef.getNCName() + " {" + myRef.getNamespace() + "}" );
                  return false;
               }
        }
        // Reached after complex validation too, so errors from that path are only in the
        // workspace, not in the result.
        return true;
     }

    /**
     * get the constraints which make up the type hierarchy in which this type is an element.
     */
    public HashSet getTypeHeirarchy()
    {
		SimpleType st = getDatatype();
		return st != null ? st.getTypeHeirarchy() : null;
    }

    /**
     * get the target type on which this reference is proxied
     */
    public SimpleType getTargetType()
    {
        return getDatatype();
    }

}
