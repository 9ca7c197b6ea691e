package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.TextNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Locale;
import java.util.Vector;

/**
 * A Node Validator
 * <p>
 * Validates a wmschema node against an XSD schema
 * 
 */
public class NodeValidator extends Validator {
    /**
     * Only schemas with a null target namespace are kept here. The array stays null when none
     * qualify, and _nominated guards every read of it.
     */
    NSSchema[] _schemas;
    boolean _nominated;
    ElementNode _node;

    // Retrieval methods
    private static final int DO_NOTHING = 1;
    private static final int FROM_NOMINATED_SCHEMA = 2;
    private static final int FROM_RESOLVED_SCHEMA = 3;
    /**
     * Indexed by the action computed in retrieveElementDecl(QName). Add 4 when the name has a
     * namespace, 2 when schemas are nominated, and 1 when the registry resolves the namespace. For
     * example, namespace + nominated + resolved = 4+2+1 = 7 gives FROM_RESOLVED_SCHEMA, while no
     * namespace + nominated = 2 gives FROM_NOMINATED_SCHEMA.
     */
    private static final int[] _retrieveFrom = { DO_NOTHING, DO_NOTHING, FROM_NOMINATED_SCHEMA,
            FROM_NOMINATED_SCHEMA, DO_NOTHING, FROM_RESOLVED_SCHEMA, DO_NOTHING, FROM_RESOLVED_SCHEMA };

    // Lazily loaded message bundle class used for localized messages
    static Class ValidationMessageBundleClass;

    /**
     * 
     * @param node
     *            The element node to be validated
     * @param schemas
     *            The nominated schemas
     * @param aLocale
     *            The locale to be used for localizing messages
     */
    public NodeValidator(ElementNode node, NSSchema[] schemas, Locale aLocale) {
        // Nominations without a target namespace are collected first, so the array is sized
        // exactly. A null entry in schemas would throw here.
        if (schemas != null) {
            Vector nominations = new Vector();
            for (int i = 0; i < schemas.length; i++) {
                if (schemas[i].getTargetNamespace() == null) {
                    nominations.addElement(schemas[i]);
                }
            }
            int count = nominations.size();
            if (count > 0) {
                _schemas = new NSSchema[count];
                nominations.copyInto(_schemas);
            }
        }
        // With no qualifying schemas, _nominated is false and undeclared unqualified elements are
        // not reported as missing declarations.
        _nominated = (_schemas != null && _schemas.length > 0);
        _node = node;
        _workspace = new NodeWorkspace(node, getLocale());
    }

    /**
     * 
     * @param node
     *            The element node to be validated
     * @param schemas
     *            The nominated schemas
     */
    public NodeValidator(ElementNode node, NSSchema[] schemas) {
        this(node, schemas, new Locale("", ""));
    }

    /**
     * 
     * @param node
     *            The element node to be validated
     */
    public NodeValidator(ElementNode node) {
        this(node, null, new Locale("", ""));
    }

    /**
     * Validate this node
     * 
     * @return an IData value that indicates the validity of this node against
     *         the schema instance
     * @exception WMDocumentException
     *                If an error occurs during validation a WMDocumentException
     *                may be thrown
     */
    public IData validate() throws WMDocumentException {
        ElementNode node = null;
        // A node of type 1 is handled as a Document, and validation starts from its first element.
        // Other nodes are validated directly.
        if (_node.getNodeType() == Node.DOCUMENT_NODE) {
            try {
                node = (ElementNode) ((Document) _node).getFirstElement();
            } catch (WMDocumentException ex) {
                _workspace.addError("", "", "NV-001", new LocalizedMessage(
                        (ValidationMessageBundleClass != null) ? ValidationMessageBundleClass
                                : (ValidationMessageBundleClass = loadClass("com.wm.lang.schema.resources.ValidationMessageBundle")),
                        ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage(getLocale())));
            }
            // This is also reached after NV-001, because node stays null when getFirstElement
            // throws. Both errors are then recorded.
            if (node == null) {
                _workspace.addError("", "", "NV-002", new LocalizedMessage(
                        (ValidationMessageBundleClass != null) ? ValidationMessageBundleClass
                                : (ValidationMessageBundleClass = loadClass("com.wm.lang.schema.resources.ValidationMessageBundle")),
                        ValidationMessageBundle.MESSAGE_MISSING_ROOT_EII, null));
            }
        } else {
            node = _node;
        }
        if (node != null) {
            // Retrieve the root element declaration
            QName name = QName.create(node.getNamespaceUri(), node.getLocalName());
            WmElement elementDecl = retrieveElementDecl(name);
            // An unqualified root with no nominated schemas may lack a declaration without an
            // error. It is still walked with a null declaration.
            if (elementDecl == null && (_nominated || name.getNamespace() != null)) {
                _workspace.addError("", name.getNCName(), "NV-003", new LocalizedMessage(
                        (ValidationMessageBundleClass != null) ? ValidationMessageBundleClass
                                : (ValidationMessageBundleClass = loadClass("com.wm.lang.schema.resources.ValidationMessageBundle")),
                        ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL, null));
            }
            validate(node, elementDecl, "", false);
        }
        // The verbose trace is only included in the result when verbose mode is on.
        return createResult(_workspace.valid, _workspace.getErrors(), _workspace.verbose ? ((NodeWorkspace) _workspace).sb
                .toString() : null);
    }

    /**
     * Validate the nodes in this branch
     * 
     * @param ElementNode
     *            node the branch node to start validation from
     * @param WmElement
     *            elementDecl The declaration for this element
     * @param String
     *            baseLocationPath The location path of this element in the
     *            document up to this element
     * @param boolean
     *            isLax Processing is in lax mode
     */
    private void validate(ElementNode node, WmElement elementDecl, String baseLocationPath, boolean isLax)
            throws WMDocumentException {

        // Ignore the QName if validation is complete
        if (_workspace.completed) {
            return;
        }
        QName name = null;
        ComplexType complexType = null;
        int model = -1;
        WmElement currentElementDecl = null;
        Vector packets = null;
        // We may need possible text nodes, so lets initialize to 2
        Vector textNodes = null;
        if (elementDecl != null) {
            complexType = retrieveComplexType(elementDecl, node);
            if (complexType != null) {
                model = complexType.getContentModelType();
            }
        }
        // Children are only gathered when there is no complex type or the content model is not 6.
        // For model 6, no packets are built and no child is recursed into.
        if (complexType == null || model != Model.MODEL_ANY) {
            try {
                // The loop stops early once the workspace reports completion. Later siblings are
                // then never examined.
                for (Node unknown = node.getFirstChild(); unknown != null && !_workspace.completed; unknown = unknown
                        .getNextSibling()) {
                    switch (unknown.getNodeType()) {
                    // Node type 2 is an element child and node type 3 is text. Any other node type
                    // is ignored.
                    case Node.ELEMENT_NODE:
                        ElementNode node1 = (ElementNode) unknown;
                        name = QName.create(node1.getNamespaceUri(), node1.getLocalName());
                        if (packets == null) {
                            packets = new Vector();
                        }
                        QNamePacket packet = QNamePacket.createPacket(name, node1);
                        packets.addElement(packet);
                        if (_workspace.verbose) {
                            System.out.println("== Current EII is " + name);
                        }
                        if (complexType != null) {
                            currentElementDecl = retrieveElementDecl(packet, complexType);
                        } else if (elementDecl == null) {
                            currentElementDecl = retrieveElementDecl(name);
                        }
                        packet.setElementDeclaration(currentElementDecl);
                        break;
                    case Node.TEXT_NODE:
                        if (textNodes == null) {
                            textNodes = new Vector(2);
                        }
                        textNodes.addElement(unknown);
                        break;
                    }
                }
            } catch (WMDocumentException ex) {
                _workspace.addError(baseLocationPath, node.getLocalName().toString(), "NV-001", new LocalizedMessage(
                        (ValidationMessageBundleClass != null) ? ValidationMessageBundleClass
                                : (ValidationMessageBundleClass = loadClass("com.wm.lang.schema.resources.ValidationMessageBundle")),
                        ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage(getLocale())));
                if (_workspace.verbose) {
                    ex.printStackTrace();
                }
                // The error is recorded in the workspace and also rethrown. Callers up the
                // recursion see the exception rather than a partial result.
                throw new WMDocumentException(
                        (ValidationMessageBundleClass != null) ? ValidationMessageBundleClass
                                : (ValidationMessageBundleClass = loadClass("com.wm.lang.schema.resources.ValidationMessageBundle")),
                        ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage(getLocale()));
            } catch (Exception ex) {
                _workspace.addError(baseLocationPath, node.getLocalName().toString(), "NV-001", new LocalizedMessage(
                        (ValidationMessageBundleClass != null) ? ValidationMessageBundleClass
                                : (ValidationMessageBundleClass = loadClass("com.wm.lang.schema.resources.ValidationMessageBundle")),
                        ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage()));
                if (_workspace.verbose) {
                    ex.printStackTrace();
                }
                throw new WMDocumentException(
                        (ValidationMessageBundleClass != null) ? ValidationMessageBundleClass
                                : (ValidationMessageBundleClass = loadClass("com.wm.lang.schema.resources.ValidationMessageBundle")),
                        ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage());
            }
        }
        // Child names must be set on the workspace before elementDecl.validate. That call reads
        // them and they are cleared right after.
        if (elementDecl != null && !_workspace.completed) {
            NodeWorkspace workspace = (NodeWorkspace) _workspace;
            QName[] qNames = null;
            int size = 0;
            if (packets != null) {
                size = packets.size();
                // One extra slot holds QName.END as the terminator. With 3 children the array has
                // length 4, and qNames[3] is END.
                qNames = new QName[size + 1];
                packets.copyInto(qNames);
            } else {
                qNames = new QName[1];
            }
            qNames[size] = QName.END;
            ((NodeWorkspace) _workspace).childNames = qNames;
            TextNode[] tNodes = null;
            if (textNodes != null) {
                tNodes = new TextNode[textNodes.size()];
                textNodes.copyInto(tNodes);
            }
            ((NodeWorkspace) _workspace).tNodes = tNodes;
            ((NodeWorkspace) _workspace).setCurrentNode(node);
            // Exceptions from the declaration's own validation are swallowed. Only verbose mode
            // prints them, so child recursion still proceeds.
            try {
                elementDecl.validate(node, workspace, baseLocationPath);
            } catch (Exception ex) {
                if (_workspace.verbose) {
                    ex.printStackTrace();
                }
            }
            ((NodeWorkspace) _workspace).childNames = null;
            ((NodeWorkspace) _workspace).attrNames = null;
            ((NodeWorkspace) _workspace).tNodes = null;
            ((NodeWorkspace) _workspace).ignoreNilValue = false;
        }
        // Process any packets
        if (packets != null) {
            int size = packets.size();
            for (int i = 0; i < size; i++) {
                QNamePacket packet = (QNamePacket) packets.elementAt(i);
                name = packet.getQName();
                ElementNode elementNode = packet.getElementNode();
                currentElementDecl = packet.getElementDeclaration();
                boolean localLax = false;
                if (packet.isMatchedByAny()) {
                    int processContents = packet.getProcessContents();
                    if (processContents == Any.PC_SKIP) {
                        continue;
                    }
                    // A wildcard match may carry no declaration. A global lookup by name is tried
                    // before the lax or strict rule applies.
                    if (currentElementDecl == null) {
                        currentElementDecl = retrieveElementDecl(name);
                    }
                    if (processContents == Any.PC_LAX) {
                        if (currentElementDecl == null) {
                            localLax = true;
                        }
                    } else { // strict
                        if (currentElementDecl == null) {
                            _workspace.addError(baseLocationPath + "/" + node.getLocalName().toString(), name
                                    .getNCName(), "NV-003", new LocalizedMessage(
                                    (ValidationMessageBundleClass != null) ? ValidationMessageBundleClass
                                            : (ValidationMessageBundleClass = loadClass("com.wm.lang.schema.resources.ValidationMessageBundle")),
                                    ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL, null));
                            continue;
                        }
                    }
                } else {
                    // In lax mode, a missing declaration is not an error. The child is then
                    // validated laxly, without a declaration.
                    if (!isLax && currentElementDecl == null && (_nominated || name.getNamespace() != null)) {
                        _workspace.addError(baseLocationPath + "/" + node.getLocalName().toString(), name.getNCName(),
                                "NV-003", new LocalizedMessage(
                                        (ValidationMessageBundleClass != null) ? ValidationMessageBundleClass
                                                : (ValidationMessageBundleClass = loadClass("com.wm.lang.schema.resources.ValidationMessageBundle")),
                                        ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL, null));
                    }
                    if (isLax && currentElementDecl == null) {
                        localLax = true;
                    }
                }
                validate(elementNode, currentElementDecl, baseLocationPath + "/" + node.getLocalName().toString(),
                        localLax);
            }
        }
    }

    /**
     * Retrieve the element declaration
     * 
     * @param name
     *            the name of the element decl whose declaration is to be
     *            retrieved
     * @return An element declaration
     */
    private WmElement retrieveElementDecl(QName name) {
        String URI = name.getNamespace();
        NSName[] resolvedNames = null;
        // Builds the index into _retrieveFrom. For example, an unqualified name with no
        // nominations is 0, giving DO_NOTHING.
        int action = (URI != null) ? 4 : 0;
        action = action + ((_nominated) ? FROM_NOMINATED_SCHEMA : 0);
        if (URI != null) {
            resolvedNames = SchemaRegistry.resolve(URI);
            action = action + ((resolvedNames != null && resolvedNames.length > 0) ? 1 : 0);
        }
        switch (_retrieveFrom[action]) {
        case FROM_NOMINATED_SCHEMA:
            for (int i = 0; i < _schemas.length; i++) {
                if (_schemas[i].containsElement(name.getNCName())) {
                    return _schemas[i].getElement(name.getNCName());
                }
            }
            return null;
        case FROM_RESOLVED_SCHEMA:
            // resolvedNames is non-null here, because index 5 or 7 requires a successful resolve.
            // Only registry nodes whose type is schema are searched, in resolve order.
            for (int i = 0; i < resolvedNames.length; i++) {
                NSNode node = _ns.getNode(resolvedNames[i]);
                if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
                    Schema schema = (Schema) node;
                    if (schema.containsElement(name.getNCName())) {
                        return schema.getElement(name.getNCName());
                    }
                }
            }
            return null;
        default:
            return null;
        }
    }

    /**
     * Retrieve the element declaration, and if substitution groups exists,
     * retrieve by the substitution.
     * 
     * @param packet
     *            the QName packet whose declaration is to be retrieved
     * @param ComplexType
     *            complexType the parent complextype containing this element
     *            declaration
     * @return An element declaration
     */
    private WmElement retrieveElementDecl(QNamePacket packet, ComplexType complexType) {
        QName name = packet.getQName();
        // A direct match in the parent model wins. Otherwise the global declaration is used only
        // if it can substitute for an element declared in this model.
        WmElement elementDecl = complexType.getElement(name);
        if (elementDecl != null) {
            return elementDecl;
        }
        elementDecl = retrieveElementDecl(name);
        if (elementDecl == null) { // This is outside any model
            return null;
        }

        // OK, lets see if this is part of any substi
        HashSet substitutableFor = elementDecl.getSubstitutableFor();
        if (substitutableFor == null) {
            return null;
        }
        // OK, lets see if something is defined in this model by this subsi
        WmElement equivElementDecl = null;
        QName equivClass = null;
        Iterator it = substitutableFor.iterator();
        while (it.hasNext()) {
            equivClass = (QName) it.next();
            equivElementDecl = complexType.getElement(equivClass);
            if (equivElementDecl != null) {
                break;
            }
        }
        if (equivElementDecl == null) {
            return null;
        }
        // The packet is renamed to the substitution group head that the model knows. The returned
        // declaration is still the element's own global one.
        packet.setQName(equivClass);
        return elementDecl;
    }

    /**
     * 
     * @param elementDecl
     *            the parent element whose declaration is to be retrieved
     * @param node
     *            the node whose possible xsitype is to be retrieved
     * @return ComplexType the complex type of this element
     */
    ComplexType retrieveComplexType(WmElement elementDecl, ElementNode node) {
        String typeRef = Util.retrieveXSIType(node);
        TypeDef type = (TypeDef) elementDecl.getType();
        ComplexType complexType = (type != null && type.getType() == ContentType.COMPLEX_TYPE) ? (ComplexType) type : null;
        // Without xsi:type, the declared type is used if it is complex (type kind 2), else null.
        if (typeRef == null) {
            return complexType;
        }
        // An xsi:type is only honoured when the declared type is a proxy. Otherwise the result is
        // null, as it is for a null declared type.
        if (type == null || !type.isProxy()) {
            return null;
        }
        // A type def does not exist and hence is made a proxy. This proxy can
        // be filled out only by xsi type elements.
        QName typeName = null;
        try {
            typeName = QName.computeQName(typeRef, node);
        } catch (Exception ex) {
            return null;
        }
        // The referenced type is built by name and owned like the element, so it resolves in the
        // same context. It returns null if the target does not exist.
        ComplexType nominatedType = (ComplexType) WmComplexType.create(typeName);
        nominatedType.setOwner(elementDecl.getOwner());
        if (!((WmComplexTypeRef) nominatedType).targetExists()) {
            return null;
        }
        return nominatedType;
    }

    public void setAcceptNil(boolean acceptNil) {
        // Do nothing
    }

    /**
     * Nil is always accepted, and setAcceptNil has no effect.
     */
    public boolean getAcceptNil() {
        return true;
    }

    /**
     * Help function to load a class.
     * 
     * @param className
     *            A fully-qualified class name such
     *            "com.wm.lang.schema.SubstitutionChecker"
     * @return Class The Java class object represented by className
     * @exception NoClassDefFoundError
     *                An error is thrown if a class cannot be loaded
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is turned into an Error, which escapes the validation catch blocks
            // that only handle Exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
