/*
 * Expands references to named model groups. In prepare, while a model group is being built, it
 * resolves the ref and prepares the registered group's definition node in place of the reference,
 * with that definition pushed as the workspace's current node. In translate, inside a complex type
 * or a model group, it copies the group's collected elements into the parent space. The group's
 * models are wrapped in a new sequence model that carries the reference's own occurrence settings.
 * In either pass an unresolved name logs a missing-definition error and adds nothing.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.ModelGroup;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Enumeration;

public class ModelGroupRefExp extends Expression
{

    public ModelGroupRefExp()
    {
        setBaseIdentifier("group");
    }

    public void prepare(
        ElementNode node,
        XSDWorkspace workspace,
        Space parentSpace,
        String baseIdentifier)
        throws WMDocumentException
    {

        if (workspace.isCreatingModelGroup())
        {
            QName name =
                computeQName(
                    node.getAttributeValue(null, REF),
                    node,
                    workspace,
                    baseIdentifier);

            ModelGroup modelGroup = (ModelGroup)workspace.modelGroups.get(name);
            if (modelGroup != null)
            {
                // The node parameter is rebound to the definition, so the push and the base
                // preparation below work on the group's children rather than on the reference
                // element.
                node = modelGroup.getDefinition();

                // The push and pop bracket super.prepare so that the definition is the current
                // node only while its children are prepared.
                workspace.pushCurrent(node);
                super.prepare(node, workspace, parentSpace, baseIdentifier);
                workspace.popCurrent();
            }
            else
            {
                // Here node is still the reference element, so the error is reported at the place
                // where the ref appears.
                workspace.addError(
                    baseIdentifier,
                    getSource(node),
                    "XSDC-003",
                    new LocalizedMessage(
                        xsdCompilerMessageBundleClass != null ? xsdCompilerMessageBundleClass : (xsdCompilerMessageBundleClass = loadClass("com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle")),
                        XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
                        ""));
            }
        }
    }

    public void translate(
        ElementNode node,
        XSDWorkspace workspace,
        Space parentSpace,
        String baseIdentifier)
        throws WMDocumentException
    {
        if (workspace.isCreatingComplexType() || workspace.isCreatingModelGroup())
        {
            spitOut(node, workspace);

            QName name =
                computeQName(
                    node.getAttributeValue(null, REF),
                    node,
                    workspace,
                    baseIdentifier);

            ModelGroup modelGroup = (ModelGroup)workspace.modelGroups.get(name);
            if (modelGroup != null)
            {
                // Elements are copied flat, one by one, while models are nested in a single
                // container, so the parent's elements vector gains one entry per group element but
                // its models vector gains exactly one.
                for (Enumeration elements = modelGroup.elements();
                        elements.hasMoreElements();
                        )
                {
                    parentSpace.elements.addElement(elements.nextElement());
                }
                // Example: a group holding models A and B yields one sequence containing A then B,
                // so the reference's minOccurs and maxOccurs apply to the pair as a whole.
                ComplexModel modelContainer = (ComplexModel)Model.create(Model.MODEL_SEQUENCE);
                applyOccurrence(modelContainer, node, workspace, baseIdentifier);
                for (Enumeration models = modelGroup.models();
                        models.hasMoreElements();
                        )
                {
                    modelContainer.addModel((Model)models.nextElement());
                }
                parentSpace.models.addElement(modelContainer);
            }
            else
            {
                workspace.addError(
                    baseIdentifier,
                    getSource(node),
                    "XSDC-003",
                    new LocalizedMessage(
                        xsdCompilerMessageBundleClass != null ? xsdCompilerMessageBundleClass : (xsdCompilerMessageBundleClass = loadClass("com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle")),
                        XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
                        ""));
            }
        }
    }

    protected String composeRelativeIdentifier(ElementNode node)
    {
        // Uses the ref attribute, unlike ModelGroupExp, which builds its identifier from the name.
        return composeRelativeIdentifierUsingRef(node);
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
