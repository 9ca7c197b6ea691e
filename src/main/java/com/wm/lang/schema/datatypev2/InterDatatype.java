package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * Base for datatypes whose values are defined by other simple types, either named ones resolved
 * lazily through the namespace, or anonymous types held directly. _useAnonyType picks which of the
 * two arrays is read.
 */
public abstract class InterDatatype extends Datatype {

    /**
     * Contains <code>QName</code>'s of the <code>SimpleType</code>'s 
     * that this datatype is dependent on.
     */

    QName[] _targetNames;

    /**
     * Contains the resolved <code>SimpleType</code> references.
     */
    SimpleType[] _targets;

    /**
     *  Contains anonymus <code>SimpleType</code>'s 
     */
    SimpleType[] _targetTypes;

    /**
     * false indicates if _targetName is used, 
     * otherwise, if anonymus types are resolved, it is set to true.
     */
    boolean _useAnonyType;

    /**
     * Name of the schema that owns the target types.
     */
    NSName _targetOwnerNSName;

    public static final String KEY_DTR_TARGETNAMES = "targetNames";
    public static final String KEY_DTR_TARGETTYPES = "targetTypes";
    public static final String KEY_DTR_TARGET_OWNER_NSNAME =
        "targetOwnerNSName";
    
    public static final String KEY_DTR_TARGET = "targetName";

    /**
     * Constructor for general purpose.
     * @param targetName the target type.
     * @param internalType the internal type of this type.
     */
    protected InterDatatype(QName targetName, int internalType) {
        _internalType = internalType;
        _targetNames = new QName[1];
        _targetNames[0] = targetName;
        _targetTypes = null;
        _useAnonyType = false;
        // The cache array has the same length as _targetNames, so getDT can index both with the
        // same index.
        _targets = new SimpleType[1];
    }

    /**
     * Constructor for general purpose.
     * @param targetNames the array of target types.
     * @param internalType the internal type of this type.
     */
    protected InterDatatype(QName [] targetNames, int internalType) {
        _internalType = internalType;
        _targetNames = targetNames;
        _targetTypes = null;
        _useAnonyType = false;
        // A null name array leaves the cache null too; getDT must not be called in that state.
        _targets = (targetNames == null ? null : new SimpleType[targetNames.length]);
    }

    
    /**
     * Constructor for general purpose. Anonymous types.
     * @param targetType the target type.
     */
    protected InterDatatype(SimpleType targetType) {
        _targetTypes = new SimpleType[1];
        _targetTypes[0] = targetType;
        // _targets and _targetNames stay null here, so getDT must never be reached while
        // _useAnonyType is true.
        _useAnonyType = true;
    }

    /**
     * Constructor for general purpose. Anonymous types.
     * @param targetTypes SimpleType's targets.
     */
    protected InterDatatype(SimpleType[] targetTypes) {
        _targetTypes = targetTypes;
        _useAnonyType = true;
    }

    /**
     * Creates the type from the given data.
     */
    InterDatatype(IData values) {
        setFromData(values);
    }

    /**
     * Creates the type from the given values.
     */
    InterDatatype(Values values) {
        setValues(values);
    }


    InterDatatype () { }

    /**
     * Returns the size of the list.
     * @return the size of the list. -1 if the datatype or array is not yet initialized.
     */
    protected int size() {
        // Returns -1 rather than 0 so callers can tell an uninitialized list from an empty one.
        if (_useAnonyType) {
            if (_targetTypes != null)
                return _targetTypes.length;
            else {
                return -1;
            }
        } else {
            if (_targetNames != null)
                return _targetNames.length;
            else {
                return -1;
            }
        }
    }

    /**
     * Returns the datatype of the list.
     * @param index of the type to be returned.
     * @return the datatype of the list.
     */
    SimpleType getDataType(int index) 
    throws ArrayIndexOutOfBoundsException{
        if (_useAnonyType)
            return _targetTypes[index];
        else {
            // Named targets go through the cache and may come back null if they cannot be resolved
            // yet.
            return getDT(index);
        }
    }    

    /**
     * Returns the datatype of the list.
     * @return the datatype of the list.
     */
    SimpleType getDatatype() {
        // Always the first target; throws if the active array is empty.
        if (_useAnonyType)
            return _targetTypes[0];
        else {
            return getDT(0);
        }
    }

    /**
     * Returns the datatype with given index.
     * @param index of the type to be returned.
     */
    SimpleType getDT(int index) {
        
        // drop references to destroyed types
        if (_targets[index] != null
        && ((Destroyable) _targets[index]).isDestroyed())
        {
            // A destroyed type is dropped so the lookup below runs again and can pick up a
            // reloaded definition.
            _targets[index] = null;
        }

        if (_targets[index] == null) {
            // Without an owner schema or a namespace nothing can be looked up, so the slot stays
            // null and the next call tries again.
            if (_owner != null || isNamespaceAvailable()) {
                SimpleType target;
                // Name without namespace
                if (_targetNames[index].getNamespace() == null) {
                    // An unqualified name is looked up in the target owner schema if one is named,
                    // otherwise in the owner schema.
                    if (_targetOwnerNSName == null) {
                        // With no owner and no target owner name, an unqualified name cannot be
                        // resolved.
                        if (_owner == null)
                            ;
                        else {
                            // try default schema look-up
                            target =
                                _owner.getSimpleType(_targetNames[index].getNCName());
                            if (target != null)
                                _targets[index] = target;
                        }
                    } else {
                        // try owner schema look-up
                        _targets[index] = retrieve(_targetOwnerNSName,
                        _targetNames[index].getNCName());
                    }
                } else {
                    // Name with namespace. Loop through schemas with given uri.
                    NSName[] qnames =
                        SchemaRegistry.resolve(_targetNames[index].getNamespace());
                    // A qualified name may belong to several schemas with the same namespace URI;
                    // the first schema that defines the NCName wins.
                    if (qnames != null) {
                        for (int i = 0; i < qnames.length; i++) {
                            NSNode node =
                                getNamespace().getNode(qnames[i]);
                            // Nodes that are not schemas are skipped, so the cast below cannot
                            // fail.
                            if (node != null
                                    && node.getNodeTypeObj().equals(NSSchema.TYPE)) {

                                Schema schema = (Schema) node;
                                target =
                                    schema.getSimpleType(_targetNames[index].getNCName());
                                if (target != null) {
                                    _targets[index] = target;
                                    break; // leave the loop
                                }
                            }
                        }
                    }
                }
            }
        }    
        return _targets[index];
    }

    /**
     * Owner schema look-up.
     */
    private SimpleType retrieve(NSName name, String ncName) {
        // Returns null when the named node is missing or is not a schema.
        NSNode node = getNamespace().getNode(name);
        if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
            Schema schema = (Schema) node;
            return schema.getSimpleType(ncName);
        }
        return null;
    }

    public void setOwner(Schema owner) {
        super.setOwner(owner);
        // Anonymous targets share this type's owner, so their own name lookups use the same
        // schema.
        if (_targetTypes != null) {
            for (int i = 0; i < _targetTypes.length; i++) {
                _targetTypes[i].setOwner(owner);
            }
        } 
        Datatype base = getBase();
        if (base != null)
            base.setOwner(owner);
        
    }

    /** 
     * Sets the namespace of the type, also to anonymous target 
     * types, if defined, otherwise to the base type. 
     *
     * @param ns parent namespace
     */
    public void setNamespace(Namespace ns) {
        super.setNamespace(ns);
        if (_targetTypes != null) {
            for (int i = 0; i < _targetTypes.length; i++) {
                _targetTypes[i].setNamespace(ns);
            }
        } else {
            // Unlike setOwner, the base type only gets the namespace when there are no anonymous
            // targets.
            Datatype base = getBase();
            if (base != null)
                base.setNamespace(ns);
        }
        
    }

    public Values getValues() {
        Object[][] o =
            {
                { KEY_DTR_TARGETNAMES, toArray(_targetNames) },
                { KEY_DTR_TARGETTYPES, toArray(_targetTypes) },
                { KEY_DTR_TARGET_OWNER_NSNAME, _targetOwnerNSName } };
        // Subclass keys are laid over the keys of the base class.
        return super.getValues().copyFrom(new Values(o));
    }

    public void setValues(Values val) {
        super.setValues(val);

        String in = val.getString(KEY_DTR_TARGET_OWNER_NSNAME);
        if (in != null)
            _targetOwnerNSName = NSName.create(in);

        // An existing _targetNames array is reused only when it has the incoming array's length.
        Object[] inArray = (Object[]) val.get(KEY_DTR_TARGETNAMES);
        if (inArray != null) {
            if (_targetNames == null || _targetNames.length != inArray.length)
                _targetNames = new QName[inArray.length];
            for (int i = 0; i < inArray.length; i++) {
                _targetNames[i] = QName.create((Values) inArray[i]);
            }
        } else
            _targetNames = null;

        // Fallback: getting single target name if not the array was set.
        Values targetValue = val.getValues(KEY_DTR_TARGET); // single target

        // The single targetName key is read only when no targetNames array was given.
        if (_targetNames == null
        && targetValue != null)
        {
            _targetNames = new QName[1];
            _targetNames[0] = QName.create(targetValue);
        }
        
        inArray = (Object[]) val.get(KEY_DTR_TARGETTYPES);
        if (inArray != null) {
            // _targetTypes is reused only when it has the incoming length; newly made ones are
            // Datatype[], so every entry must be a Datatype.
            if (_targetTypes == null || _targetTypes.length != inArray.length)
                _targetTypes = new Datatype[inArray.length];
            try {
                for (int i = 0; i < inArray.length; i++) {
                    _targetTypes[i] =
                        (SimpleType) Datatype.create((Values) inArray[i]);
                }
            } catch (NSException e) {
                // can't handle now
            }
        } else
            _targetTypes = null;
        // Anonymous types take precedence; the name cache is rebuilt only when names are used, so
        // earlier cached results are dropped.
        if (_targetTypes != null) {
            _useAnonyType = true;
        } else {
            if (_targetNames != null) {
                _useAnonyType = false;
                _targets = new SimpleType[_targetNames.length];
            }
        }
    }
    
    public IData getAsData() {
        Object[][] o =
            {
                { KEY_DTR_TARGETNAMES, toIDataArray(_targetNames) },
                { KEY_DTR_TARGETTYPES, toIDataArray(_targetTypes) },
                { KEY_DTR_TARGET_OWNER_NSNAME, _targetOwnerNSName } };
        IData val = super.getAsData();
        // The merged IData is the base class instance, so base keys with the same names are
        // overwritten by these values.
        IDataUtil.merge(IDataFactory.create(o), val);
        return val;
    }

    public void setFromData(IData val) {
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        String in = IDataUtil.getString(ic, KEY_DTR_TARGET_OWNER_NSNAME);
        
        if (in != null)
            _targetOwnerNSName = NSName.create(in);

        // Same rules as setValues, but read from IData; the cursor is destroyed at the end.
        Object[] inArray = (Object[]) IDataUtil.get(ic, KEY_DTR_TARGETNAMES);
        if (inArray != null) {
            if (_targetNames == null || _targetNames.length != inArray.length)
                _targetNames = new QName[inArray.length];
            for (int i = 0; i < inArray.length; i++) {
                _targetNames[i] = QName.create((IData) inArray[i]);
            }
        } else
            _targetNames = null;

        // Fallback: getting single target name if not the array was set.
        IData targetValue = (IData) IDataUtil.get(ic, KEY_DTR_TARGET); // single target

        if (_targetNames == null
        && targetValue != null)
        {
            _targetNames = new QName[1];
            _targetNames[0] = QName.create(targetValue);
        }
        inArray = (Object[]) IDataUtil.get(ic, KEY_DTR_TARGETTYPES);
        if (inArray != null) {
            if (_targetTypes == null || _targetTypes.length != inArray.length)
                _targetTypes = new Datatype[inArray.length];
            try {
                for (int i = 0; i < inArray.length; i++) {
                    _targetTypes[i] =
                        (SimpleType) Datatype.create(
                            (IData) inArray[i]);
                }
            } catch (NSException e) {
                // can't handle now
            }
        } else
            _targetTypes = null;
        if (_targetTypes != null) {
            _useAnonyType = true;
        } else {
            if (_targetNames != null) {
                _useAnonyType = false;
                _targets = new SimpleType[_targetNames.length];
            }
        }
        ic.destroy();
    }
    
    private final static Values[] toArray(SimpleType[] dtArray) {
        if (dtArray == null)
            return null;
        int len = dtArray.length;
        Values[] valArray = new Values[len];
        for (int i = 0; i < len; i++) {
            // Every element must be non-null, or this throws NullPointerException.
            valArray[i] = dtArray[i].getValues();
        }
        return valArray;
    }

    private final static Values[] toArray(QName[] qnArray) {
        if (qnArray == null)
            return null;
        int len = qnArray.length;
        Values[] valArray = new Values[len];
        for (int i = 0; i < len; i++) {
            valArray[i] = qnArray[i].getValues();
        }
        return valArray;
    }

    
    private final static IData[] toIDataArray(SimpleType[] dtArray) {
        if (dtArray == null)
            return null;
        int len = dtArray.length;
        IData[] valArray = new IData[len];
        for (int i = 0; i < len; i++) {
            valArray[i] = dtArray[i].getAsData();
        }
        return valArray;
    }

    private final static IData[] toIDataArray(QName[] qnArray) {
        if (qnArray == null)
            return null;
        int len = qnArray.length;
        IData[] valArray = new IData[len];
        for (int i = 0; i < len; i++) {
            valArray[i] = qnArray[i].getAsData();
        }
        return valArray;
    }    
    
    /** 
     * Compares two values using the first target datatype.
     * Returns false if the target datatype can not be resolved.
     */
    public  boolean equals (String v1,String v2)
    {
        // Returns false rather than throwing when the first target cannot be resolved yet.
        Datatype dt = (Datatype) getDatatype();
        if (dt == null) return false;
        return dt.equals(v1,v2);
    }

    public NSName getTargetOwnerName () {
        return _targetOwnerNSName;
    }

    public void setTargetOwnerName (NSName name) {
        _targetOwnerNSName = name;
    }
}
