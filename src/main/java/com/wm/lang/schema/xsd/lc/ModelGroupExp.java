/*
 * Handles named model group definitions over two passes. symbolize builds a ModelGroup from the
 * node and registers it under its name in the current target namespace, reporting a duplicate when
 * that name was already taken. prepare later switches the workspace into model-group state and
 * lets the base class process the children into a fresh local space. It then copies the collected
 * elements and models into the registered group. translate does nothing, so the definition adds
 * nothing to its parent in that pass.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.ModelGroup;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

public class ModelGroupExp extends Expression
{

    public ModelGroupExp()
    {
        setBaseIdentifier("group");
    }

    public void symbolize(
        ElementNode node,
        XSDWorkspace workspace,
        String baseIdentifier)
        throws WMDocumentException
    {
        QName name =
            QName.create(
                workspace.getCurrentTargetNamespace(),
                node.getAttributeValue(null, NAME));

        ModelGroup modelGroup = new ModelGroup(node);

        // put replaces the earlier entry, so the later definition is the one kept, while an error
        // is still logged for the duplicate.
        Object dup = workspace.modelGroups.put(name, modelGroup);
        if (dup != null)
        {
            workspace.addError(
                baseIdentifier,
                getSource(node),
                "XSDC-002",
                new LocalizedMessage(
                    xsdCompilerMessageBundleClass != null ? xsdCompilerMessageBundleClass : (xsdCompilerMessageBundleClass = loadClass("com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle")),
                    XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA,
                    ""));
        }


    }

    public void prepare(
        ElementNode node,
        XSDWorkspace workspace,
        Space parentSpace,
        String baseIdentifier)
        throws WMDocumentException
    {
        spitOut(node, workspace);
        // The state has to be set before super.prepare so that child expressions see
        // isCreatingModelGroup() as true and translate their content into localSpace.
        workspace.setState(State.CREATING_MODELGROUP);

        Space localSpace = new Space();
        super.prepare(node, workspace, localSpace, baseIdentifier);
        QName name =
            QName.create(
                workspace.getCurrentTargetNamespace(),
                node.getAttributeValue(null, NAME));
        // The group is fetched, not created, so symbolize must already have run for this node; the
        // name is rebuilt the same way to find the same entry.
        ModelGroup modelGroup = (ModelGroup)workspace.modelGroups.get(name);
        modelGroup.addElements(localSpace.elements);
        Vector models = localSpace.models;
        modelGroup.addModels(models);

        // Called only after the group has been filled, pairing with the setState call at the start
        // of this method.
        workspace.reset();
    }

    public void translate(
        ElementNode node,
        XSDWorkspace workspace,
        Space parentSpace,
        String baseIdentifier)
    {}

    protected String composeRelativeIdentifier(ElementNode node)
    {
        // The identifier comes from the name attribute, whereas ModelGroupRefExp builds its
        // identifier from ref.
        return composeRelativeIdentifierUsingName(node);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

	static Class xsdCompilerMessageBundleClass;
}
