/*
 * Resolves a ref to a named model group and inlines that group's content into the Space being
 * built. Lookups use the qualified name computed from the ref attribute. While a model group is
 * being built, prepare processes the referenced group's definition node into the same Space and
 * applies the ref's occurrence settings to the last model added. While a complex type is being
 * built, translate copies the group's elements into the Space and wraps the group's models in a
 * new sequence that carries the ref's occurrence settings. In either mode, a ref with no matching
 * group records XSDC-003. In any other mode, nothing happens.
 */
package com.wm.lang.schema.xsd.rec;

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
import java.util.Vector;

public class ModelGroupRefExp extends Expression {

    public ModelGroupRefExp() {
        super();
        setBaseIdentifier("group"); //$NON-NLS-1$
    }

    public void prepare(ElementNode node, XSDWorkspace currentWorkspace, Space currentSpace, String baseIdentifier) throws WMDocumentException {
        if (currentWorkspace.isCreatingModelGroup()) {
            QName name = computeQName(node.getAttributeValue(null, Expression.REF), node, currentWorkspace, baseIdentifier);
            ModelGroup modelGroup = (ModelGroup) currentWorkspace.modelGroups.get(name);

            if (modelGroup != null) {
                ElementNode groupNode = modelGroup.getDefinition();
                // The group definition is pushed as the current node only for the duration of the
                // inherited prepare. The matching popCurrent restores the referencing node before
                // the method returns.
                currentWorkspace.pushCurrent(groupNode);
                super.prepare(groupNode, currentWorkspace, currentSpace, baseIdentifier);
                Vector temp = currentSpace.models;
                // A missing or empty models list means no occurrence settings are applied.
                if (temp != null && temp.size() > 0)
                    applyOccurrence((Model)temp.lastElement(), node, currentWorkspace, baseIdentifier);
                currentWorkspace.popCurrent();
            }
            else
                currentWorkspace.addError(
                        baseIdentifier,
                        getSource(node),
                        "XSDC-003", //$NON-NLS-1$
                        new LocalizedMessage(XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
                        "")); //$NON-NLS-1$
        }
    }

    public void translate(ElementNode node, XSDWorkspace currentWorkspace, Space currentSpace, String baseIdentifier) throws WMDocumentException {
        // Complex-type construction is tested first, so when both modes are active, the
        // complex-type handling wins and prepare is not reached.
        if (currentWorkspace.isCreatingComplexType()) {
            spitOut(node, currentWorkspace);
    
            QName name = computeQName(node.getAttributeValue(null, Expression.REF), node, currentWorkspace, baseIdentifier);
            ModelGroup modelGroup = (ModelGroup) currentWorkspace.modelGroups.get(name);
    
            if (modelGroup != null) {
                // Element declarations are copied into the Space one by one, so they sit alongside
                // those from the rest of the complex type.
                for (Enumeration elements = modelGroup.elements(); elements.hasMoreElements();)
                    currentSpace.elements.addElement(elements.nextElement());
                
                // A fresh sequence wrapper lets minOccurs and maxOccurs from the ref apply to the
                // group as a whole. The group's own stored models are left unchanged and are added
                // inside the wrapper.
                ComplexModel top = (ComplexModel) Model.create(Model.MODEL_SEQUENCE);
                applyOccurrence(top, node, currentWorkspace, baseIdentifier);
                
                for (Enumeration models = modelGroup.models(); models.hasMoreElements();)
                    top.addModel((Model)models.nextElement());
                
                currentSpace.models.addElement(top);
            }
            else 
                currentWorkspace.addError(
                        baseIdentifier,
                        getSource(node),
                        "XSDC-003", //$NON-NLS-1$
                        new LocalizedMessage(XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
                        "")); //$NON-NLS-1$
        }
        else if (currentWorkspace.isCreatingModelGroup()) {
            // While a model group is being built, translate does the same inlining as prepare,
            // including the missing-group error.
            prepare(node, currentWorkspace, currentSpace, baseIdentifier);
        }
    }

    /**
     * A group reference has a ref but no name, so its identifier is composed from the ref
     * attribute.
     */
    protected String composeRelativeIdentifier(ElementNode node) {
        return composeRelativeIdentifierUsingRef(node);
    }
}
