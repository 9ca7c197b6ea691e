/*
 * Base for datatypes that stand for other datatypes in one of two modes chosen by _useAnonyType.
 * In name mode the targets are QNames resolved on demand and cached in _targets. In anonymous mode
 * the target Datatype objects are held directly in _targetTypes. getDT resolves a name through the
 * owner schema, through a schema named by _targetOwnerNSName, or through the schema registry for
 * namespaced names. The getValues/setValues and getAsData/setFromData pairs write and rebuild
 * these arrays, and the setters also reset the mode and clear the cache.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 *
 * Intermediate Datatype.
 *
 * <p/>
 * Base for datatypes that refer to target datatypes, either by QName
 * (resolved lazily through the owner schema or the schema registry)
 * or as anonymous target types.
 */
public abstract class InterDatatype  extends Datatype
                                     implements IDataPortable
{
    /**
     * Names of the referenced types, used in name mode.
     */
    QName[] _targetNames;
    /**
     * Resolution cache parallel to _targetNames; a null slot means not yet resolved.
     */
    Datatype[] _targets;
    /**
     * Directly held target types, used in anonymous mode.
     */
    Datatype[] _targetTypes;
    boolean _useAnonyType;
    /**
     * When set, a name without a namespace is looked up in this schema node instead of in the
     * owner schema.
     */
    NSName _targetOwnerNSName;

    /** Key to target names */
    public static final String KEY_DTR_TARGETNAMES     = "targetNames";
    /** Key to target types */
    public static final String KEY_DTR_TARGETTYPES     = "targetTypes";
    /** Key to target owner namespace name */
    public static final String KEY_DTR_TARGET_OWNER_NSNAME  = "targetOwnerNSName";

    /**
     * Single-target key, read only when KEY_DTR_TARGETNAMES is absent; getValues and getAsData
     * never write it.
     */
    public static final String KEY_DTR_TARGET = "targetName";

    protected InterDatatype( QName targetName, int intlType )
    {
        _internalType   = intlType;

        _targetNames    = new QName[1];
        _targetNames[0] = targetName;
        _targetTypes    = null;
        _useAnonyType   = false;

        // One cache slot to match the one name.
        _targets = new Datatype[1];
    }

    protected InterDatatype( QName[] targetNames, int intlType )
    {
        _internalType   =  intlType;
        _targetNames    =  targetNames;
        _targetTypes    =  null;
        _useAnonyType   =  false;

        // A null names array leaves no cache, and size then returns -1.
        _targets = targetNames != null ? new Datatype[targetNames.length] : null;
    }

    /**
     * Anonymous mode leaves _targetNames and _targets unset, so all lookups go through
     * _targetTypes.
     */
    protected InterDatatype( Datatype targetType )
    {
        _targetTypes      = new Datatype[1];
        _targetTypes[0]   = targetType;
        _useAnonyType     = true;
    }

    protected InterDatatype( Datatype[] targetTypes )
    {
        _targetTypes = targetTypes;
        _useAnonyType     = true;
    }

    /**
     * Deserialize an InterDatatype from the given values structure.
     *
     * @param vals the values structure
     *
     */
    InterDatatype( Values vals )
    {
        super();
        setValues(vals);
    }

    /** 
     * Parameterless constructor; values are set afterwards.
     * Constructor is package accessible only.
     */
    InterDatatype() {
    }

    /**
     * Counts the array of the active mode, so three names give 3, and returns -1 when that array
     * is null.
     */
    protected int size()
    {
        if( _useAnonyType )
        {
            if(_targetTypes != null) { return _targetTypes.length; }
        }
        else
        {
            if(_targetNames != null) { return _targetNames.length; }
        }
        return -1;
    }

    /**
     * In name mode this may resolve and cache the target, and it returns null if the target cannot
     * be found.
     */
    Datatype getDataType(int i) throws ArrayIndexOutOfBoundsException
    {
        if(_useAnonyType)
        {
            return _targetTypes[i];
        }
        return getDT(i);
    }

    /**
     * Only the first target is considered, which fits single-target subclasses such as references.
     */
    Datatype getDatatype()
    {
        if(_useAnonyType)
        {
            return _targetTypes[0];
        }

        return getDT(0);
    }

    Datatype getDT(int i)
    {
        // A destroyed cached type is dropped, so a replaced definition is looked up again.
        if( _targets[i] != null && _targets[i].isDestroyed() ) { _targets[i] = null; } // start over if replaced

        if( _targets[i] == null )
        {
            // With no owner and no namespace nothing can be looked up, and returning null leaves
            // the slot empty so a later call tries again.
            if( _owner == null && !isNamespaceAvailable() ) return null;

            SimpleType target;
            // A name without a namespace is resolved by its NCName in the owner schema, or in the
            // schema named by _targetOwnerNSName if that is set.
            if(_targetNames[i].getNamespace() == null)
            {
                if(_targetOwnerNSName == null)
                {
                    if(_owner == null) return null;
                    target = _owner.getSimpleType(_targetNames[i].getNCName());
                    // Only Datatype results are cached; any other SimpleType leaves the slot null.
                    if(target != null && target instanceof Datatype)
                    {
                        _targets[i] = (Datatype) target;
                    }
                }
                else
                {
                   _targets[i] = retrieve(_targetOwnerNSName, _targetNames[i].getNCName());
                }
            }
            else
            {
                // A namespaced name is resolved by asking the registry which schema nodes hold
                // that URI. The first of those that is a schema and defines a Datatype with the
                // NCName wins.
                NSName[] qnames = SchemaRegistry.resolve(_targetNames[i].getNamespace());
                if(qnames != null)
                {
                    for(int j = 0;  j < qnames.length; j++)
                    {
                    NSNode node = getNamespace().getNode(qnames[j]);
                    if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
                    {
                        Schema schema = (Schema) node;
                        target = schema.getSimpleType(_targetNames[i].getNCName());
                        if( target != null && target instanceof Datatype) {
                            _targets[i] = (Datatype) target;
                            break;
                        }
                    }
                }
                }
            }
        }
        // The result may still be null when no schema defines the name.
        return _targets[i];
    }

    /**
     * Returns null when the node is missing or is not a schema.
     */
    private Datatype retrieve(NSName xname, String ncname)
    {
        NSNode node = getNamespace().getNode(xname);
        if(node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
        {
            Schema schemaNode = (Schema) node;
            SimpleType simple = schemaNode.getSimpleType(ncname);
            return (Datatype) simple;
         }
         return null;
    }

    /**
     * The owner schema is passed on to every anonymous target and to the base, so their own name
     * lookups use the same schema.
     */
    public void setOwner(Schema schema)
    {
        super.setOwner(schema);

        if(_targetTypes != null)
        {
            for( int i = 0;  i < _targetTypes.length; i++ )
            {
                _targetTypes[i].setOwner(schema);
            }
        }

        Datatype base = getBase();
        if(base != null)
        {
            base.setOwner(schema);
        }
    }

    /**
     * Sets the namespace to which this Field belongs.
     *
     * @param ns the namespace to set
     *
     */
    public void setNamespace(Namespace ns)
    {
        // Anonymous targets take the namespace, and the base takes it only in name mode, unlike
        // setOwner, which always passes on to the base.
        super.setNamespace(ns);

        if(_targetTypes != null)
        {
            for(int i = 0; i < _targetTypes.length; i++)
            {
                _targetTypes[i].setNamespace(ns);
            }
        }
        else
        {
            Datatype  base = getBase();
            if(base != null)
            {
                base.setNamespace(ns);
            }
        }
    }

    // PUBLISHABLE
    //**************************************************************************************

    /**
     * Returns a Values structure containing the properties of this
     * interdatatype.
     *
     * @return the values structure
     *
     */
    public Values getValues()
    {
        // Null arrays are stored as null entries, and setValues reads a null entry back as "not
        // present".
        Object[][] o = { {KEY_DTR_TARGETNAMES,      toArray( _targetNames)        },
                         {KEY_DTR_TARGETTYPES,      toArray( _targetTypes)        },
                         {KEY_DTR_TARGET_OWNER_NSNAME, _targetOwnerNSName         } };
        // These keys are copied over the parent's values.
        return super.getValues().copyFrom(new Values(o));
    }

    /**
     * Copy properties from the given Values structure to initialize
     * the interdatatype.
     *
     * @param val the values strucure
     *
     */
    public void setValues(Values val)
    {
        super.setValues(val);

        // An absent owner name keeps any earlier value instead of clearing it.
        String in = val.getString(KEY_DTR_TARGET_OWNER_NSNAME);
        if(in != null) { _targetOwnerNSName =  NSName.create(in); }

        // An absent names key clears _targetNames, which lets the single-target key below fill it.
        Object[] inArray = (Object[]) val.get(KEY_DTR_TARGETNAMES);
        if(inArray != null)
        {
            // An existing names array is reused only when it has the input's length.
            if (_targetNames == null || _targetNames.length != inArray.length) _targetNames = new QName[inArray.length];

            for(int i = 0; i < inArray.length; i++)
            {
                _targetNames[i] = QName.create( (Values) inArray[i]);
            }
        }
        else { _targetNames = null; }

        Values targetVal = val.getValues(KEY_DTR_TARGET);
        // The older single-target key is used only when no names array was given.
        if(_targetNames == null && targetVal != null)
        {
            _targetNames = new QName[1];
            _targetNames[0] = QName.create(targetVal);
        }

        inArray = (Object[])val.get(KEY_DTR_TARGETTYPES);
        if(inArray != null)
        {
            if (_targetTypes == null || _targetTypes.length != inArray.length) _targetTypes = new Datatype[inArray.length];

            try
            {
                for(int i = 0;  i < inArray.length; i++)
                {
                    // If one entry fails, the error is passed on to the caller.
                    _targetTypes[i] = Datatype.create((Values)inArray[i]);
                }
            }
            catch(NSException e)
            {
                // The checked NSException becomes unchecked, and entries created before the
                // failing one stay in the array.
                throw new RuntimeException(e);
            }
        }
        else { _targetTypes = null; }

        // If both arrays are present, anonymous mode wins. If neither is present, the mode and
        // _targets keep their previous values.
        if(_targetTypes != null) { _useAnonyType = true; }
        else if(_targetNames != null)
        {
            _useAnonyType = false;
            // A new cache drops resolutions made for the old names.
            _targets = new Datatype[_targetNames.length];
        }
    }

    /**
     * Returns a data structure containing the properties of this interdatatype.
     *
     * @return the data structure
     *
     */
    public IData getAsData()
    {
        Object[][] o = { {KEY_DTR_TARGETNAMES,      toIDataArray( _targetNames)     },
                         {KEY_DTR_TARGETTYPES,      toIDataArray( _targetTypes)     },
                         {KEY_DTR_TARGET_OWNER_NSNAME, _targetOwnerNSName              } };

        IData idata = super.getAsData();
        // The keys here are merged into the parent's data, which is then returned.
        IDataUtil.merge(IDataFactory.create(o),idata);
        return idata;
    }

    /**
     * Copy properties from the given data structure to initialize
     * the interdatatype.
     *
     * @param val the data strucure
     *
     */
    public void setFromData(IData val)
    {
        super.setFromData(val);

        IDataCursor ic = val.getCursor();
        // Same rules as setValues, read through a cursor over IData instead of Values.
        String in = IDataUtil.getString( ic, KEY_DTR_TARGET_OWNER_NSNAME );
        if(in != null) { _targetOwnerNSName =  NSName.create(in); }

        Object []inArray = (Object [])IDataUtil.get(ic,KEY_DTR_TARGETNAMES);
        if(inArray != null)
        {
            // Same reuse rule as setValues: the existing array is kept only at the input's length.
            if (_targetNames == null || _targetNames.length != inArray.length) _targetNames = new QName[inArray.length];

            for(int i = 0; i < inArray.length; i++)
            {
                _targetNames[i] = QName.create( (IData) inArray[i]);
            }
        }
        else { _targetNames = null; }

        IData targetV = (IData)IDataUtil.get(ic, KEY_DTR_TARGET);
        // The single-target key is used only when no names array was given.
        if(_targetNames == null && targetV != null)
        {
            _targetNames = new QName[1];
            _targetNames[0] = QName.create(targetV);
        }

        inArray = (Object[])IDataUtil.get(ic,KEY_DTR_TARGETTYPES);
        if(inArray != null)
        {
            if (_targetTypes == null || _targetTypes.length != inArray.length) _targetTypes = new Datatype[inArray.length];

            try
            {
                for(int i = 0;  i < inArray.length; i++)
                {
                    _targetTypes[i] = Datatype.create((IData)inArray[i]);
                }
            }
            catch(NSException e)
            {
                // The checked NSException becomes unchecked, as in setValues.
                throw new RuntimeException(e);
            }
        }
        else { _targetTypes = null; }

        // Same mode and cache reset as setValues.
        if(_targetTypes != null) { _useAnonyType = true; }
        else if(_targetNames != null)
        {
            _useAnonyType = false;
            _targets = new Datatype[_targetNames.length];
        }
    }

    /**
     * Null in gives null out, and otherwise each element is converted in order; the QName and
     * IData variants below follow the same rule.
     */
    private static final Values[] toArray(Datatype[] dtIn)
    {
        if(dtIn == null) return null;
        int len = dtIn.length;
        Values[] out = new Values[len];
        for(int i = 0; i < len; i++) { out[i] = dtIn[i].getValues(); }
        return out;
    }

    private static final Values[] toArray(QName[] qn)
    {
        if(qn == null) return null;
        int len = qn.length;
        Values[] out = new Values[len];
        for(int i = 0; i < len; i++) { out[i] = qn[i].getValues(); }
        return out;
    }

    private static final IData[] toIDataArray(Datatype[] dtIn)
    {
        if(dtIn == null) return null;
        int len = dtIn.length;
        IData[] out = new IData[len];
        for(int i = 0; i < len; i++) { out[i] = dtIn[i].getAsData(); }
        return out;
    }

    private static final IData[] toIDataArray(QName[] qn)
    {
        if(qn == null) return null;
        int len = qn.length;
        IData[] out = new IData[len];
        for(int i = 0; i < len; i++) { out[i] = qn[i].getAsData(); }
        return out;
    }

    /**
     * return if the two lexical representation mean the same value
     * in this datatype's value space
     *
     */
    public boolean equals(String lx1, String lx2)
    {
        // Returns false when the target cannot be resolved, even when lx1 and lx2 are the same
        // string.
        Datatype target = getDatatype();
        if (target == null) return false;
        return target.equals(lx1, lx2);
    }

    /**
     * Returns the field as stored, without DatatypeRef's fallback to the owner's NSName.
     */
    public NSName getTargetOwnerName(){
        return _targetOwnerNSName;
    }



}
