/*
 * Translates simple type definitions. translate generates a SimpleType from the node into a local
 * space, then branches on where the node sits. A top-level definition directly under the schema
 * element is named, given its type hierarchy and abstract flag, and registered in the compiled
 * schema. A nested definition is put into the parent space along with its local hierarchy.
 * Registration handles two cases: a duplicate in this schema is logged as an error, and a
 * TNSException gives a warning only when the two definitions come from different sources. prepare
 * forwards to translate while a model group or attribute group is being built.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

public class SimpleTypeExp extends TypeExp
{
    static final boolean debug = false;

    public SimpleTypeExp()
    {
        setBaseIdentifier("simpleType");
    }

    public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException
    {
        if (workspace.isCreatingModelGroup() || workspace.isCreatingAttributeGroup())
        {
            translate(node, workspace, parentSpace, baseIdentifier);
        }
    }

    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException
    {
        spitOut(node, workspace);

        Space localSpace = new Space();
        boolean isInTopSymbolSpace = false;
        ElementNode parent = (ElementNode)node.getParent();
        // This is an identity comparison, so it holds only when getLocalName returns the same
        // String object as SCHEMA.
        if (parent.getLocalName() == SCHEMA)
        {
            isInTopSymbolSpace = true;
        }

        SimpleType type = generate(node, workspace, localSpace, baseIdentifier, true);
        // A null from generate ends translation with nothing added to either space or to the
        // schema.
        if (type == null) return;
        if (isInTopSymbolSpace)
        {
            String name = node.getAttributeValue(null, NAME);
            String isAbstract = node.getAttributeValue(null, ABSTRACT);

            type.setName(name);
            // The type's own qualified name is added to the hierarchy gathered during generation
            // before the hierarchy is attached to the type.
            localSpace.typeHeirarchy.add(QName.create(workspace.getCurrentTargetNamespace(), name));
            type.setTypeHeirarchy(localSpace.typeHeirarchy);

            // Only the exact string "true" marks the type abstract.
            if ((isAbstract != null) && isAbstract.equals("true"))
            {
                type.setAbstract(true);
            }

            ContentType dup = null;
            try
            {
                // A non-null return is treated below as a second definition of this name within
                // the same schema.
                dup = workspace.cSchema.put(type);
            }
            catch (TNSException tns)
            {
                String tnsname = workspace.cSchema.getTargetNamespace();
                // No warning is given when no target namespace is set or when it is the SOAP
                // encoding namespace.
                if ((tnsname != null) && !tnsname.equals("http://schemas.xmlsoap.org/soap/encoding/"))
                {
                    // The lookup keys on the current target namespace and the type's name; when no
                    // workspace type matches, the exception ends with no message at all.
                    Type t = (Type)workspace.types.get(QName.create(workspace.getCurrentTargetNamespace(), type.getName()));

                    //This code checks to see if the duplicate node is an actual duplicate
                    //or effectively the same thing that is imported into the various
                    //schemas.
                    if (t != null)
                    {
                        ElementNode en = t.getDefinition();
                        // Comparing sources lets one definition that several schemas import from
                        // the same source pass silently; only differing sources raise the warning.
                        if (!getSource(node).equals(getSource(en)))
                        {
                            workspace.addWarning(
                                baseIdentifier,
                                getSource(node),
                                "XSDC-081",
                                new LocalizedMessage(
                                    xsdCompilerMessageBundleClass != null ? xsdCompilerMessageBundleClass : (xsdCompilerMessageBundleClass = loadClass("com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle")),
                                    XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA,
                                    "",
                                    tns.getSchemaName()));
                        }
                    }
                }
            }
            // When put throws, dup stays null, so that path never also reports XSDC-002.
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
        else
        {
            // Nested types are neither named nor registered in the schema; they go only to the
            // parent space.
            parentSpace.put(type);
            copy(localSpace.typeHeirarchy, parentSpace.typeHeirarchy);
        }
    }

    void setBaseType(Type type, QName base)
    {
        // the base is ignored for simple types
    }

    void customize(Type type)
    {
        type.setAbstractionType(1);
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
