/*
 * Base for compositor particles such as sequence and empty. translate processes the node's
 * children into a private local space and creates a model of the subclass's type. It then applies
 * occurrence settings and, unless the model is prohibited, lets customize adopt the local child
 * models. After that it publishes the model and the local elements to the parent space. prepare
 * forwards to translate only while a model group is being built. Subclasses supply getModelType
 * and may override customize.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

import java.util.Enumeration;

public abstract class ParticleExp extends Expression
{

    abstract int getModelType();

    public void prepare(
        ElementNode node,
        XSDWorkspace workspace,
        Space parentSpace,
        String baseIdentifier)
        throws WMDocumentException
    {
        if (workspace.isCreatingModelGroup())
        {
            translate(node, workspace, parentSpace, baseIdentifier);
        }
    }

    public void translate(
        ElementNode node,
        XSDWorkspace workspace,
        Space parentSpace,
        String baseIdentifier)
        throws WMDocumentException
    {
        spitOut(node, workspace);
        // Children go into a local space first so that their models can be nested under this
        // particle's model instead of showing up as siblings in the parent.
        Space localSpace = new Space();

        super.translate(node, workspace, localSpace, baseIdentifier);

        Model model = Model.create(getModelType());
        applyOccurrence(model, node, workspace, baseIdentifier);
        // When the model is prohibited, the children's elements and models are dropped entirely,
        // because they were only ever collected in localSpace.
        if (!isProhibited(model))
        {
            customize(model, node, workspace, localSpace);
			// Only this particle's model goes to the parent; the child models reach it through
			// customize, while elements are flattened upward one at a time.
			parentSpace.models.addElement(model);
            for (Enumeration elements = localSpace.elements.elements();
                    elements.hasMoreElements();
                    )
            {
                parentSpace.elements.addElement(elements.nextElement());
            }
        }
    }

    //This method is called before we add the elements and models
    //from the local to the global space so that customization such
    //as re-arrangement of elements or other configuring of elements can
    //be accomplished before their addition to the global space.
    void customize(
        Model model,
        ElementNode node,
        XSDWorkspace workspace,
        Space space)
        throws WMDocumentException
    {
        // The cast requires getModelType to yield a type whose model is a ComplexModel; EmptyExp
        // overrides this method, so its empty model never reaches the cast.
        ComplexModel cm = (ComplexModel)model;
        for (Enumeration models = space.models.elements();
                models.hasMoreElements();
                )
        {
            cm.addModel((Model)models.nextElement());
        }

    }
}
