/*
 * Translates an XSD restriction element into one type definition, which it puts into the parent
 * Space, along with attributes and type hierarchy. Complex restrictions resolve the base into its
 * own Space and let the superclass parse the children. They then reconcile the local and
 * prohibited attributes against the base's attributes, and apply facets when the base resolves to
 * a simple type. Simple restrictions need exactly one of a base attribute or an inline type,
 * derive a new type from it and apply the combined facets. The workspace facet collector is shared
 * state: each path reads it for a node and then clears it before the next parse.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.cr.RestrictionCommon;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

/**
 * Restriction expression for complex and simple type definitions.
 */
public class RestrictionExp extends RestrictionCommon {


    /**
     * Translate object from ASCII to Binary representation.
     *
     * @param node  ASCII representation.
     * @param workspace  Workspace for expression.
     * @param parentSpace  Parent parse result.
     * @param baseIdentifier  Base Identifier for resolving.
     *
     * @exception  WMDocumentException  Parsing failed.
     */
    public void translate ( ElementNode node, XSDWorkspace workspace, Space parentSpace,
                            String baseIdentifier ) throws WMDocumentException {
        // The workspace flag alone picks the path, so the caller must set it before translating.
        if (workspace.isCreatingComplexType())
            translateC(node, workspace, parentSpace, baseIdentifier);
        else
            translateS(node, workspace, parentSpace, baseIdentifier);

    }

    protected void translateC(ElementNode node, XSDWorkspace workspace, Space parentSpace,
                            String baseIdentifier )  throws WMDocumentException {

        // When the base attribute is absent, baseSpace stays empty, so the lookup of every local
        // or prohibited attribute fails and reports XSDC-006.
        String base   = node.getAttributeValue(null, BASE);

        Space localSpace = new Space();
        Space baseSpace  = new Space();

        // The base is resolved before the children are parsed, so baseSpace already holds the
        // base's attributes, hierarchy and type when they are reconciled below.
        if (base != null)
            processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);

        // The superclass fills localSpace with the restriction's own models, elements, attributes,
        // prohibited names and any inline type.
        super.translate(node, workspace, localSpace, baseIdentifier);
                                    // ASSERTION at this point models are ready

        //--  MODELS
        parentSpace.mixed = false;
        // Only localSpace's models and elements reach the parent; baseSpace's are not copied.
        Expression.copy(localSpace.models, parentSpace.models);
        Expression.copy(localSpace.elements, parentSpace.elements);

        //--  --ATTRIBUTES----
        int    index;
        // rAttrs are the restriction's attributes, sAttrs the base's, pAttrs the QNames of
        // prohibited attributes.
        Vector rAttrs = localSpace.attributes;
        Vector sAttrs = baseSpace.attributes;
        Vector pAttrs = localSpace.prohibited;
        int    size   = rAttrs.size();

        WmAttribute  sAttr , rAttr ;
        QName        qname ;


        //--  --local ATTRIBUTE DECLARATIONS---
        for ( int i = 0; i < size; i++) {
            rAttr  = (WmAttribute) rAttrs.elementAt(i);
            qname  = rAttr.getQName();
            // lookup gives the position of the attribute with this QName in the base list, or a
            // negative value when there is none.
            index  = lookup(sAttrs, qname);

            // A local attribute with no base counterpart is reported and otherwise ignored; it
            // never reaches the result.
            if (index < 0) {
                //--  restricted attribute is not declared in the base
                workspace.addError(baseIdentifier,
                               getSource(node),
                               "XSDC-006",
                               new LocalizedMessage(XSDCompilerMessageBundle.class,
                                                    XSDCompilerMessageBundle.MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL,
                                                    null));
            } else {
                sAttr  = (WmAttribute) sAttrs.elementAt(index);
                // A base wildcard is narrowed by applyRestriction, which casts the local entry to
                // AnyAttribute too. Other base entries are merged in place, so sAttrs itself
                // becomes the result.
                if (sAttr instanceof AnyAttribute) {
                    applyRestriction((AnyAttribute)sAttr, (AnyAttribute)rAttr, node, workspace, baseIdentifier);
                } else {
                    merge( (WmAttribute)sAttrs.elementAt(index), rAttr);
                }
            }
        }

        //--  --Process PROHIBITED ATTRIBUTES---
        int prohibitedSize = pAttrs.size();
        for ( int i = 0; i < prohibitedSize; i++ ) {
            qname = (QName) pAttrs.elementAt(i);
            index = lookup( sAttrs, qname);

            if (index < 0) {
                //--  ASSERTION
                workspace.addError( baseIdentifier,
                                getSource(node),
                                "XSDC-006",
                                new LocalizedMessage(XSDCompilerMessageBundle.class,
                                                     XSDCompilerMessageBundle.MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL,
                                                     null));
                } else {
                    // Removing shifts later entries, but each prohibited name is looked up afresh,
                    // so the shifted indices do not matter.
                    sAttrs.removeElementAt(index);
                }
        }

        // The parent gets the base list after the merges and removals, so no attribute absent from
        // the base can appear in the result.
        Expression.copy(sAttrs, parentSpace.attributes);



        //---- HEIRARCHY: ----//
        Expression.copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);

        //---- BUILT IN TYPES: ----//
        QName    baseQName = computeQName(base, node, workspace, baseIdentifier);

        // Gives null when the base QName names no type held in the workspace; the facet branch is
        // then skipped.
        Type type = (Type)workspace.types.get(baseQName);
        SimpleType st = null;

        TypeDef typedef = baseSpace.getType();
        if (type != null && typedef != null)
            if (type.getAbstractionType() == 2 && typedef.getType() == TypeDef.SIMPLE_TYPE) {
                    st = (Datatype) typedef;

                //--  --Process FACETS    ATTRIBUTES---
                    Constraint[] facets = workspace.facets.composeConstraint(node);
                    // A null result means the restriction carries no facets, and st stays the base
                    // typedef as resolved.
                    if (facets != null) {
                        // The collector is cleared now so this node's facets do not mix with those
                        // collected while the base definition is re-parsed below.
                        workspace.facets.clear();

                        Constraint[] currentFacets = null;

                        // following will get the base:
                        baseQName = st.getQName();
                        // The simple type's own QName is looked up; when the workspace defines it,
                        // its definition node is parsed again to recover its facets.
                        type = (Type)workspace.types.get(baseQName);
                        if (type != null) {
                            ElementNode typeNode = type.getDefinition();
                            // The push and pop bracket the re-parse so the workspace treats the
                            // type's definition as the current node while it is parsed.
                            workspace.pushCurrent(typeNode);
                            super.translate(typeNode, workspace, localSpace, baseIdentifier);
                            workspace.popCurrent();
                                        // again the following fruit of above:
                            st = (SimpleType)localSpace.getType();
                            // The facets written on the base definition are combined with those
                            // already on the parsed type, so the base's own facets override its
                            // inherited ones of the same kind.
                            currentFacets = workspace.facets.composeConstraint(typeNode);
                            //get the facets which are on it's parent.

                            currentFacets = combineConstraints(st.getConstraints(),currentFacets);

                            workspace.facets.clear();
                        }
                        else if (BuiltIns.current().containsKey(baseQName))
                            st = SimpleTypeUtil.clone(workspace.ns, baseQName);

                        try {
                            // Example: new {length} with inherited {pattern, length} yields
                            // {pattern, length}; the restriction's length replaces the inherited
                            // one.
                            if (currentFacets == null)
                                currentFacets = st.getConstraints();
                            facets = combineConstraints(facets , currentFacets);

                            try {
                                st.setConstraints(facets, workspace.getLocale());
                            }
                            catch (Exception  ex) {
                                // A rejected facet set becomes XSDC-008, naming the datatype class
                                // and the exception text.
                                Object[] subs = {((Datatype)st).getClass().getName(), ex.toString()};
                                workspace.addError(baseIdentifier, getSource(node), "XSDC-008",
                                                new LocalizedMessage(XSDCompilerMessageBundle.class,
                                                XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS, null, subs) );
                            }
                        }
                        catch (Exception ex) {System.out.println(ex.getMessage());}
                    }
            }
                                                //--  ADD type
                                                 //    to current space declaration
        if (st != null)
            parentSpace.put(st);
        else
            parentSpace.put(baseSpace.getType());
    }

    protected void translateS(ElementNode node, XSDWorkspace workspace, Space parentSpace,
                            String baseIdentifier )  throws WMDocumentException {

        // The base attribute is read before parsing, but it is resolved only when no inline type
        // is found.
        String base   = node.getAttributeValue(null, BASE);
        Space localSpace = new Space();
        Space baseSpace  = new Space();

        // Parsing the children may place an inline simple type into localSpace and fills the
        // workspace facet collector.
        super.translate(node, workspace, localSpace, baseIdentifier);

        Constraint[] facets = workspace.facets.composeConstraint(node);
        workspace.facets.clear();
        // A present but empty facet array counts as no facets, so the derived type keeps its
        // inherited constraints.
        boolean facetsFound = (facets != null && facets.length > 0);
        boolean baseFound = base != null;
        boolean simpleTypeFound = localSpace.getType() != null;
                                    //--  be sure valid syntax
        if ( (baseFound && simpleTypeFound) || (!baseFound && !simpleTypeFound) ) {
            workspace.addError(baseIdentifier,
                                getSource(node),
                                "XSDC-013",
                                new LocalizedMessage(XSDCompilerMessageBundle.class,
                                                     XSDCompilerMessageBundle.MESSAGE_INVALID_SYNTAX,
                                                     null));
            parentSpace.put(createURTypeDefinition(node));
            return;
        }

                                    //--  base type
        SimpleType baseType = null;
                                    //--  use the inner definition if
                                    //    present, otherwise the base one
        if (simpleTypeFound) {
            // An inline type is used as the base, and its hierarchy is taken from localSpace
            // rather than from a resolved base.
            baseType = (SimpleType)localSpace.getType();
            Expression.copy(localSpace.typeHeirarchy, parentSpace.typeHeirarchy);
        }
        else {
            processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
            baseType = (SimpleType)baseSpace.getType();
            Expression.copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
        }

        SimpleType simpleType = null;

        try
        {
            // The facets are set on the derived type, not on baseType.
            simpleType = SimpleTypeUtil.deriveFrom(baseType);
        }
        catch(Exception ex)
        {
            System.out.println("deriveFrom is wrong"+ex.toString());
        }
        if( facetsFound)
        {
            try
            {
                // Example: restriction facets {maxLength} over inherited {minLength, maxLength}
                // become {minLength, maxLength}, with the restriction's maxLength replacing the
                // inherited one.
                Constraint[] currentFacets = simpleType.getConstraints();
                //get the facets which are on it's parent.
                facets = combineConstraints(facets,currentFacets);
                try
                {
                    simpleType.setConstraints(facets, workspace.getLocale());
                }
                catch(Exception ex)
                {
                    Object[] subs = {((Datatype)simpleType).getClass().getName(), ex.toString()};
                    workspace.addError(baseIdentifier, getSource(node), "XSDC-008",
                                       new LocalizedMessage(XSDCompilerMessageBundle.class,XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS, null, subs) );
                }
            }
            catch(Exception ex)
            {System.out.println(ex.getMessage());}
        }
        // The derived type is put whether or not facets were applied.
        parentSpace.put(simpleType);
    }



    protected void createSimpleType(QName base, XSDWorkspace workspace, Space space,
                                      String baseIdentifier, ElementNode context)
                                                        throws WMDocumentException
    {
        SimpleType type = null;
        // For anySimpleType bases, the datatype is created from the name attribute of the
        // restriction's parent element, not from the base QName.
        if (Expression.ANY_SIMPLE_TYPE_NAMES.contains(base)) {
            ElementNode sComponent = (ElementNode)context.getParent();
            String name = sComponent.getAttributeValue(null, Expression.NAME);
            try {
                type = Datatype.create(name);
                if (type != null) {
                    // The built-in hierarchy is looked up under the current target namespace and
                    // that same name, and is copied only when found.
                    QName[] types = BuiltIns.current().getTypeHeirarchy(QName.create(workspace.getCurrentTargetNamespace(), name));
                    if (types != null) {
                        int i = 0;
                        while (i < types.length)
                            space.typeHeirarchy.add(types[i++]);
                    }
                }
                space.put(type);
            }
            catch (Exception ex) {
                // A failure to create the datatype is reported as XSDC-007 with the name, and an
                // ur-type definition is put instead.
                workspace.addError(baseIdentifier, getSource(context), "XSDC-007",
                                new LocalizedMessage(XSDCompilerMessageBundle.class,
                                                     XSDCompilerMessageBundle.MESSAGE_MISSING_BUILT_IN_TYPE,
                                                     null,
                                                     name));
                space.put(createURTypeDefinition(context));
            }
        }
        else {
            // Any other base is cloned from the workspace namespace. The result is put even when
            // null, and its hierarchy is copied only when the type and its hierarchy set exist.
            type = SimpleTypeUtil.clone(workspace.ns, base);
            space.put(type);
            if (type != null) {
                HashSet set = type.getTypeHeirarchy();
                if (set != null) {
                    QName[] types = new QName[set.size()];
                    set.toArray(types);
                    int i = 0;
                    while (i < types.length) {
                        space.typeHeirarchy.add(types[i++]);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Result order: the inherited facets (those not of kind -1) whose kind none of the new facets
     * has, then the new facets. Example: new {length} and inherited {pattern, length} give
     * {pattern, length}.
     * The facets argument must not be null.
     */
    private Constraint[] combineConstraints(Constraint[] facets, Constraint[] currentFacets){
        // Both kind variables start at -1, the kind that is dropped from the inherited list.
        int fType = -1;
        int cfType = -1;
        Vector holder = new Vector();
        if(currentFacets != null)
        {
                for (int j = 0; j < currentFacets.length; j++ )
                {
                    cfType = currentFacets[j].getFacetType();
                    boolean overridden = false;
                    // Every new facet is scanned, so one of the same kind is enough to drop the
                    // inherited facet.
                    for (int i = 0; i < facets.length; i++ )
                    {
                        fType = facets[i].getFacetType();
                        if (cfType == fType)
                            overridden = true;
                    }
                    // New facets are appended whatever their kind. An empty new array returns
                    // every inherited facet whose kind is not -1; a null inherited array returns
                    // just the new ones.
                    if (cfType != -1 && !overridden)
                        holder.addElement(currentFacets[j]);
                }
        }
        for (int i = 0; i < facets.length; i++ )
        {
            holder.addElement(facets[i]);
        }
        Constraint[] combineFacets = new Constraint[holder.size()];
        for (int i = 0; i < combineFacets.length; i++ )
        {
            combineFacets[i] = (Constraint)holder.elementAt(i);
        }
        return combineFacets;
    }
}
