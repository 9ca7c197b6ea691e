/*
 * Registers named simple type definitions in the workspace and builds SimpleType objects from
 * them. symbolize creates a Type for a definition node, lets the subclass customize it, and stores
 * it in the workspace type table under its qualified name. generate resolves the base attribute
 * into a base SimpleType, adds that base's type hierarchy to the current Space, and then runs the
 * inherited translate on the node. It then merges the workspace's shared facet table into the base
 * type's facets and always clears that table. With stop false the result is a new type derived
 * from the base; with stop true the base itself is returned.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.WmList;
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

abstract public class TypeExp extends Expression {
    public TypeExp() {
        super();
    }

    public void symbolize(ElementNode node, XSDWorkspace currentWorkspace, String baseIdentifier) throws WMDocumentException {
        // The identifier pairs the workspace's current target namespace with the node's name
        // attribute, so equal names under different target namespaces do not collide.
        QName identifier = QName.create(currentWorkspace.getCurrentTargetNamespace(), node.getAttributeValue(null, Expression.NAME));
        Type type = Type.create(identifier, node);

        // The subclass hook runs before the type is stored, so the table only ever receives the
        // customized Type.
        customize(type);

        // put hands back the entry already stored under this name, so a second definition with the
        // same qualified name records XSDC-002.
        Object duplicate = currentWorkspace.types.put(identifier, type);
        if (duplicate != null) {
            currentWorkspace.addError(
                    baseIdentifier,
                    getSource(node),
                    "XSDC-002", //$NON-NLS-1$
                    new LocalizedMessage(XSDCompilerMessageBundle.class,
                    XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA,
                    "")); //$NON-NLS-1$
        }
    }

    abstract void customize(Type type);

    abstract void setBaseType(Type type, QName baseType);

    protected String composeRelativeIdentifier(ElementNode node) {
        return composeRelativeIdentifierUsingName(node);
    }

    /**
     * Recursive: a base found in the workspace type table is generated again from its own
     * definition with stop false, so each level of a user-defined chain yields a type derived from
     * the level below.
     */
    SimpleType generate(ElementNode node, XSDWorkspace currentWorkspace, Space currentSpace, String baseIdentifier, boolean stop) throws WMDocumentException {
        String base = node.getAttributeValue(null, Expression.BASE);
        String derivedBy = node.getAttributeValue(null, Expression.DERIVED_BY);
        String ncName = node.getAttributeValue(null, Expression.NAME);
        SimpleType baseType = null;
        QName baseQName = null;
        // Only the exact value "list" selects list derivation; any other value, or none, takes the
        // non-list paths.
        boolean isList = (derivedBy != null && derivedBy.equals("list"));

        if (base != null) {
            baseQName = computeQName(base, node, currentWorkspace, baseIdentifier);
            if (isList)
                baseType = (SimpleType)new WmList(baseQName);
            else if (base.equals("urSimpleType")) {
                try {
                    baseType = (SimpleType)Datatype.create(ncName);
                    if (baseType != null) {
                        QName[] types = BuiltIns.current().getTypeHeirarchy(QName.create(currentWorkspace.getCurrentTargetNamespace(), ncName));
                        if (types != null) {
                            for (int i = 0; i < types.length; i++)
                                currentSpace.typeHeirarchy.add(types[i]);
                        }
                    }
                }
                catch (Exception ex) {
                    currentWorkspace.addError(
                            baseIdentifier,
                            getSource(node),
                            "XSDC-007", //$NON-NLS-1$
                            new LocalizedMessage(XSDCompilerMessageBundle.class,
                            XSDCompilerMessageBundle.MESSAGE_MISSING_BUILT_IN_TYPE,
                            "", //$NON-NLS-1$
                            ncName));
                }
            }
            else {
                // Workspace definitions are checked before built-ins, so a schema type with the
                // same qualified name as a built-in is used in its place.
                Type type = (Type) currentWorkspace.types.get(baseQName);
                if (type != null)
                    baseType = generate(type.getDefinition(),currentWorkspace,currentSpace,baseIdentifier,false);
                else if (BuiltIns.current().containsKey(baseQName)) {
                    baseType = cloneBuiltInType(baseQName, currentWorkspace);
                    if (baseType != null) {
                        // The cloned built-in carries its own hierarchy set, which is copied into
                        // the Space before the base name itself is added below.
                        HashSet set = baseType.getTypeHeirarchy();
                        if (set != null) {
                            QName[] types = new QName[set.size()];
                            set.toArray(types);
                            for (int i = 0; i < types.length; i++)
                                currentSpace.typeHeirarchy.add(types[i]);
                        }
                    }
                }
                else
                    currentWorkspace.addError(
                            baseIdentifier,
                            getSource(node),
                            "XSDC-005", //$NON-NLS-1$
                            new LocalizedMessage(XSDCompilerMessageBundle.class,
                            XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION,
                             "")); //$NON-NLS-1$
            }

            // With a base attribute that could not be resolved, the method returns here, before
            // translate or any facet handling.
            if (baseType == null)
                return null;

            currentSpace.typeHeirarchy.add(baseQName);
        }

        super.translate(node, currentWorkspace, currentSpace, baseIdentifier);

        if (baseType != null && currentWorkspace.facets.size() > 0) {
            // If no base attribute was given, baseType is still null here, and the facets of such
            // a node are only cleared below.
            IData facets = baseType.getFacets();
            // Workspace facets are merged over the base type's facets and then applied in one
            // setFacets call with the workspace locale; a rejection is reported as XSDC-008,
            // carrying the datatype's class name and the exception text.
            IDataUtil.merge(currentWorkspace.facets.compose(), facets);
            try {
                baseType.setFacets(facets, currentWorkspace.getLocale());
            }
            catch (Exception ex) {
                Object[] subs = new Object[2];
                subs[0] = ((Datatype)baseType).getClass().getName();
                subs[1] = ex.toString();

                currentWorkspace.addError(
                        baseIdentifier,
                        getSource(node),
                        "XSDC-008", //$NON-NLS-1$
                        new LocalizedMessage(XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS,
                        null,
                        subs));
            }
            currentWorkspace.facets.clear();
        }
        else
            currentWorkspace.facets.clear();

        // A failed derivation yields null instead of an exception, so callers see the same null as
        // for an unresolved base.
        if (!stop) {
            try {
                return SimpleTypeUtil.deriveFrom(baseType);
            }
            catch (Exception ex) {
                return null;
            }
        }

        return baseType;
    }

    /**
     * Clones the built-in from the workspace namespace set and derives a new type from the clone.
     * If the clone is null or derivation fails, a fresh string datatype is returned instead, so
     * null comes back only when even that cannot be created.
     */
    SimpleType cloneBuiltInType(QName baseQName, XSDWorkspace currentWorkspace) {
        SimpleType st = SimpleTypeUtil.clone(currentWorkspace.ns, baseQName);
        if (st != null) {
            try {
                return SimpleTypeUtil.deriveFrom(st);
            }
            catch (Exception ex) {}
        }
        try {
            return (SimpleType)Datatype.create("string");
        }
        catch (Exception ex) {
            return null;
        }
    }

}
