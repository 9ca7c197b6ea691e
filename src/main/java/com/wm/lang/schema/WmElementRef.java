/*
 * Stands in for an element declaration named by a QName. It finds the declared element on demand
 * and forwards reads, validation, augmentation, ID creation and record building to it.
 * getWmElement resolves an unqualified name in the owning schema and then in supplied schemas that
 * have no target namespace. It resolves a qualified name through the schemas the registry lists
 * for that namespace. A found target is cached until it reports itself destroyed, and most callers
 * resolve with getSchemas(), so setSchemas must run first when other schemas matter, as
 * createRecord does.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * A WmElementRef is a reference to an element declaration
 */
public class WmElementRef extends WmElement
    implements ValuesCodable, Showable
{
    static final boolean debug = false;

    /**
     * This is the name of the element that this references.
     */
    QName _targetName;
    /**
     * Cached result of the last successful lookup; a failed lookup leaves it null, so every later
     * call searches again.
     */
    WmElement _target;

    public static final String KEY_ELEMENT_TARGETNAME = "targetName";

    public WmElementRef(Schema owner, IData values) {
        super(owner, values);
    }

    public WmElementRef() {
        // The target name stays null here until setValues or setFromData assigns it.
        _internalType = ELEMENT_REFERENCE;
    }

    public WmElementRef(QName targetName) {
        super(null, ELEMENT_REFERENCE);
        _targetName = targetName;
    }

    WmElement getWmElement() {
        // Resolves with no extra schemas, so an unqualified name is looked up only in the owning
        // schema.
        return getWmElement(null);
    }

    WmElement getWmElement(Schema[] schemas) {
        if (_target != null) {
            // A destroyed target is dropped so that the lookup below runs again against the
            // current declarations.
            if (_target.isDestroyed()) _target = null;
        }
        if (_target == null) {
            // An unqualified name is searched in the owning schema first, then in each supplied
            // schema that also has no target namespace; the first match wins.
            if (_targetName.getNamespace() == null) {
                _target = _owner.getElement(_targetName.getNCName());

                if (_target == null && schemas != null) {
                    for (int i = 0; i < schemas.length; i++) {
                        if (schemas[i].getTargetNamespace() == null)
                            {
                            _target = schemas[i].getElement(_targetName.getNCName());

                            if (_target != null) break;
                        }
                    }
                }
            } else {
                // The registry maps a qualified namespace to schema node names; each is looked up
                // in the owner's namespace and skipped unless it is a schema, and the first one
                // declaring the element wins, while no registry entry returns null without
                // touching the cache.
                NSName[] qnames = SchemaRegistry.resolve(_targetName.getNamespace());
                if (qnames == null) {
                    return null;
                }
                for (int i = 0; i < qnames.length; i++) {
                    NSNode node = _owner.getNamespace().getNode(qnames[i]);
                    if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
                        Schema schema = (Schema) node;
                        _target =
                            schema.getElement(_targetName.getNCName());
                        if (_target != null) break;
                    }
                }
            }
        }
        return _target;
    }

    public String getName() {
        return _targetName.getNCName();
    }

    public QName getQName() {
        // An unqualified target takes the owner's target namespace: NCName item with owner
        // namespace ns1 gives the QName ns1 item, while a qualified target is returned as stored.
        if (_targetName.getNamespace() == null && _owner != null) {
            return QName.create(_owner.getTargetNamespace(), _targetName.getNCName());
        }
        return _targetName;
    }

    public ContentType getType() {
        // Each of these reads resolves through the current schemas and yields null, or false for
        // isAbstract, when the target cannot be found.
        WmElement element = getWmElement(getSchemas());
        return (element != null) ? element.getType() : null;
    }

    public String getDefaultValue() {
        WmElement element = getWmElement(getSchemas());
        return (element != null) ? element.getDefaultValue() : null;
    }

    public String getFixedValue() {
        WmElement element = getWmElement(getSchemas());
        return (element != null) ? element.getFixedValue() : null;
    }

    public boolean isAbstract() {
        WmElement element = getWmElement(getSchemas());
        return (element != null) ? element.isAbstract() : false;
    }

    public boolean isProxy() {
        // Reports true, unlike the WmTag default, so callers can tell this tag forwards to another
        // declaration.
        return true;
    }

    public HashSet getSubstitutableFor() {
        WmElement element = getWmElement(getSchemas());
        return (element != null) ? element.getSubstitutableFor() : null;
    }

    public void setName(String ncName) {
        // it never make sense to set name on a reference!
        return;
    }

    public void setType(ContentType type) {
        // it never make sense to set type on a reference!
        return;
    }

    public void setDefaultValue(String defaultValue) {
        // it never makes sense to set default on a reference!
        return;
    }

    public void setFixedValue(String fixedValue) {
        // it never makes sense to set fixed value on a reference!
        return;
    }

    public void setTagType(int tagType) {
        // Tag type and the abstract flag are ignored as well, like the other setters here.
        return;
    }

    public void setAbstract(boolean isAbstract) {
        return;
    }

    public void setSubstitutableFor(HashSet substitutableFor) {
        // it never makes sense to set substitutable for on a reference!
        return;
    }

    public void setNamespaceURI(String xmlns) {
        // the namespace has no effect on the behavior of a reference
        return;
    }

    public Values getValues() {
        Object[][] o =
            {
                { KEY_ELEMENT_TARGETNAME, (_targetName != null ? _targetName.getValues() : null)}
            };
        // The target name is merged into the base values under targetName, in the QName's own
        // values form.
        return super.getValues().copyFrom(new Values(o));
    }

    public void setValues(Values values) {
        super.setValues(values);
        // Only the name is replaced; an already cached target is left as it is.
        _targetName = QName.create(values.getValues(KEY_ELEMENT_TARGETNAME));
    }

    public IData getAsData() {
        IData  values = super.getAsData();
        IDataCursor ic = values.getCursor();

        // The key is added only when a target name exists, so a reference without one serializes
        // like its base.
        if (_targetName != null)
            ic.insertAfter(KEY_ELEMENT_TARGETNAME,
                           _targetName.getAsData()
                           );
        ic.destroy();
        return values;
    }

    public void setFromData(IData values) {
        super.setFromData(values);
        IDataCursor ic = values.getCursor();
        _targetName = QName.create((IData)
                                   IDataUtil.get(ic, KEY_ELEMENT_TARGETNAME));
        ic.destroy();
    }

    public void validate(ElementNode node, NodeWorkspace workspace,
                         String baseLocationPath) {
        // When the target cannot be resolved, the node is not validated and error NV-012 is
        // recorded under this reference's name at the base path.
        WmElement element = getWmElement(getSchemas());
        if (element != null) {
            element.validate(node, workspace, baseLocationPath);
        } else {
            // this a big deal!!
            // element cannot be resolved!!
            // so how do we know this node is correct?!!
            //
            workspace.addError(baseLocationPath,
                               this.getName(),
                               "NV-012",
                               new LocalizedMessage(ValidationMessageBundle.class,
                                                    ValidationMessageBundle.MESSAGE_LOST_ELEMENT_DECL,
                                                    null));
        }
    }

    public void augment(ElementNode node, NodeWorkspace workspace) {
        // An unresolved target means nothing is augmented and, unlike validate, no error is
        // recorded.
        WmElement element = getWmElement(getSchemas());
        if (element != null) {
            element.augment(node, workspace);
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Shows only the target name after a leading semicolon, not the base fields.
        sb.append(';');
        sb.append(" targetName = " + '[' + _targetName + ']');

        return sb.toString();
    }

    public Values getView() {
        // The base view gains the target under the key ref.
        Object[][] o =
            {
                { "ref", (_targetName != null ? _targetName.getView() : null) }
            };
        return super.getView().copyFrom(new Values(o));
    }


    public WmElement getTargetElement() {
        return getWmElement(getSchemas());
    }

    public NSField createRecord(Builder builder, Context context) {
        // The context's schemas are stored first so that getTargetElement can search them while
        // resolving the target.
        setSchemas(context.getSchemas());
        WmElement element = getTargetElement();
        // A target that uses a SOAP array builds its own record, bypassing the builder.
        if ( element!=null && element.useSoapArray() ){
            return element.createSoapArrayRecord(builder, context);
        }
        NSField nsf = builder.build(this, context);
        // For a record reference built while the context is creating a remote record, the flag is
        // cleared before populating the referenced record, so createRecord calls reached from
        // populate see it cleared; a plain record field is populated directly and any other field
        // is returned as built.
        if (nsf.getType() == NSField.FIELD_RECORD_REF && context.isCreatingRemoteRecord()) {
            // populate the remote record!!
            context.resetCreatingRemoteRecord();
            NSRecordRef nsrr = (NSRecordRef)nsf;
            this.populate(nsrr.getNSRecord(), builder, context);
        } else if (nsf.getType() == NSField.FIELD_RECORD) {
            this.populate((NSRecord)nsf, builder, context);
        }
        return nsf;
    }

    public Integer createID() {
        // Here, we set the reference flag
        Profiler profiler = Profiler.create();
        profiler.setReferenceFlag();
        WmElement element = getWmElement(getSchemas());
        if (element != null) {
            profiler.combine(element.createID());
        }
        return profiler.createID();
    }

    public void collectRepeatingQNames(
        HashSet repeatableQNames,
        HashSet repeatingQNames,
        Schema[] schemas,
        HashSet repeatableCTypes)
        throws LocalizedException {

        // get the referenced element.

        WmElement refElement = getWmElement(schemas);
        if (refElement != null) {
            refElement.collectRepeatingQNames(
                repeatableQNames,
                repeatingQNames,
                schemas,
                repeatableCTypes);
        }
    }
}
