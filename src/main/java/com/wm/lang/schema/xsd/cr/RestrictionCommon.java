/*
 * Handles XSD restriction for complex content and shares base-type lookup with simple
 * restrictions. translateC first builds the base type into its own Space through
 * processBaseDefinition. It then translates the restriction's children into a second Space.
 * Finally it merges the two into the parent: the models and elements come from the restriction,
 * and the attributes come from the base list after it has been narrowed, merged and pruned.
 * Subclasses supply createSimpleType(QName…), which resolves built-in or named simple bases. The
 * ACTION table and isRestrictive decide whether an attribute wildcard restriction is allowed.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

public abstract class RestrictionCommon extends Expression
{

    /**
     * The base is resolved before the children are translated, so baseSpace is complete when the
     * restriction's attributes are matched against it; with no base attribute, baseSpace stays
     * empty and every restricted attribute is reported missing.
     */
    protected void translateC(final ElementNode node, final XSDWorkspace workspace, final Space parentSpace, final String baseIdentifier) throws WMDocumentException {
        final String base = node.getAttributeValue(null, Expression.BASE);
        final Space localSpace = new Space();
        final Space baseSpace = new Space();
        if (base != null) {
            this.processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
        }
        super.translate(node, workspace, localSpace, baseIdentifier);
        // A restriction's content models and elements replace the base's ones, so the base's
        // models are never copied to the parent.
        parentSpace.mixed = false;
        Expression.copy(localSpace.models, parentSpace.models);
        Expression.copy(localSpace.elements, parentSpace.elements);
        final Vector rAttrs = localSpace.attributes;
        final Vector sAttrs = baseSpace.attributes;
        final Vector pAttrs = localSpace.prohibited;
        final int size = rAttrs.size();
        // Each attribute the restriction redeclares must match a base attribute by QName; its
        // settings are then applied onto the base entry in sAttrs in place.
        for (int i = 0; i < size; ++i) {
            final WmAttribute restrictedAttribute = (WmAttribute)rAttrs.elementAt(i);
            // A negative index is treated as meaning there is no base declaration with that name.
            final int index = lookup(sAttrs, restrictedAttribute.getQName());
            if (index < 0) {
                workspace.addError(baseIdentifier, this.getSource(node), "XSDC-006", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL, null));
            }
            else {
                final WmAttribute superAttribute = (WmAttribute)sAttrs.elementAt(index);
                // A base wildcard is narrowed with the wildcard rules instead of being merged
                // field by field.
                if (superAttribute instanceof AnyAttribute) {
                    this.applyRestriction((AnyAttribute)superAttribute, (AnyAttribute)restrictedAttribute, node, workspace, baseIdentifier);
                }
                else {
                    this.merge((WmAttribute)sAttrs.elementAt(index), restrictedAttribute);
                }
            }
        }
        // Prohibited names are taken out of the base list itself, so the attributes copied to the
        // parent below no longer contain them.
        for (int size2 = pAttrs.size(), j = 0; j < size2; ++j) {
            final QName prohibitedAttributeName = (QName)pAttrs.elementAt(j);
            final int index = lookup(sAttrs, prohibitedAttributeName);
            if (index < 0) {
                workspace.addError(baseIdentifier, this.getSource(node), "XSDC-006", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL, null));
            }
            else {
                sAttrs.removeElementAt(index);
            }
        }
        // sAttrs now holds the base attributes with redeclared ones updated and prohibited ones
        // removed; this is the restricted type's full attribute set.
        Expression.copy(sAttrs, parentSpace.attributes);
        Expression.copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
        parentSpace.put(baseSpace.getType());
    }
    
    /**
     * Fills space according to what the base QName resolves to. A simple type from this workspace
     * (abstraction type 1) or a built-in name goes to createSimpleType. A workspace type with
     * abstraction type 2 has its definition translated. An anyType name gets one open attribute
     * wildcard. Any other name is reported as XSDC-005. In each case that succeeds, the base name
     * is added to the type hierarchy.
     */
    protected void processBaseDefinition(final String base, final ElementNode node, final XSDWorkspace workspace, final Space space, final String baseIdentifier) throws WMDocumentException {
        final QName baseQName = this.computeQName(base, node, workspace, baseIdentifier);
        final Type type = (Type)workspace.types.get(baseQName);
        if ((type != null && type.getAbstractionType() == 1) || BuiltIns.current().containsKey(baseQName)) {
            SimpleType simpleType = null;
            // Workspace simple types are translated from their definition node; built-ins and
            // anySimpleType names go to the subclass hook, which works from the QName alone.
            if (type != null && !Expression.ANY_SIMPLE_TYPE_NAMES.contains(baseQName)) {
                this.createSimpleType(type.getDefinition(), workspace, space, baseIdentifier);
            }
            else {
                this.createSimpleType(baseQName, workspace, space, baseIdentifier, node);
            }
            space.typeHeirarchy.add(baseQName);
        }
        else if (type != null && type.getAbstractionType() == 2) {
            final ElementNode typeNode = type.getDefinition();
            // The base definition becomes the current node only while it is translated, so errors
            // and lookups made during that pass refer to it; popCurrent restores the restriction's
            // node.
            workspace.pushCurrent(typeNode);
            super.translate(typeNode, workspace, space, baseIdentifier);
            workspace.popCurrent();
            space.typeHeirarchy.add(baseQName);
        }
        else if (Expression.ANY_TYPE_NAMES.contains(baseQName)) {
            space.typeHeirarchy.add(baseQName);
            // Giving an anyType base a wildcard attribute lets a restriction of anyType declare
            // attributes: each one then finds this wildcard in lookup and goes through
            // applyRestriction.
            space.attributes.addElement(this.createAnyAttribute());
        }
        else {
            workspace.addError(baseIdentifier, this.getSource(node), "XSDC-005", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION, null));
        }
    }
    
    /**
     * Copies only what the restriction actually sets onto the base attribute: usage only if it was
     * specified, default and fixed only when non-null, and the type unless it is the ur-type. The
     * WSDL array-type flag is always overwritten. With a null argument, nothing happens.
     */
    protected void merge(final WmAttribute superAttribute, final WmAttribute restrictedAttribute) {
        if (superAttribute == null || restrictedAttribute == null) {
            return;
        }
        final String defaultValue = restrictedAttribute.getDefaultValue();
        final String fixedValue = restrictedAttribute.getFixedValue();
        final boolean required = restrictedAttribute.isRequired();
        final boolean wsdlarraytype = restrictedAttribute.useWsdlArrayType();
        final ContentType type = restrictedAttribute.getType();
        if (restrictedAttribute.isUsageSpecified()) {
            superAttribute.setRequired(required);
        }
        if (defaultValue != null) {
            superAttribute.setDefaultValue(defaultValue);
        }
        if (fixedValue != null) {
            superAttribute.setFixedValue(fixedValue);
        }
        if (type != null && !restrictedAttribute.isURType()) {
            superAttribute.setType(type);
        }
        superAttribute.setUseWsdlArrayType(wsdlarraytype);
    }
    
    protected void createSimpleType(final ElementNode node, final XSDWorkspace workspace, final Space space, final String baseIdentifier) throws WMDocumentException {
        super.translate(node, workspace, space, baseIdentifier);
    }
    
    /**
     * The qualifiers are read before the base model is updated, so the switch uses the original
     * pair. processContents and the qualifier are overwritten before the check, so the base model
     * carries them even when an error is reported. ACTION is indexed [base][derived]; for example,
     * ACTION[1][0] is ERROR and ACTION[0][2] is PASS_THRU.
     */
    protected void applyRestriction(final AnyAttribute base, final AnyAttribute derived, final ElementNode node, final XSDWorkspace workspace, final String baseIdentifier) throws WMDocumentException {
        final Any baseModel = base.getModel();
        final Any derivedModel = derived.getModel();
        final int baseQualifier = baseModel.getQualifier();
        final int derivedQualifier = derivedModel.getQualifier();
        baseModel.setProcessContents(derivedModel.getProcessContents());
        baseModel.setQualifier(derivedQualifier);
        switch (RestrictionCommon.ACTION[baseQualifier][derivedQualifier]) {
            case PASS_THRU: {
                baseModel.setURIs(derivedModel.getURIs());
                break;
            }
            // When isRestrictive returns false, control drops into the ERROR case, so an invalid
            // narrowing is reported as XSDC-014 and the base URIs stay as they were.
            case PASS_IF: {
                if (this.isRestrictive(baseQualifier, baseModel.getURIs(), derivedQualifier, derivedModel.getURIs())) {
                    baseModel.setURIs(derivedModel.getURIs());
                    break;
                }
                // not a valid restriction: fall through and report it
            }
            case ERROR: {
                workspace.addError(baseIdentifier, this.getSource(node), "XSDC-014", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION, null));
                break;
            }
        }
    }
    
    /**
     * Compares the two URI sets by qualifier. For a base Q_NOT with a derived Q_NOT, every derived
     * URI must be in the base set. For a base Q_NOT with a derived Q_SPECIFIC, no derived URI may
     * be in the base set. For a base Q_SPECIFIC, every base URI must be in the derived set, so
     * base {a,b} with derived {a} gives false. Any other pair gives true.
     */
    protected boolean isRestrictive(final int baseQualifier, final HashSet baseURIs, final int derivedQualifier, final HashSet derivedURIs) {
        if (baseQualifier == Any.Q_NOT) {
            final Object[] items = derivedURIs.toArray();
            if (derivedQualifier == Any.Q_NOT) {
                for (int i = 0; i < items.length; ++i) {
                    if (!baseURIs.contains(items[i])) {
                        return false;
                    }
                }
                return true;
            }
            if (derivedQualifier == Any.Q_SPECIFIC) {
                for (int i = 0; i < items.length; ++i) {
                    if (baseURIs.contains(items[i])) {
                        return false;
                    }
                }
                return true;
            }
        }
        else if (baseQualifier == Any.Q_SPECIFIC) {
            final Object[] items = baseURIs.toArray();
            for (int i = 0; i < items.length; ++i) {
                if (!derivedURIs.contains(items[i])) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
    
    /**
     * Wraps a new wildcard model in an attribute so it can sit in an attribute list like any
     * declared attribute.
     */
    protected AnyAttribute createAnyAttribute() {
        final AnyAttribute wildcardAttr = new AnyAttribute();
        final Any any = Any.createAny(1, 1);
        wildcardAttr.setModel(any);
        return wildcardAttr;
    }
    
    protected abstract void createSimpleType(final QName base, final XSDWorkspace workspace, final Space space, final String baseIdentifier, final ElementNode context) throws WMDocumentException;
    
    static final int PASS_THRU = 0;
    static final int PASS_IF = 1;
    static final int ERROR = 2;
    /**
     * Rows are the base qualifier and columns the derived qualifier: the first row passes every
     * derived value through, and the other rows reject some pairs or defer to isRestrictive.
     */
    static final int[][] ACTION;
    
    static {
        ACTION = new int[][] { { PASS_THRU, PASS_THRU, PASS_THRU }, { ERROR, PASS_IF, PASS_IF }, { ERROR, ERROR, PASS_IF } };
    }
}
