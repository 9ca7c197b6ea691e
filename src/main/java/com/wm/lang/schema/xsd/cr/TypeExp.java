/*
 * Holds what is shared by top-level type expressions. symbolize records each named type in the
 * workspace type table before translation, which lets bases be resolved later by QName. After a
 * subclass builds a type, addType either publishes it in the compiled schema, when its parent is
 * the schema element, or hands it to the enclosing Space together with its type hierarchy.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

public abstract class TypeExp extends Expression {

    /**
     * Registers the type under its target-namespace QName. Because put has already stored the new
     * entry, on a duplicate the later definition stays in the table, and the duplicate is reported
     * as XSDC-002.
     */
    public void symbolize(final ElementNode node, final XSDWorkspace workspace, final String baseIdentifier) throws WMDocumentException {
        final QName name = QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, Expression.NAME));
        final Type type = Type.create(name, node);
        this.customize(type);
        final Object dup = workspace.types.put(name, type);
        if (dup != null) {
            workspace.addError(baseIdentifier, this.getSource(node), "XSDC-002", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, null));
        }
    }
    
    abstract void customize(final Type type);
    
    protected String composeRelativeIdentifier(final ElementNode node) {
        return this.composeRelativeIdentifierUsingName(node);
    }
    
    /**
     * For a top-level type, the hierarchy gets anyType and then the type's own QName appended
     * after whatever its children added, and the type is stored in the compiled schema. For a
     * nested type, the type and its hierarchy go to the parent Space instead.
     */
    protected void addType(final TypeDef type, final ElementNode node, final XSDWorkspace workspace, final Space localSpace, final Space parentSpace, final String baseIdentifier) throws WMDocumentException {
        final ElementNode parent = (ElementNode)node.getParent();
        if (parent.getLocalName() == Expression.SCHEMA) {
            final String ncName = node.getAttributeValue(null, Expression.NAME);
            final String abstrat = node.getAttributeValue(null, Expression.ABSTRACT);
            type.setName(ncName);
            ContentType dup = null;
            localSpace.typeHeirarchy.add(QName.create(parent.getNamespaceUri(), Expression.ANY_TYPE));
            localSpace.typeHeirarchy.add(QName.create(workspace.getCurrentTargetNamespace(), ncName));
            type.setTypeHeirarchy(localSpace.typeHeirarchy);
            // Only the exact string "true" marks the type as abstract.
            if (abstrat != null && abstrat.equals("true")) {
                type.setAbstract(true);
            }
            try {
               dup = workspace.cSchema.put(type);
            }
            catch (TNSException tns) {
                  String tnsname = workspace.cSchema.getTargetNamespace();
                  if (tnsname != null && !tnsname.equals("http://schemas.xmlsoap.org/soap/encoding/")) {
                     String nsschemaName = tns.getSchemaName();
                     if (!nsschemaName.equals("pub.soap.schema:encoding")) {
                        workspace.addWarning(baseIdentifier, this.getSource(node), "XSDC-081", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA, null, nsschemaName));
                     }
                  }
            }
            if (dup != null) {
                workspace.addError(baseIdentifier, this.getSource(node), "XSDC-002", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA, null));
            }
        }
        else {
            parentSpace.put(type);
            Expression.copy(localSpace.typeHeirarchy, parentSpace.typeHeirarchy);
        }
    }
    
    
    static final boolean debug = false;
    static final String SCHEMA_SOAP_ENCODING = "pub.soap.schema:encoding";
}
