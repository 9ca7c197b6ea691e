/*
 * Turns an element reference into a reference record and a content model that share one qualified
 * name, resolved from the ref attribute. The record and model are added to the enclosing space
 * unless occurrence settings prohibit them. The default and fixed values are copied onto the
 * reference, and a nullable flag is set from the nullable attribute. prepare hands work to
 * translate only while the workspace is building a model group. An error is logged when the
 * workspace holds no element declaration for the name.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Model;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

public class ElementRefExp extends Expression
{
    private static final boolean debug = false;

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

        String ref = node.getAttributeValue(null, REF);
        String nullable = node.getAttributeValue(null, NULLABLE);
        String defaultValue = node.getAttributeValue(null, DEFAULT);
        String fixedValue = node.getAttributeValue(null, FIXED);

        QName computedQName = computeQName(ref, node, workspace, baseIdentifier, true);

        WmElementRef element = new WmElementRef(computedQName);
        element.setDefaultValue(defaultValue);
        element.setFixedValue(fixedValue);

        // Only the exact string "true" sets nullable; "1", "TRUE" or a missing attribute leave the
        // reference at its default.
        if ((nullable != null) && nullable.equals("true"))
        {
            element.setNullable(true);
        }

        Model model = Model.create(computedQName);
        applyOccurrence(model, node, workspace, baseIdentifier);
        // The model and the element are added together or not at all, so the parent space's models
        // and elements vectors grow in step for each kept reference.
        if (!isProhibited(model))
        {
            parentSpace.models.addElement(model);
            parentSpace.elements.addElement(element);
        }

        // The declaration check runs after the reference has been added, so an unresolved name is
        // still recorded in the parent space; the problem is only logged as an error, and nothing
        // is thrown.
        if (!workspace.elementDecls.containsKey(computedQName))
        {
            workspace.addError(
                baseIdentifier,
                getSource(node),
                "XSDC-004",
                new LocalizedMessage(
                    xsdCompilerMessageBundleClass != null ? xsdCompilerMessageBundleClass : (xsdCompilerMessageBundleClass = loadClass("com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle")),
                    XSDCompilerMessageBundle.MESSAGE_MISSING_DECLARATION,
                    ""));
        }
    }

    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError; callers store
     * the result in the static field below on first use and reuse it afterward.
     */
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
