/*
 * Models a wildcard attribute whose name-matching rules are kept in an Any model. The model is
 * nested under the "wildcard" key when the attribute is stored in Values or IData. equals treats
 * the wildcard as matching a QName only when wildcard matching is switched on. validate applies
 * the model's processContents mode by checking the attribute against a reference to a declaration
 * with the same name. No record field is ever built from it.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.xml.Attribute;
import com.wm.util.QName;
import com.wm.util.Values;

public class AnyAttribute extends WmAttribute {
    /**
     * The wildcard rules. When this is null, no name matches and validate checks nothing.
     */
    Any _model;

    static final String SYMBOL_ANY = "$$ANY_ATTRIBUTE"; 
    static final String KEY_AA_WILDCARD = "wildcard";

    public AnyAttribute() {
        super(SYMBOL_ANY, ATTRIBUTE_ANY);
    }

    public AnyAttribute(Schema owner, IData values) {
        super(owner, values);
    }

    /**
     * Always writes the wildcard key, with a null value when there is no model. getAsData instead
     * leaves the key out.
     */
    public Values getValues() {
        Object[][] pairs = {
            { KEY_AA_WILDCARD, _model != null ? _model.getValues() : null },
        };
        return super.getValues().copyFrom(new Values(pairs));
    }

    public void setValues(Values values) {
        super.setValues(values);

        // A present wildcard entry rebuilds the model with no owner; an absent one clears it.
        Values in = values.getValues(KEY_AA_WILDCARD);
        if (in != null)
            _model = Any.createAny(in, null);
        else
            _model = null;
    }

    public IData getAsData() {
        IData val = super.getAsData();
        if (_model != null) {
            IDataCursor ic = val.getCursor();
            ic.insertAfter(KEY_AA_WILDCARD, _model.getAsData());
            ic.destroy();
        }
        return val;
    }

    public void setFromData(IData values) {
        super.setFromData(values);
        IDataCursor ic = values.getCursor();
        IData in = (IData)IDataUtil.get(ic, KEY_AA_WILDCARD);
        // The cursor is released before the nested model is built, because only the extracted
        // IData is needed.
        ic.destroy();
        if (in != null)
            _model = Any.createAny(in, null);
        else
            _model = null;
    }

    public Any getModel() {
        return _model;
    }

    public void setModel(Any model) {
        _model = model;
    }

    boolean isWildCard() {
        return true;
    }

    /**
     * The flag must be true for any match. Names held in Reserve are refused before the QName
     * test. Everything else defers to the model's namespace check.
     */
    boolean equals(Object lhs, boolean turnOnWildCardMatching) {
        if (!turnOnWildCardMatching)
            return false;

        // Names held in Reserve are never matched by the wildcard.
        if (Reserve.current().contains(lhs))
            return false;

        if (lhs instanceof QName) {
            QName name = (QName)lhs;
            if (_model != null)
                return _model.equals(name);
        }
        return false;
    }

    /**
     * The check does nothing once the workspace is completed. PC_SKIP accepts the attribute
     * unchecked. PC_LAX checks it only when a declaration with its namespace and local name
     * exists. Any other mode always validates it through a reference owned by this attribute's
     * owner.
     */
    public void validate(Attribute attr, NodeWorkspace workspace,
                         String baseLocationPath) {
        if (workspace.completed)
            return;

        if (_model != null) {
            int processContents = _model.getProcessContents();
            if (processContents == Any.PC_SKIP)
                return;

            QName name = QName.create(attr.getNamespaceUri(), attr.getLocalName());
            WmAttributeRef ref = new WmAttributeRef(name);
            ref.setOwner(getOwner());

            if (processContents == Any.PC_LAX && !ref.targetExists())
                return;
            else
                ref.validate(attr, workspace, baseLocationPath);
        }
    }

	public NSField createRecord(Builder builder, Context context)
	{
		// a wildcard attribute produces no field
		return null;
	}
	
}
