/*
 * Represents a complex type that refers to another complex type by qualified name. Query methods
 * resolve the target with getComplexType and forward to it, returning null, false or MODEL_UNKNOWN
 * when it cannot be found, while mutators do nothing. validate first looks for an xsi:type on the
 * instance element. If one names a different type, that type must exist and be validly derived
 * from this reference's target name before it is used; otherwise the referenced type itself
 * validates the node. Resolution is cached in _target and cleared when the target is destroyed.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;

import java.util.Enumeration;

/**
 * The <code>WmComplexTypeRef</code> is an object for specifying
 * a complexType reference.
 */
public class WmComplexTypeRef extends WmComplexType implements Showable {

    static final boolean debug = false;

    /**
     * Qualified name of the referenced complex type; getQName also returns it.
     */
    QName _targetName;

    /**
     * Cache of the resolved type; it stays null until resolution finds a WmComplexType.
     */
    WmComplexType _target;

    public static final String KEY_TYPE_TARGETNAME = "targetName";

    /**
     * Starts unresolved; the target is looked up on first use.
     */
    public WmComplexTypeRef(String kind, QName targetName) {
        super(kind, CT_REFERENCE);
        _targetName = targetName;
        _target = null;
    }

    /**
     * create a reference from xml data
     */
    public WmComplexTypeRef(Schema owner, IData values) {
        super(owner, values);
    }

    /**
     * resolve the reference
     */
    WmComplexType getComplexType() {
        return getComplexType(null);
    }

    /**
     * resolve the reference
     */
    WmComplexType getComplexType(Schema[] schemas) {
        // A destroyed target is dropped so resolution runs again.
        if( _target != null && _target.isDestroyed() ) {
            _target = null;
        }
        if( _target == null ) {
            ComplexType target = null;
            // With no namespace, the owner is tried first, then each extra schema that also has no
            // target namespace. Any non-null match stops the search, even one that the instanceof
            // test below then rejects.
            if( _targetName.getNamespace() == null ) {
                target = _owner.getComplexType(_targetName.getNCName());
                if( target == null && schemas != null ) {
                    for( int i= 0; i < schemas.length; i++ ) {
                        if( schemas[i].getTargetNamespace() == null ) {
                            target = schemas[i].getComplexType(_targetName.getNCName());
                            if( target != null ) {
                                break;
                            }
                        }
                    }
                }
                // Only WmComplexType results are cached; any other ComplexType leaves _target
                // null, so the method returns null.
                if( target != null && target instanceof WmComplexType ) {
                    _target = (WmComplexType)target;
                }
            }
            else {
                // With a namespace, each schema node that the registry lists is tried in turn
                // until one yields a WmComplexType.
                NSName[] qnames = SchemaRegistry.resolve(_targetName.getNamespace());
                if( qnames != null ) {
                    buildTargetLoop:
                    for( int i= 0; i < qnames.length; i++ ) {
                        NSNode node = _owner.getNamespace().getNode(qnames[i]);
                        if( node != null && node.getNodeTypeObj().equals(NSSchema.TYPE) ) {
                            Schema schema = (Schema)node;
                            target = schema.getComplexType(_targetName.getNCName());
                            if( target != null && target instanceof WmComplexType ) {
                                _target = (WmComplexType)target;
                                break buildTargetLoop;
                            }
                        }
                    }
                }
            }
        }
        // May be null; callers below turn that into null, false or MODEL_UNKNOWN.
        return _target;
    }

    /**
     * @see Attribute
     */
    public WmAttribute getAttribute(QName name) {
        WmAttribute attribute = null;
        WmComplexType type = getComplexType(getSchemas());
        if( type != null ) {
            attribute = type.getAttribute(name);
        }
        return attribute;
    }

    /*
     * @see Attribute
     */
    public void addAttribute(WmAttribute attribute) {
    }

    /*
     * @see Attribute
     */
    public WmAttribute removeAttribute(QName name) {
        // Nothing is removed; the referenced type is never modified through the reference.
        return null;
    }

    public WmElement getElement(QName name) {
        WmElement element = null;
        WmComplexType type = getComplexType(getSchemas());
        if( type != null ) {
            element = type.getElement(name);
        }
        return element;
    }

    /**
     * Element changes are ignored, like the other mutators on this reference.
     */
    public void addElement(WmElement element) {
    }

    public WmElement removeElement(QName name) {
        return null;
    }

    /** 
     * remove all elements
     */
    public void removeAllElements() {
    }

    /**
     * Ignored; tags belong to the referenced type.
     */
    public void addTag(WmTag tag) {
    }

    public Model getContentModel() {
        Model contentModel = null;
        WmComplexType type = getComplexType(getSchemas());
        if( type != null ) {
            contentModel = type.getContentModel();
        }
        return contentModel;
    }

    public void setModel(Model model) {
    }

    public int getContentModelType() {
        // MODEL_UNKNOWN is returned when the target cannot be resolved.
        int type = Model.MODEL_UNKNOWN;
        WmComplexType tmp = getComplexType(getSchemas());
        if( tmp != null ) {
            type = tmp.getContentModelType();
        }
        return type;
    }

    public SimpleType getSimpleType() {
        SimpleType simpleType = null;
        WmComplexType type = getComplexType(getSchemas());
        if( type != null ) {
            simpleType = type.getSimpleType();
        }
        return simpleType;
    }

    public void setSimpleType(SimpleType simpleType) {
    }

    /**
     * Null when unresolved, so callers must check before using the set.
     */
    public HashSet getTypeHeirarchy() {
        HashSet hierarchy = null;
        WmComplexType type = getComplexType(getSchemas());
        if( type != null ) {
            hierarchy = type.getTypeHeirarchy();
        }
        return hierarchy;
    }
    
    /**
     * @see ComplexType
     */
    public Enumeration elements() {
        // Null rather than an empty enumeration when unresolved.
        Enumeration list = null;
        WmComplexType type = getComplexType(getSchemas());
        if( type != null ) {
            list = type.elements();
        }
        return list;
    }

    /**
     * @see ComplexType
     */
    public Enumeration attributes() {
        // Null rather than an empty enumeration when unresolved.
        Enumeration list = null;
        WmComplexType type = getComplexType(getSchemas());
        if( type != null ) {
            list = type.attributes();
        }
        return list;
    }

    public boolean isAbstract() {
        // An unresolved reference is treated as not abstract.
        boolean isAbstract = false;
        WmComplexType type = getComplexType(getSchemas());
        if( type != null ) {
            isAbstract = type.isAbstract();
        }
        return isAbstract;
    }

    /**
     * Ignored; abstractness comes from the target.
     */
    public void setAbstract(boolean isAbstract) {
    }

    QName getTargetName() {
        return _targetName;
    }

    /**
     * @see com.wm.util.coder.ValuesCodable
     */
    public Values getValues()
    {
        Values values = super.getValues();
        Values value = new Values(
            new Object[][]{
                                {KEY_TYPE_TARGETNAME, _targetName != null ? _targetName.getValues() : null}
                          });
        return values.copyFrom(value);
    }

    public void setValues(Values values)
    {
        super.setValues(values);
        // Reads the nested target name that getValues writes.
        _targetName = QName.create(values.getValues(KEY_TYPE_TARGETNAME));
    }

    public IData getAsData()
    {
        IData values = super.getAsData();
		IDataCursor ic = values.getCursor();
        // The key is omitted when no target name is set.
        if( _targetName != null ) {
            ic.insertAfter(KEY_TYPE_TARGETNAME, _targetName.getAsData());
        }
        ic.destroy();
        return values;
    }

    public void setFromData(IData values)
    {
        super.setFromData(values);
		IDataCursor ic = values.getCursor();
        _targetName = QName.create((IData)IDataUtil.get(ic, KEY_TYPE_TARGETNAME));
        ic.destroy();
    }

    /**
     * True only if resolution, including the stored schemas, finds a WmComplexType.
     */
    public boolean targetExists() {
        return getComplexType(getSchemas()) != null;
    }

    public void validate(ElementNode node, NodeWorkspace workspace, String baseLocationPath)
    {
        // Without xsi:type, the node is checked against the referenced type directly.
        String typeRef = Util.retrieveXSIType(node);
        if( typeRef == null ) {
            _validate(node, workspace, baseLocationPath);
            return;
        }
        QName typeName = null;
        try {
            // The prefix in the xsi:type string is resolved against the node. On failure, NV-013
            // reports the raw string and validation stops.
            typeName = QName.computeQName(typeRef, node);
        }
        catch( Exception e ) {
            workspace.addError(
                baseLocationPath,
                "",
                "NV-013",
                new LocalizedMessage(
                    ValidationMessageBundle.class,
                    ValidationMessageBundle.MESSAGE_UNABLE_TO_RESOLVE,
                    null,
                    typeRef));
            return;
        }
        QName thisName = getTargetName();
        // An xsi:type that names this reference's own target adds nothing, so normal validation
        // runs.
        if( thisName.equals(typeName) ) {
            _validate(node, workspace, baseLocationPath);
            return;
        }
        // Builds a throwaway reference to the xsi:type name and gives it this owner so it resolves
        // in the same namespace. The cast relies on create returning a WmComplexTypeRef for a
        // QName.
        TypeDef typeDef = WmComplexType.create(typeName);
        typeDef.setOwner(getOwner()); // To resolve the reference
        if( !((WmComplexTypeRef)typeDef).targetExists() ) {
            boolean error = false;
            // Only when the declared type is anyType may the xsi:type name a non-complex type. A
            // datatype reference is then tried, using the element's namespace URI or, if that is
            // absent, the xsi:type namespace.
            if( Util.isAnyTypeName(thisName) ) {
                Name nsuri = node.getNamespaceUri();
                if( nsuri == null ) {
                    nsuri = typeName.getNamespaceName();
                }
                typeDef = DatatypeFactory.createReference(nsuri, typeName);
                typeDef.setOwner(_owner);
                if( !typeDef.targetExists() ) {
                    error = true;
                }
            }
            else {
                error = true;
            }
            if( error ) {
                String ns = typeName.getNamespace();
                if( ns == null ) ns = "";
                // A missing namespace shows as empty braces, e.g. "Foo {}".
                String sName = typeName.getNCName() + " {" + ns + "}";
                workspace.addError(baseLocationPath,
                    "",
                    "NV-011",
                    new LocalizedMessage(
                        ValidationMessageBundle.class,
                        ValidationMessageBundle.MESSAGE_LOST_TYPE_DEF2,
                        null,
                        sName));
                return;
            }
        }
        // The xsi:type must derive from the declared target. Simple types validate the composed
        // text of workspace.tNodes with an empty relative path, while complex types validate the
        // whole node.
        if( typeDef.isValidlyDerivedFrom(thisName) ) {
            if( typeDef.getType() == SIMPLE_TYPE ) {
                if( !workspace.ignoreContent ) {
                    workspace.baseLocationPath = baseLocationPath;
                    workspace.relativeLocationPath = new String();
                    ((SimpleType)typeDef).validate(Util.compose(workspace.tNodes), workspace);
                }
            }
            else {
                ((ComplexType)typeDef).validate(node, workspace, baseLocationPath);
            }
        }
        else {
            // Both type names are reported, e.g. "Derived {urn:a}" and "Base {urn:b}".
            String sub1 = typeName.getNCName() + " {" + typeName.getNamespace() + "}";
            String sub2 = thisName.getNCName() + " {" + thisName.getNamespace() + "}";
            Object[] subs = new Object[2];
            subs[0] = sub1;
            subs[1] = sub2;
            workspace.addError(baseLocationPath,
                "",
                "NV-014",
                new LocalizedMessage(
                    ValidationMessageBundle.class,
                    ValidationMessageBundle.MESSAGE_TYPE_DERIVATION_NOK,
                    null,
                    subs));
        }
    }
    
    /**
     * Validates directly against the resolved target. NV-011 is reported when the reference cannot
     * be resolved.
     */
    void _validate(ElementNode node, NodeWorkspace workspace, String baseLocationPath) {
        WmComplexType type = getComplexType(getSchemas());
        if( type != null ) {
            type.validate(node, workspace, baseLocationPath);
        }
        else {
            workspace.addError(baseLocationPath, "", "NV-011",
                new LocalizedMessage(ValidationMessageBundle.class,
                    ValidationMessageBundle.MESSAGE_LOST_TYPE_DEF,
                    null));
        }
    }

    /**
     * Ignored; attribute order belongs to the referenced type.
     */
    public void rearrangeAttributes() {
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString() + ';');
        sb.append(" " + KEY_TYPE_TARGETNAME + " = [" + _targetName + ']');
        return sb.toString();
    }

    public Values getView() {
        Values values = super.getView();
        Values value = new Values(new Object[][]{{"targetName", _targetName != null ? _targetName.getView() : null}});
        return values.copyFrom(value);
    }

    /**
     * Returns the target's name, so a reference compares and reports as the type it names.
     */
    public QName getQName() {
        return getTargetName();
    }

    public boolean isValidlyDerivedFrom(QName base) {
        WmComplexType type = getComplexType(getSchemas());
        // False when unresolved, so an unresolved reference derives from nothing.
        return type != null ? type.isValidlyDerivedFrom(base) : false;
    }

    public Profiler createProfile() {
        WmComplexType type = getComplexType(getSchemas());
        // Null when unresolved; otherwise the target's profile is reused.
        return type != null ? type.createProfile() : null;
    }

    /**
     * Always reports itself as a proxy for another type.
     */
    public boolean isProxy() {
        return true;
    }
}
