/*
 * Translates an XSD restriction element, dispatching on whether the workspace is building a
 * complex type. On the complex path it uses translateC. On the simple path it resolves exactly one
 * base, either the base attribute or an inline simpleType child. It derives a new simple type from
 * that base, applies the facets gathered in the workspace, and puts the result into the parent
 * Space. It also implements the QName base hook, either creating a built-in datatype by name or
 * cloning a named type from the workspace namespace.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

public class RestrictionExp extends RestrictionCommon {
    public void translate(final ElementNode node, final XSDWorkspace workspace, final Space parentSpace, final String baseIdentifier) throws WMDocumentException {
        if (workspace.isCreatingComplexType()) {
            this.translateC(node, workspace, parentSpace, baseIdentifier);
        }
        else {
            this.translateS(node, workspace, parentSpace, baseIdentifier);
        }
    }

    protected void translateS(final ElementNode node, final XSDWorkspace workspace,
            final Space parentSpace, final String baseIdentifier)
            throws WMDocumentException {
        final String base = node.getAttributeValue(null, Expression.BASE);
        final Space localSpace = new Space();
        final Space baseSpace = new Space();
        // Children are translated first; this fills localSpace with any inline simpleType and the
        // workspace with the facets found.
        super.translate(node, workspace, localSpace, baseIdentifier);

        final Values facets = workspace.facets.compose();
        // Clearing right after composing keeps this restriction's facets from being applied to the
        // next type that is translated.
        workspace.facets.clear();

        final boolean facetsFound = facets.size() > 0;
        final boolean baseFound = base != null;
        final boolean simpleTypeFound = localSpace.getType() != null;

        // Exactly one base source is allowed. If both or neither are present, the error is
        // reported and an ur-type definition is put in the parent, so the parent still receives a
        // type.
        if ((baseFound && simpleTypeFound) || (!baseFound && !simpleTypeFound)) {
            workspace.addError(
                    baseIdentifier,
                    this.getSource(node),
                    "XSDC-013",
                    new LocalizedMessage(
                            XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INVALID_SYNTAX, null));
            parentSpace.put(this.createURTypeDefinition(node));
        } else {

            SimpleType baseType = null;
            if (simpleTypeFound) {
                baseType = (SimpleType) localSpace.getType();
                Expression.copy(localSpace.typeHeirarchy, parentSpace.typeHeirarchy);
            } else {
                this.processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
                baseType = (SimpleType) baseSpace.getType();
                Expression.copy(baseSpace.typeHeirarchy,
                        parentSpace.typeHeirarchy);
            }

            SimpleType simpleType = null;
            try {
                // If derivation throws, simpleType stays null and is put into the parent as is.
                simpleType = SimpleTypeUtil.deriveFrom(baseType);
            } catch (Exception ex) {
            }

            if (facetsFound) {
                try {
                    // The collected facets are merged with those the derived type already has,
                    // then applied together using the workspace locale; if rejected, XSDC-008
                    // names the datatype class and the exception text.
                    final IData currentFacets = simpleType.getFacets();
                    IDataUtil.merge(facets, currentFacets);
                    try {
                        simpleType.setFacets(currentFacets, workspace.getLocale());
                    } catch (final Exception ex) {
                        final Object[] subs = {((Datatype)simpleType).getClass().getName(), ex.toString()
                        };
                        workspace
                                .addError(
                                        baseIdentifier,
                                        this.getSource(node),
                                        "XSDC-008",
                                        new LocalizedMessage(
                                                XSDCompilerMessageBundle.class,
                                                XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS,
                                                null, subs));
                    }
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
            }

            parentSpace.put(simpleType);
        }
    }
    /**
     * For anySimpleType names, the datatype is created from the name attribute of the enclosing
     * element, and its hierarchy is looked up in BuiltIns under the current target namespace. If
     * creation throws, XSDC-007 is reported and an ur-type is put instead. Other names are cloned
     * from the workspace namespace, and the clone's own hierarchy set is copied into space.
     */
    protected void createSimpleType(final QName base, final XSDWorkspace workspace, final Space space, final String baseIdentifier, final ElementNode context) throws WMDocumentException {
        SimpleType type = null;
        if (Expression.ANY_SIMPLE_TYPE_NAMES.contains(base)) {
            final ElementNode sComponent = (ElementNode)context.getParent();
            final String name = sComponent.getAttributeValue(null, Expression.NAME);
            try {
                type = Datatype.create(name);
                if (type != null) {
                    final QName[] types = BuiltIns.current().getTypeHeirarchy(QName.create(workspace.getCurrentTargetNamespace(), name));
                    if (types != null) {
                        for (int i = 0; i < types.length; ++i) {
                            space.typeHeirarchy.add(types[i]);
                        }
                    }
                }
                space.put(type);
            }
            catch (Exception ex) {
                workspace.addError(baseIdentifier, this.getSource(context), "XSDC-007", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_BUILT_IN_TYPE, null, name));
                space.put(this.createURTypeDefinition(context));
            }
        }
        else {
            type = SimpleTypeUtil.clone(workspace.ns, base);
            space.put(type);
            if (type != null) {
                final HashSet set = type.getTypeHeirarchy();
                if (set != null) {
                    final QName[] types2 = new QName[set.size()];
                    set.toArray(types2);
                    for (int j = 0; j < types2.length; ++j) {
                        space.typeHeirarchy.add(types2[j]);
                    }
                }
            }
        }
    }
}
