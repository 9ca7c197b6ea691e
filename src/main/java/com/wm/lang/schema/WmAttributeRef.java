/*
 * Stands in for an attribute declared elsewhere, identified by a qualified target name. Most
 * getters resolve the target lazily through getWmAttribute and forward to it, while the setters
 * for name, type and namespace do nothing. The found attribute is cached in _target, and the cache
 * is dropped when the target has been destroyed. Serialization and the view add the target name to
 * the inherited forms.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * The WmAttributeRef corresponds to a pair of &lt;attribute&gt;&lt;ref&gt; entities in XML schema.
 * <pre>
 * Used for a reference to an attribute definition external to the node tree.
 * <em>Attributes:</em>
 * name: Defines the name of the field in this record.
 * ref: A reference to an attribute definition. 
 *</pre>
 *
 */
public class WmAttributeRef extends WmAttribute implements ValuesCodable, Showable {

    static final boolean debug = false;

    /**
     * Must be set, either by the QName constructor or from data, before getName, getQName or
     * resolution are called, since those read it without a null check.
     */
    QName _targetName;

    /**
     * Cache of the resolved attribute; it stays null while the reference cannot be resolved, so
     * each call retries.
     */
    WmAttribute _target;

    public static final String KEY_ATTR_TARGETNAME = "targetName";

    public WmAttributeRef(Schema owner, IData values) {
        super(owner, values);
    }
    
    /**
     * Marks the object as a reference but leaves _targetName unset until data is loaded.
     */
    public WmAttributeRef() {
        _internalType = ATTRIBUTE_REFERENCE;
    }
    
    /**
     * Passes a null name up, because the name is taken from targetName rather than stored on the
     * tag.
     */
    public WmAttributeRef(QName targetName) {
        super(null, ATTRIBUTE_REFERENCE);
        _targetName = targetName;
    }
    
    /**
     * resolve the reference
     */
    WmAttribute getWmAttribute() {        
        // Searches without extra schemas, so only the owner and the schema registry are consulted.
        return getWmAttribute(null);
    }

    /**
     * resolve the reference
     */
    WmAttribute getWmAttribute(Schema[] schemas) {
        // A destroyed target is dropped so the lookup below runs again against current schemas.
        if( _target != null && _target.isDestroyed() ) {
            _target = null;
        }
        if( _target == null ) {
            // With an unqualified target, the owner's attributes are tried first, then each extra
            // schema that also has no target namespace. The first match wins.
            if( _targetName.getNamespace() == null ) {
                _target = _owner.getAttribute(_targetName.getNCName());
                if( _target == null && schemas != null ) {
                    for( int i= 0; i < schemas.length; i++ ) {
                        if( schemas[i].getTargetNamespace() == null ) {
                            _target = schemas[i].getAttribute(_targetName.getNCName());
                            if( _target != null ) {
                                break;
                            }
                        }
                    }
                }
            }
            else {
                // With a qualified target, the registry lists the node names for that namespace.
                // Each one is looked up in the owner's namespace, only schema nodes are searched,
                // and the search stops at the first schema holding the attribute. Without an
                // owner, null is returned and nothing is cached.
                NSName[] qnames = SchemaRegistry.resolve(_targetName.getNamespace());
                if( qnames != null ) {
                    buildTargetLoop:
                    for( int i= 0; i < qnames.length; i++ ) {
                        if( _owner == null ) {
                            return null;
                        }
                        NSNode node = _owner.getNamespace().getNode(qnames[i]);
                        if( node != null && node.getNodeTypeObj().equals(NSSchema.TYPE) ) {
                            Schema schema = (Schema)node;
                            _target = schema.getAttribute(_targetName.getNCName());
                            if( _target != null ) {
                                break buildTargetLoop;
                            }
                        }
                    }
                }
            }
        }
        // May be null; nothing is cached in that case, so the next call resolves again.
        return _target;
    }

    /**
     * @see Attribute
     */
    public String getName() {
        // The name always comes from the target name's local part, because setName is ignored.
        return _targetName.getNCName();
    }

    /**
     * @see Attribute
     */
    public QName getQName() {
        // An unqualified target takes the owner's target namespace, so local name "lang" under
        // owner namespace "urn:a" yields {urn:a}lang.
        if( _targetName.getNamespace() == null && _owner != null ) {
            return QName.create(_owner.getTargetNamespace(), _targetName.getNCName());
        }
        return _targetName;
    }

    /**
     * @see Attribute
     */
    public ContentType getType() {
        // The type always comes from the target and is null while the reference is unresolved.
        WmAttribute attribute = getWmAttribute(getSchemas());
        if( attribute != null ) {
            return attribute.getType();
        }
        return null;
    }

    /**
     * @see Attribute
     */
    public String getDefaultValue() {
        // A default set on the reference itself overrides the target's default.
        String defaultValue = super.getDefaultValue();
        if( defaultValue == null ) {
            WmAttribute attribute = getWmAttribute(getSchemas());
            if( attribute != null ) {
                defaultValue = attribute.getDefaultValue();
            }
        }
        return defaultValue;
    }

    /**
     * @see Attribute
     */
    public String getFixedValue() {
        // A fixed value set on the reference wins; otherwise the target's fixed value is used.
        String fixedValue = super.getFixedValue();
        if( fixedValue == null ) {
            WmAttribute attribute = getWmAttribute(getSchemas());
            if( attribute != null ) {
                fixedValue = attribute.getFixedValue();
            }
        }
        return fixedValue;
    }

    /**
     * @see Attribute
     */
    public String getCII() {
        // The reference's own CII is used unless it is null. If the reference has its own default
        // but the target declares a fixed value, the target's CII replaces it, so a fixed target
        // overrides a local default.
        String CII = super.getCII();
        if( CII == null ) {
            WmAttribute attribute = getWmAttribute(getSchemas());
            if( attribute != null ) {
                CII = attribute.getCII();
            }
        }
        else {
            if( _default != null ) {
                WmAttribute attribute = getWmAttribute(getSchemas());
                if( attribute != null ) {
                    if( attribute._fixed != null ) {
                        CII = attribute.getCII();
                    }
                }
            }
        }
        return CII;
    }

    /**
     * @see Attribute
     */
    public void setName(String name) {
    }

    /**
     * @see Attribute
     */
    public void setType(ContentType type) {
    }

    /**
     * Ignored, like setName and setType, because identity comes from the target name.
     */
    public void setNamespaceURI(String xmlns) {
    }

    /**
     * @see com.wm.util.coder.ValuesCodable
     */
    public Values getValues()
    {
        // Stores the target name as a nested Values under "targetName", or null when none is set.
        Values values = super.getValues();
        Values value = new Values(
            new Object[][]{
                                {KEY_ATTR_TARGETNAME, _targetName != null ? _targetName.getValues() : null}
                          });
        return values.copyFrom(value);
    }

    public void setValues(Values values)
    {
        super.setValues(values);
        _targetName = QName.create(values.getValues(KEY_ATTR_TARGETNAME));
    }

    public IData getAsData()
    {
        IData values = super.getAsData();
		IDataCursor ic = values.getCursor();
        // The key is omitted entirely when no target name is set, unlike getValues, which writes
        // null.
        if( _targetName != null ) {
            ic.insertAfter(KEY_ATTR_TARGETNAME, _targetName.getAsData());
        }
        ic.destroy();
        return values;
    }

    public void setFromData(IData values)
    {
        super.setFromData(values);
		IDataCursor ic = values.getCursor();
        _targetName = QName.create((IData)IDataUtil.get(ic, KEY_ATTR_TARGETNAME));
        ic.destroy();
    }
    
    public String toString()
    {
        // Does not include the superclass text; the result starts with ";" and lists only the
        // target name.
        StringBuffer sb = new StringBuffer(";");
        sb.append(" " + KEY_ATTR_TARGETNAME + " = [" + _targetName + ']');
        return sb.toString();
    }
    
    public Values getView() {
        Values values = super.getView();
        // The target name appears in the view under "ref" rather than "targetName".
        Values value = new Values(new Object[][]{{"ref", _targetName != null ? _targetName.getView() : null}});
        return values.copyFrom(value);
    }

    public Integer createID()
    {
        // Delegates so that a reference profiles the same as the attribute it points to.
        WmAttribute attribute = getWmAttribute(getSchemas());
        if( attribute != null ) {
            return attribute.createID();
        }
        else {
            return null; // reference is lost
        }
    }

    /**
     * True only if resolution, including the stored schemas, finds a target.
     */
    boolean targetExists() {
        return getWmAttribute(getSchemas()) != null;
    }

    public boolean isAugmentable()
    {
        // The reference's own augmentability is checked first, and the target's is checked only
        // when that is false.
        if (super.isAugmentable()) {
            return true;
        }
        WmAttribute attribute = getWmAttribute(getSchemas());
        if( attribute != null ) {
            return attribute.isAugmentable();
        }
        return false;
    }

    /**
     * Always reports itself as a proxy for another declaration.
     */
    public boolean isProxy() {
        return true;
    }
    
} // WmAttributeRef
