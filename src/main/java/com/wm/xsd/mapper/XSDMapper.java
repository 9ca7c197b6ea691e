/*
 * Converts an array of document types into XML Schema components gathered in a MapperContext and
 * returns them wrapped in a MapResult. map gives each input document a named global complex type
 * and hands its fields to mapFields, which checks the field list, builds simple or complex content
 * and sends each field to mapField (string and object fields) or mapDocType (nested records and
 * record references); mapDocType calls back into mapFields for any complex type it creates. Before
 * each recursive mapping the schema for the type's namespace is pushed on _context._currentSchema,
 * and it is popped afterwards. The setters only change flags that are read during map, so they
 * take effect on the next map call. SOAP RPC style changes how types are named, how arrays are
 * expressed and how open records are handled.
 */
package com.wm.xsd.mapper;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.QNameComposer;
import com.wm.util.Strings;
import com.wm.util.TypeName;
import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSAttributeReference;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSComplexType;
import com.wm.xsd.component.XSComponentFactory;
import com.wm.xsd.component.XSContentType;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSElementReference;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.component.XSSequence;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.component.XSTag;
import com.wm.xsd.component.XSTypeDefinition;
import com.wm.xsd.component.XSTypeReference;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;
import com.wm.xsd.mapper.resources.MapperExceptionBundle;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.HashSet;

/**
 * Holds the mapping options set through the setters plus per-run state (_context, _aURIString)
 * that is replaced at the start of every map call.
 */
class XSDMapper implements IXSDMapper, MapperConstants {

    /**
     * Names starting with this prefix count as attributes in the first pass of mapFields, which
     * rejects array or duplicate attribute fields.
     */
    private String _attrPrefix = "@";

    /**
     * When true, the *body and attribute checks in mapFields are skipped, tags and types are named
     * from _aURIString, named global types replace anonymous ones and arrays become SOAP-encoded
     * array types instead of repeated elements.
     */
    private boolean _useSoapRPCStyle = false;

    /**
     * When true, top-level fields whose tag has no namespace also get a global element declaration
     * in addition to the declaration inside their parent type.
     */
    private boolean _useGlobalDeclForToplevlField = false;

    /**
     * When true, every import gets a schemaLocation built from the namespace prefix, or
     * "no-tns.xsd" for the no-namespace case.
     */
    private boolean _useSchemaLocation = false;
    
    /**
     * When false, map asks the context to drop the wrapper complex types of the input documents
     * once all mapping is finished.
     */
    private boolean _useWrapperComplexTypesForInputDocumentTypes = true;

    /**
     * Created fresh by map; holds the schemas, the registry of used type names, the namespace
     * prefixes, the type lookups, the warnings and the errors for one run.
     */
    private MapperContext _context;

    /**
     * String form of map's target namespace argument, or null when none was given; used when
     * naming generated types and SOAP array types.
     */
    private String _aURIString = null;

    public void setAttributePrefix(String attrPrefix) {
        _attrPrefix = attrPrefix;
    }

    public void setUseSoapRPCStyle(boolean use) {
        _useSoapRPCStyle = use;
    }

    public void setUseSchemaLocation(boolean use) {
        _useSchemaLocation = use;
    }

    public void setUseGlobalDeclForTopLevelField(boolean use) {
        _useGlobalDeclForToplevlField = use;
    }
    
    public void setUseWrapperComplexTypesForInputDocumentTypes(boolean use) {
        _useWrapperComplexTypesForInputDocumentTypes = use;
    }

    /**
     * Makes exactly one addTypeNameForInputDocumentType call per array element, passing null for
     * null entries, so the recorded type names stay aligned with the input positions.
     */
    public IResult map(NSRecord[] documentTypes, Name aURI)
            throws XSDMapperException {

        // A new context per call keeps types, names and warnings from an earlier run out of this
        // result.
        _context = MapperContext.create();

        _aURIString = aURI != null ? aURI.toString() : null;

        XSComplexType cType = null;
        XSContentType contType = null;
        QName typeName = null;
        NSName nsName = null;
        String nodeName = null;
        boolean isClosed = false;
        String tns = null;
        int type = 0;
        for (int i = 0; i < documentTypes.length; i++) {

            if (documentTypes[i] != null) {

                // A recursive document only produces a warning; mapping goes on, and the early
                // type registration below keeps the recursion from repeating.
                if (documentTypes[i].isRecursive())
                    _context.addWarning(new LocalizedMessage(
                            MapperExceptionBundle.class,
                            MapperExceptionBundle.WARNING_RECURSIVE_DOC, null));

                isClosed = documentTypes[i].isClosed();

                type = documentTypes[i].getType();
                // For a record reference the target's name is the key, so a reference and the
                // document it points to share a single complex type.
                switch (type) {
                case NSField.FIELD_RECORD_REF: // record reference
                    nsName = ((NSRecordRef) documentTypes[i]).getTargetName();
                    break;
                default:
                    nsName = documentTypes[i].getNSName();
                    break;
                }

                // If a type is already registered for this name (the same document listed twice,
                // or reached earlier through a reference), its name is recorded and the document
                // is not mapped again.
                if (nsName != null) {
                    typeName = _context.getComplexTypeQName(nsName, 0);
                    if (_context.getComplexTypeQName(nsName, 0) != null) {
                        _context.addTypeNameForInputDocumentType(typeName);
                        continue;
                    }
                    nodeName = nsName.getNodeName().toString();
                } else {
                    // A document without an NSName is named after its field name instead.
                    nodeName = documentTypes[i].getName();
                }

                // Both factory methods receive the context's registry of names already in use; the
                // style decides which one picks the name.
                if (_useSoapRPCStyle) {

                    typeName = TypeName.create(_aURIString, nodeName,
                            _context._typeNames);
                } else {
                    typeName = TypeName.create2(_aURIString, nodeName,
                            _context._typeNames);
                }

                _context.addTypeNameForInputDocumentType(typeName);
                cType = XSComponentFactory.createComplexType(typeName);

                // Binds the prefix "tns" to the namespace of the new type.
                _context.addNamespace(typeName.getNamespaceName(), Name
                        .create("tns"));

                // The type is registered, and the NSName mapped to it, before its fields are
                // mapped, so a reference back to this document inside its own fields finds the
                // existing type in mapDocType rather than creating a new one without end.
                _context.addGlobleTypesToSchema(typeName, cType);

                if (nsName != null)
                    _context.addComplexTypeQName(nsName, typeName, 0);

                tns = typeName.getNamespace();

                // Imports added while mapping the fields go to the schema of this type's
                // namespace; the pop below must match this push.
                _context._currentSchema.push(_context.getSchema(tns));

                contType = mapFields(documentTypes[i].getFields(), nodeName,
                        typeName, isClosed, true, 0);

                _context._currentSchema.pop();

                // Content is attached only after mapFields returns, because the content type is
                // built from the whole field list.
                cType.setContentType(contType);
            } else
                _context.addTypeNameForInputDocumentType(null);
        }

        // clean up the schemata by removing any 'bogus' ones
        _context.removeBogusSchemata();
        // Wrapper types are removed after the bogus-schema cleanup and only when the option was
        // switched off.
        if (!_useWrapperComplexTypesForInputDocumentTypes)
            _context.removeWrapperComplexTypesForInputDocumentTypes();

        return new MapResult(_context);
    }

    private XSContentType mapFields(NSField[] fields, String recName,
            QName parentTypeName, boolean isClosed, boolean isTopLevel,
            int parentDim) throws XSDMapperException {

        XSContentType cType = null;
        QName tagQName = null;
        QName typeQName = null;
        XSElementParticle ep = null;
        ContentType fType = null;
        XSSequence xsq = null;
        Name uri = null;
        String fieldName = null;
        String prefix = null;
        NSName nsName = null;
        NSRecord tempRec = null;
        NSRecordRef tempRecRef = null;
        XSSimpleType st = null;
        int colonIndex = -1;
        boolean recIsClosed = false;

        // Catches attribute fields repeated within one record; 2 is only the starting capacity.
        HashSet attrNames = new HashSet(2);

        boolean hasStarBody = false;
        boolean hasSimpleBody = false;
        boolean hasOtherFields = false;

        // In RPC style no field is treated as *body or attribute here, and hasOtherFields is
        // forced true, so the content is always a complex content with a sequence.
        if (!_useSoapRPCStyle) { // for soap style headers may be *body

            for (int i = 0; i < fields.length; i++) {

                fieldName = fields[i].getName();
                // "*body" stands for the text content of the element, so a record may contain at
                // most one.
                if (fieldName.equals("*body")) {
                    if (hasStarBody) {
                        throw new XSDMapperException(
                                MapperExceptionBundle.class,
                                MapperExceptionBundle.DUP_STAR_BODY, null,
                                recName);
                    }
                    hasStarBody = true;

                    // A body becomes simple content only when it has a content type whose QName is
                    // null or is not the URSIMPLETYPE instance (compared by reference); a body
                    // without a content type leaves the content complex and is later marked mixed
                    // in mapField.
                    if (fields[i].getContentType() != null) {

                        SimpleType contType = (SimpleType) fields[i]
                                .getContentType();

                        QName contTypeQName = contType.getQName();

                        if ((contTypeQName == null)
                                || ((contTypeQName != null) && (contTypeQName != URSIMPLETYPE))) {
                            hasSimpleBody = true;
                            st = XSComponentFactory.createSimpleType(contType);
                        }

                    }

                } else if (fieldName.startsWith(_attrPrefix)) {

                    // Attribute fields cannot be lists, so any dimension above 0 is rejected.
                    if (fields[i].getDimensions() > 0) {
                        throw new XSDMapperException(
                                MapperExceptionBundle.class,
                                MapperExceptionBundle.TWO_DIM_ATTR, null,
                                fieldName);
                    }
                    if (attrNames.contains(fieldName)) {
                        throw new XSDMapperException(
                                MapperExceptionBundle.class,
                                MapperExceptionBundle.DUP_ATTR, null, recName);
                    }
                    attrNames.add(fieldName);

                } else {
                    hasOtherFields = true;
                }
            }
        } else // rpc style 
            hasOtherFields = true;

        // Simple content cannot hold child elements, so a typed body next to any non-attribute
        // field is an invalid content model; attributes alone are allowed with it.
        if (hasSimpleBody && hasOtherFields) {

            throw new XSDMapperException(MapperExceptionBundle.class,
                    MapperExceptionBundle.INVALID_CONTENT_MODEL, null, recName);
        }

        if (hasSimpleBody && !hasOtherFields) {
            // The simple type is marked as coming from simple content before it is wrapped.
            st.setFromSimpleContent(true);
            cType = XSComponentFactory.createSimpleContent(st);
        }

        // This condition comes down to !hasSimpleBody, so every record without a typed body gets
        // complex content with a sequence.
        if (!hasStarBody || (hasStarBody && !hasSimpleBody)) {

            xsq = XSComponentFactory.createSequence();
            cType = XSComponentFactory.createComplexContent(xsq);
        }

        for (int j = 0; j < fields.length; j++) {

            fieldName = fields[j].getName();
            // Reset for each field so a type name worked out for the previous field does not carry
            // over.
            typeQName = null;

            uri = fields[j].getXmlNamespace();

            // The prefix is the text before the first colon; for example, "ns:item" yields "ns",
            // while ":item" yields no prefix because index 0 is excluded.
            colonIndex = fieldName.indexOf(':');
            prefix = null;
            if (colonIndex != -1 && colonIndex != 0) { // a leading colon is no prefix
                prefix = fieldName.substring(0, colonIndex);
            }

            // Outside RPC style, a prefixed name needs an XML namespace to bind the prefix to.
            if (uri == null && prefix != null && !_useSoapRPCStyle) {
                throw new XSDMapperException(MapperExceptionBundle.class,
                        MapperExceptionBundle.PREFIX_WO_NAMESPACE, null,
                        fieldName);
            }

            if (uri != null && prefix != null) {
                // The prefix is bound in the context and then cleared, since the tag is composed
                // from the field name and URI later.
                _context.addNamespace(uri, Name.create(prefix));
                prefix = null;
            }

            boolean isNillable = fields[j].isNillable();
            boolean isOptional = fields[j].isOptional();
            int dim = fields[j].getDimensions();
            int nodeType = fields[j].getType();

            // In RPC style the tag is composed against _aURIString; its local name is used below
            // to name types for records and untyped string fields. tagQName is only set and read
            // in RPC style.
            if (_useSoapRPCStyle) {

                try {
                tagQName = QNameComposer.compose(fields[j].getName(),
                        _aURIString, _useSoapRPCStyle);
                } catch (LocalizedException e) {
                	throw new XSDMapperException(e);
                }

            }

            QName encodingTypeName = null;

            // The default branch leaves ep untouched.
            switch (nodeType) {

            case NSField.FIELD_STRING: // field
                fType = fields[j].getContentType();

                // With RPC style or a target namespace, a schema type name without a namespace is
                // first looked up in the names already assigned (see getSimpleType) and otherwise
                // given a new unique name under _aURIString; a namespaced schema type name leaves
                // typeQName null.
                encodingTypeName = fields[j].getSchemaTypeName();
                if (_useSoapRPCStyle || _aURIString != null) {
                    if (encodingTypeName != null) {
                        if (encodingTypeName.getNamespace() == null) {
                            typeQName = _context
                                    .getSimpleTypeQName(encodingTypeName);
                            if (typeQName == null) {
                                typeQName = TypeName.create2(_aURIString,
                                        encodingTypeName.getNCName(),
                                        _context._typeNames);
                            }
                        }
                    } else {
                        // for soap style without a schema type name, derive the type name from the tag
                        if (_useSoapRPCStyle)
                            typeQName = TypeName.create(_aURIString,
                                    tagQName.getNCName(), _context._typeNames);
                    }
                }

                ep = mapField(cType, fieldName, typeQName, fType, uri,
                        parentTypeName, false, isTopLevel, dim);
                break;

            case NSField.FIELD_RECORD: // record

                tempRec = (NSRecord) fields[j];
                nsName = tempRec.getNSName();
                recIsClosed = tempRec.isClosed();

                // In RPC style a record's type uses its schema type name when that name carries a
                // namespace, otherwise a new name from the tag's local name; outside RPC style
                // typeQName stays null and mapDocType builds an anonymous type.
                if (_useSoapRPCStyle) { // if record use typeName of  declared field

                    encodingTypeName = fields[j].getSchemaTypeName();
                    if (encodingTypeName != null
                            && encodingTypeName.getNamespace() != null)
                        typeQName = encodingTypeName;
                    else
                        typeQName = TypeName.create(_aURIString, tagQName
                                .getNCName(), _context._typeNames);
                }

                ep = mapDocType(tempRec, fieldName, typeQName, nsName, uri,
                        dim, parentTypeName, recIsClosed, false, isTopLevel);
                break;

            case NSField.FIELD_OBJECT: // object
                // Object fields never get a nominated name; with no content type getSimpleType
                // falls back to the any types.
                fType = fields[j].getContentType();

                ep = mapField(cType, fieldName, typeQName, fType, uri,
                        parentTypeName, true, isTopLevel, dim);
                break;

            case NSField.FIELD_RECORD_REF: // record reference

                tempRecRef = (NSRecordRef) fields[j];

                recIsClosed = tempRecRef.isClosed();
                NSRecord target = ((NSRecordRef) fields[j]).getNSRecord();

                // A reference whose target is missing cannot be mapped, so the error carries the
                // target's name.
                if (!tempRecRef.targetExists()) { // target not exists

                    String targetname = ((NSRecordRef) fields[j])
                            .getTargetName().toString();

                    throw new XSDMapperException(MapperExceptionBundle.class,
                            MapperExceptionBundle.CANNOT_GET_RECORD, null,
                            targetname);
                }

                nsName = target.getNSName();

                // An existing type for the referenced document is reused; otherwise a name is made
                // from the target's node name, in RPC style preferring a namespaced schema type
                // name.
                typeQName = _context.getComplexTypeQName(nsName, 0);

                if (typeQName == null) {

                    String targetName = nsName.getNodeName().toString();

                    if (_useSoapRPCStyle) {

                        encodingTypeName = fields[j].getSchemaTypeName();

                        if (encodingTypeName != null
                                && encodingTypeName.getNamespace() != null)
                            typeQName = encodingTypeName;
                        else
                            typeQName = TypeName.create(_aURIString,
                                    targetName, _context._typeNames);
                    } else
                        typeQName = TypeName.create2(_aURIString, targetName,
                                _context._typeNames);
                }

                ep = mapDocType(tempRecRef, fieldName, typeQName, nsName, uri,
                        dim, parentTypeName, recIsClosed, true, isTopLevel);
                break;

            default:
                break;
            }

            // Nillable and optional are applied to the element declaration; an optional field gets
            // minOccurs 0.
            if (ep != null) {

                XSElement e = ep.getElementDeclaration();
                e.setNillable(isNillable);
                if (isOptional)
                    ep.setMinOccurs(0);

                // Simple content has no sequence, so its particles are not collected.
                if (xsq != null)
                    xsq.addParticle(ep);
            }
        }

        // An open record in RPC style only warns, and only below the top level; otherwise a
        // wildcard element is appended after all field particles and a wildcard attribute is added
        // to the content type.
        if (!isClosed) {

            if (_useSoapRPCStyle) {
            	
                if (!isTopLevel) // ignore open-Record for top level parameter
                    
                    _context
                            .addWarning(new LocalizedMessage(
                                    MapperExceptionBundle.class,
                                    MapperExceptionBundle.RPC_RECORD_NO_OPEN,
                                    null, recName));
            } else {

                if (xsq != null) {

                    XSElement anyelement = XSComponentFactory
                            .createAny(XSComponentFactory.createWildcard());
                    XSElementParticle anyEp = XSComponentFactory
                            .createElementParticle(anyelement);
                    xsq.addParticle(anyEp);
                }

                XSAttribute anyAttr = XSComponentFactory
                        .createAnyAttribute(XSComponentFactory.createWildcard());
                cType.addAttributeDeclaration(anyAttr);
            }
        }

        return cType;
    }

    /**
     * Picks the type definition for a nested record in one of three ways: for a reference, a named
     * global type shared through its NSName; for an inline record in RPC style, a named global
     * type keyed by its own QName; otherwise an anonymous complex type. Only a newly created
     * complex type has its fields mapped. Then array handling is applied, and handleQNameTag turns
     * the tag into a declaration or reference that is wrapped in a particle.
     */
    private XSElementParticle mapDocType(NSRecord docType, String fieldName,
            QName typeName, NSName nsName, Name uri, int dim,
            QName parentTypeName, boolean isClosed, boolean isRef,
            boolean isTopLevel) throws XSDMapperException {

        QName tagQName = null;
        QName arrayQName = null;
        int maxOccur = 1;
        XSTypeDefinition typeDef = null;
        XSComplexType complexType = null;
        XSContentType contType = null;
        XSTag element = null;
        XSElementParticle ep = null;

        try {
            String uriStr = uri != null ? uri.toString() : null;

            tagQName = QNameComposer.compose(fieldName, uriStr, _useSoapRPCStyle);
        } catch (LocalizedException e) {
        	// Only the localized message text of the compose failure is kept in the mapper
        	// exception.
        	throw new XSDMapperException(e.getLocalizedMessage());
        }

        if (isRef) {

            docType = (NSRecordRef) docType;

            // When no type is registered yet it is created and registered before its fields are
            // mapped below, which stops recursive references; otherwise the existing type is
            // referenced and imported into the parent's schema.
            QName gTypeQName = _context.getComplexTypeQName(nsName, 0);

            if (gTypeQName == null) {

                complexType = XSComponentFactory.createComplexType(typeName);

                _context.addGlobleTypesToSchema(typeName, complexType);

                _context.addComplexTypeQName(nsName, typeName, 0);

                typeDef = XSComponentFactory.createTypeREF(typeName);

                addImportToTargetSchema(parentTypeName, typeName);

            } else { // complex type is already created under a different name

                typeDef = XSComponentFactory.createTypeREF(gTypeQName);

                addImportToTargetSchema(parentTypeName, gTypeQName);

                // Later steps, such as naming a SOAP array, then use the name that is actually
                // registered.
                typeName = gTypeQName; // for creating content type
            }

        } else {

            if (_useSoapRPCStyle) {

                // RPC records are keyed by their own type QName, so a later record with the same
                // type name only gets a reference and its fields are not mapped again.
                QName gTypeName = _context.getComplexTypeQName(typeName, 0);

                if (gTypeName == null) {
                    complexType = XSComponentFactory.createComplexType(typeName);
                    _context.addGlobleTypesToSchema(typeName, complexType);
                    _context.addComplexTypeQName(typeName, typeName, 0);
                }

                typeDef = XSComponentFactory.createTypeREF(typeName);

                addImportToTargetSchema(parentTypeName, typeName);
            } else {
                // Not registered anywhere; the type is nested in the element's declaration.
                complexType = XSComponentFactory.createComplexType(null);
                typeDef = complexType; // anonymous type
            }
        }

        if (complexType != null) {

            // Reference types are filled in within their own namespace's schema, and inline types
            // within the schema of the tag's namespace.
            String tns = isRef ? typeName.getNamespace() : tagQName
                    .getNamespace();

            _context._currentSchema.push(_context.getSchema(tns));

            // The parent passed down decides which schema receives the imports for nested fields;
            // for a non-RPC anonymous type with a no-namespace tag this stays the outer parent.
            QName computedParent = parentTypeName;

            // Use the type name of the current node as the parent, if it 
            // has a type name. Otherwise use the tag if it has a namespace.
            if (typeName != null)
                computedParent = typeName;
            else if (tagQName.getNamespaceName() != null)
                computedParent = tagQName;

            contType = mapFields(docType.getFields(), fieldName,
                    computedParent, isClosed, false, dim);
            complexType.setContentType(contType);

            _context._currentSchema.pop();
        }

        // A one-dimensional list outside RPC style becomes a repeated element with maxOccurs -1
        // instead of 1.
        if (dim == 1 && !_useSoapRPCStyle)
            maxOccur = -1;

        // This check runs after the fields have already been mapped, so a table fails only once
        // its nested content is done.
        if (dim > 1 && !_useSoapRPCStyle) // soap may have multiple dim
            throw new XSDMapperException(MapperExceptionBundle.class,
                    MapperExceptionBundle.CANNOT_CONVERT_TABLE_TO_XSD, null,
                    fieldName);

        // In RPC style a list becomes a SOAP array type that is looked up by document name (or
        // type name) and dimension, and is created and registered under the type name when
        // missing. For example, a two-dimensional list of tns:Order gets ArrayOfOrder with the
        // arrayType value Order[,].
        if (dim >= 1 && _useSoapRPCStyle) {

            QName soapTypeQName = null;

            if (nsName != null)
                soapTypeQName = _context.getComplexTypeQName(nsName, dim);
            else
                soapTypeQName = _context.getComplexTypeQName(typeName, dim);

            if (soapTypeQName != null) {
                typeDef = XSComponentFactory.createTypeREF(soapTypeQName);
                addImportToTargetSchema(parentTypeName, soapTypeQName);
            } else {
                typeDef = getSoapArrayComplexType(dim, typeName, false);
                arrayQName = typeDef.getQName();
                _context.addComplexTypeQName(typeName, arrayQName, dim);
                addImportToTargetSchema(parentTypeName, arrayQName);
            }
        }

        // The extra global element is only made for tags without a namespace; handleQNameTag
        // already makes namespaced tags global.
        if (_useGlobalDeclForToplevlField && isTopLevel
                && (tagQName.getNamespaceName() == null)) {
            XSElement elem = XSComponentFactory.createElementDECl(
                    1, tagQName);
            elem.setTypeDefinition(typeDef);
            _context.addGlobleElementToSchema(tagQName, elem);
        }

        element = handleQNameTag(typeDef, tagQName, parentTypeName, false);

        ep = XSComponentFactory.createElementParticle((XSElement) element);
        ep.setMaxOccurs(maxOccur);

        return ep;
    }

    /**
     * Returns a particle for an element field, or null for a *body field and for an attribute
     * field, whose declaration is added straight to cType. The type is resolved before the *body
     * check, so a typed body still passes through getSimpleType.
     */
    private XSElementParticle mapField(XSContentType cType, String fieldName,
            QName typeName, ContentType fType, Name uri, QName parentTypeName,
            boolean isObject, boolean isTopLevel, int dim)
            throws XSDMapperException {

        XSTypeDefinition type = null;
        XSElementParticle ep = null;
        XSAttribute attr = null;
        XSElement e = null;
        QName arrayQName = null;
        XSTag component = null;
        int maxOccur = 1;

        try {
            String uriStr = uri != null ? uri.toString() : null;
            Field_QName_Tag fqt = new Field_QName_Tag(_useSoapRPCStyle,
                    fieldName, uriStr);

            // maxOccurs is set to -1 only for one-dimensional lists outside RPC style; RPC lists
            // use array types below.
            if (dim == 1 && !_useSoapRPCStyle)
                maxOccur = -1;

            type = getSimpleType(fType, fqt, typeName, parentTypeName,
                    isObject);

            // The body's type is already carried by the simple content built in mapFields; under
            // complex content the body only makes the content mixed.
            if (fqt.isStarBody()) {
                if (cType.isComplexContent())
                    ((XSComplexContent) cType).setMixed(true);
                return null;
            }

            // Array types of simple types are reused per item type and dimension;
            // getSoapArrayComplexType records new ones for reuse in later fields.
            if (dim >= 1 && _useSoapRPCStyle) {
                QName stQName = type.getQName();
                arrayQName = _context.getSimpleTypeArrayQName(stQName, dim);

                if (arrayQName == null) {
                    type = getSoapArrayComplexType(dim, stQName, true);
                    arrayQName = type.getQName();
                } else {
                    type = XSComponentFactory.createTypeREF(arrayQName);
                }
                addImportToTargetSchema(parentTypeName, arrayQName);
            }

            // This applies only outside RPC style, where a table has no XML Schema form.
            if (dim > 1 && !_useSoapRPCStyle) // soap style may have multiple dim
                throw new XSDMapperException(MapperExceptionBundle.class,
                        MapperExceptionBundle.CANNOT_CONVERT_TABLE_TO_XSD,
                        null, fieldName);

            if (_useGlobalDeclForToplevlField && isTopLevel) {
                QName qNameTag = fqt.getQNameTag();
                // Only element fields with a no-namespace tag receive the extra global
                // declaration.
                if ((qNameTag.getNamespaceName() == null) && fqt.isElement()) {
                    XSElement elem = XSComponentFactory.createElementDECl(
                            1, qNameTag);
                    elem.setTypeDefinition(type);
                    _context.addGlobleElementToSchema(qNameTag, elem);
                }
            }

            component = handleQNameTag(type, fqt.getQNameTag(), parentTypeName,
                    fqt.isAttrubute());

            if (fqt.isElement()) {

                ep = XSComponentFactory
                        .createElementParticle((XSElement) component);
                ep.setMaxOccurs(maxOccur);
            }

            if (fqt.isAttrubute()) {
                // attribute fields are added to the content type, not the sequence
                cType.addAttributeDeclaration((XSAttribute) component);

            }

            return ep;

        } catch (XSDMapperException ex) {
            throw ex;
        }
    }

    /**
     * Decides the type definition of a string or object field. With no content type, objects get
     * the any-simple-type reference for attributes and the any-type reference for elements (null
     * when the tag is neither), and strings get the string type. Built-in types are referenced by
     * their mapped QName. Other non-proxy types become a named global type in RPC style or an
     * anonymous simple type otherwise. Proxy types are resolved to their target and registered as
     * named global types.
     */
    private XSTypeDefinition getSimpleType(ContentType fType,
            Field_QName_Tag fqt, QName nominatedTypeName, QName parentTypeName,
            boolean isObject) throws XSDMapperException {

        XSTypeDefinition typeDef = null;

        QName stQName = null;
        SimpleType st = null;
        XSSimpleType globalType = null;

        if (fType == null) {

            if (isObject) {

                if (fqt.isAttrubute())
                    typeDef = XSComponentFactory
                            .createTypeREF(REC_ANY_SIMPLETYPE);
                else if (fqt.isElement())
                    typeDef = XSComponentFactory.createTypeREF(REC_ANY_TYPE);

            } else {

                typeDef = XSComponentFactory.createTypeREF(REC_STRING);
            }

        } else {

            st = (SimpleType) fType;
            stQName = st.getQName();

            if (stQName != null && BuiltInSimpleTypes.isBuiltIn(stQName)) {

                // The built-in QName is translated by BuiltInSimpleTypes before it is referenced.
                stQName = BuiltInSimpleTypes.map(stQName);
                typeDef = XSComponentFactory.createTypeREF(stQName);

            } else {

                if (!st.isProxy()) {

                    if (_useSoapRPCStyle) {

                        // The global type is registered under the nominated name and only a
                        // reference is returned, with an import into the parent's schema.
                        globalType = XSComponentFactory.createSimpleType(
                                nominatedTypeName, st);
                        _context.addGlobleTypesToSchema(nominatedTypeName,
                                globalType);
                        typeDef = XSComponentFactory
                                .createTypeREF(nominatedTypeName);
                        addImportToTargetSchema(parentTypeName,
                                nominatedTypeName);

                    } else
                        typeDef = XSComponentFactory.createSimpleType(null, st);

                } else {

                    // a proxy type only carries a QName; the referenced
                    // SimpleType is obtained through getTargetType of the
                    // DatatypeRef matching its version
                        String version = st.getVersion();
                        // The version string decides which DatatypeRef class the proxy belongs to.
                        if (version.equals("dtVersion2")) {
                            st = ((DatatypeRef) st).getTargetType();
                        } else {
                            st = ((com.wm.lang.schema.datatype.DatatypeRef) st)
                                    .getTargetType();
                        }

                    // An unresolved proxy is reported with the display form of its QName.
                    if (st == null)
                        throw new XSDMapperException(
                                    MapperExceptionBundle.class,
                                    MapperExceptionBundle.TARGET_TYPE_NOT_FOUND,
                                    null, stQName.toDisplayString());

                    // A no-namespace proxy name is remembered together with its nominated name, so
                    // later string fields with the same schema type name find it through
                    // getSimpleTypeQName in mapFields and reuse that name.
                    if (stQName.getNamespaceName() == null && nominatedTypeName != null) {
                        _context.putSimpleTypeQName(stQName, nominatedTypeName);
                        stQName = nominatedTypeName;
                    }

                    // The resolved type is registered globally under the final name, and a
                    // reference to it is returned.
                    globalType = XSComponentFactory.createSimpleType(stQName, st);
                    _context.addGlobleTypesToSchema(stQName, globalType);
                    typeDef = XSComponentFactory.createTypeREF(stQName);
                    addImportToTargetSchema(parentTypeName, stQName);
                }
            }
        }

        return typeDef;
    }

    /**
     * Walks the edges of the type's graph node depth first: terminal SimpleType edges are mapped
     * by mapDependency, non-terminal ones are walked in turn, and edges that are not SimpleType
     * are skipped.
     */
    private void mapDependencies(SimpleType st, QName parentTypeName)
            throws XSDMapperException {

        XSNonTerminal node = (XSNonTerminal) st;

        XSNode[] edges = node.edges();

        for (int i = 0; i < edges.length; i++) {

            if (edges[i] instanceof SimpleType) {
                if (edges[i].isTerminal())
                    mapDependency((SimpleType) edges[i], parentTypeName);
                else
                    mapDependencies((SimpleType) edges[i], parentTypeName);
            }
        }
    }

    /**
     * Built-in types return at once; any other type is resolved the same way as a proxy in
     * getSimpleType, registered as a global simple type under its own QName and imported into the
     * parent's schema.
     */
    private void mapDependency(SimpleType st, QName parentTypeName)
            throws XSDMapperException {

        SimpleType target;

        String version = st.getVersion();
        QName targetQName = st.getQName();
        if (BuiltInSimpleTypes.isBuiltIn(targetQName))
            return;

        if (version.equals("dtVersion2")) {
            target = ((DatatypeRef) st).getTargetType();
        } else {
            target = ((com.wm.lang.schema.datatype.DatatypeRef) st)
                    .getTargetType();
        }

        // A reference that cannot be resolved is reported with its QName's display string.
        if (target == null)
            throw new XSDMapperException(MapperExceptionBundle.class,
                    MapperExceptionBundle.TARGET_TYPE_NOT_FOUND, null,
                    targetQName.toDisplayString());

        XSSimpleType globalSimpleType = XSComponentFactory.createSimpleType(
                targetQName, st);

        _context.addGlobleTypesToSchema(targetQName, globalSimpleType);

        addImportToTargetSchema(parentTypeName, targetQName);

    }

    /**
     * Names the array "ArrayOf" plus the item's local name, in _aURIString's namespace when the
     * item comes from the W3C schema namespace and in the item's own namespace otherwise. For
     * example, xsd:string gives ArrayOfstring under _aURIString, while tns:Order gives
     * ArrayOfOrder under tns. If the schema already defines that name, only a reference is
     * returned.
     */
    private XSTypeReference getSoapArrayComplexType(int dim, QName typeName,
            boolean isSimple) {

        String localName = Strings.cat("ArrayOf", typeName.getNCName()); // do not use displayName

        Name nsName = typeName.getNamespaceName();
        String ns = _aURIString;

        if (!_context.isFromW3CSchemaNS(nsName))
            ns = typeName.getNamespace();

        QName soapTypeName = TypeName.create2(ns, localName,
                _context._typeNames);

        // Simple-type arrays are recorded per item type and dimension so that mapField reuses
        // them; record arrays are recorded by mapDocType.
        if (isSimple) // simple types may be used multiple times therefore add here
            _context.setSimpleTypeArrayQName(typeName, soapTypeName, dim);

        XSSchema schema = _context.getSchema(ns);
        XSComplexType cType = null;
        XSTypeReference typeRef = null;

        typeRef = XSComponentFactory.createTypeREF(soapTypeName);

        if (schema.containsTypeDefinition(soapTypeName))
            return typeRef;

        cType = XSComponentFactory.createComplexType(soapTypeName);
        _context.addGlobleTypesToSchema(soapTypeName, cType);

        // The type derives from the SOAP array type and has an empty sequence plus an arrayType
        // attribute reference giving the item type and rank.
        cType.setBaseTypeName(SOAP_ARRAY);

        cType.setIsSoapArrayType(true);

        XSSequence xsq = XSComponentFactory.createSequence();

        XSContentType contentType = XSComponentFactory
                .createComplexContent(xsq);

        cType.setContentType(contentType);

        XSAttributeReference attr = XSComponentFactory
                .createAttributeREF(SOAP_ARRAY_TYPE);

        QName arryTypeValue = getSoapAttrDefaultValue(dim, typeName);

        attr.setArrayTypeValue(arryTypeValue);

        // Adds an import of the SOAP encoding namespace to the schema that holds the array type.
        XSImport importc = XSComponentFactory.createImport(Name
                .create("http://schemas.xmlsoap.org/soap/encoding/"));

        schema.addImport(importc);

        contentType.addAttributeDeclaration(attr);

        return typeRef;
    }

    /**
     * Appends a rank suffix of dim+1 characters to the item's local name: '[' followed by dim-1
     * commas and then ']'. For dim 1 this gives "[]", and for dim 3 tns:Order becomes Order[,,] in
     * tns's namespace. Callers in this class only pass dim of 1 or more.
     */
    private QName getSoapAttrDefaultValue(int dim, QName typeName) {

        String ns = typeName.getNamespace();

        String localName = typeName.getNCName();

        int len = dim + 1;

        char[] src = new char[len];
        src[0] = '[';


        for (int i = 1; i < src.length - 1; i++) {
            src[i] = ',';
        }

        src[src.length - 1] = ']';

        String bracket = new String(src);

        localName = Strings.cat(localName, bracket);

        return QName.create(ns, localName);

    }

    /**
     * A tag without a namespace yields a declaration that carries the type itself and is not
     * registered in any schema. A namespaced tag gets a global declaration in its namespace's
     * schema and a reference is returned instead; the type's namespace is imported into the tag's
     * schema, and the tag's namespace into the parent type's schema.
     */
    private XSTag handleQNameTag(XSTypeDefinition type, QName qNameTag,
            QName parentTypeName, boolean isAttr) {

        if (qNameTag.getNamespaceName() == null) {

            if (isAttr) {

                XSAttribute attr = XSComponentFactory.createAttributeDECL(
                        1, qNameTag);
                attr.setTypeDefinition(type);
                return attr;

            } else {
                XSElement elem = XSComponentFactory.createElementDECl(
                        1, qNameTag);
                elem.setTypeDefinition(type);
                return elem;
            }
        }

        //name space is not null

        Name namespace = qNameTag.getNamespaceName();

        // The tag's namespace is also imported into the schema currently on top of the stack.
        addImport(namespace);

        if (isAttr) {

            XSAttribute globalAttr = XSComponentFactory.createAttributeDECL(
                    0, qNameTag);
            globalAttr.setTypeDefinition(type);
            _context.addGlobleAttrToSchema(qNameTag, globalAttr);

            addImportToTargetSchema(qNameTag, type.getQName());

            XSAttributeReference attrRef = XSComponentFactory
                    .createAttributeREF(qNameTag);

            addImportToTargetSchema(parentTypeName, qNameTag);

            return attrRef;

        }

        // not attr

        XSElement globalElem = XSComponentFactory.createElementDECl(
                0, qNameTag);
        globalElem.setTypeDefinition(type);
        _context.addGlobleElementToSchema(qNameTag, globalElem);

        addImportToTargetSchema(qNameTag, type.getQName());

        XSElementReference globalElemRef = XSComponentFactory
                .createElementREF(qNameTag);

        addImportToTargetSchema(parentTypeName, qNameTag);

        return globalElemRef;
    }

    /**
     * Records the exception in the context and returns a result over the context as it stands.
     */
    private IResult addError(XSDMapperException e) {

        _context.addError(e);
        return new MapResult(_context);
    }

    /**
     * Imports the namespace into the current schema unless it is the same Name object as that
     * schema's namespace. With schema locations on, a namespace without a prefix first gets the
     * default prefix, and the file name is the prefix plus ".xsd" (for example "ns1.xsd"), or
     * "no-tns.xsd" for a null namespace.
     */
    private void addImport(Name namespace) {

        if (_context.getCurrentSchemaNS() != namespace) {
            XSImport impor = XSComponentFactory.createImport(namespace);
            if (_useSchemaLocation) { // add schemalocation for this namespace
                String fileName = "no-tns.xsd";

                if (namespace != null) {
                    if (!(_context._namespaces.contains(namespace)))
                        _context._namespaces.put(namespace, MapperContext.DEFAULT_PREFIX);

                    Name prefix = _context._namespaces.getPrefix(namespace);
                    fileName = Strings.cat(prefix.toString(), ".xsd");
                }

                impor.setSchemaLocation(fileName);
            }

            _context.addImportToCurrentSchema(impor);
        }
    }

    /**
     * Makes the schema of qNameTag's namespace import the namespace of typeQName when the two
     * differ. A null argument, or a type in the W3C schema namespace, adds nothing. The
     * schemaLocation follows the same prefix rule as addImport.
     */
    private void addImportToTargetSchema(QName qNameTag, QName typeQName) {

        if (typeQName == null || qNameTag == null)
            return;

        Name namespace = typeQName.getNamespaceName();

        if (_context.isFromW3CSchemaNS(namespace))
            return;

        if (namespace != qNameTag.getNamespaceName()) { // should add namespace

            XSSchema schema = _context.getSchema(qNameTag.getNamespace());

            XSImport impor = XSComponentFactory.createImport(namespace);

            if (_useSchemaLocation) {
                String fileName = "no-tns.xsd";

                if (namespace != null) {
                    if (!(_context._namespaces.contains(namespace)))
                        _context._namespaces.put(namespace, MapperContext.DEFAULT_PREFIX);

                    Name prefix = _context._namespaces.getPrefix(namespace);
                    fileName = Strings.cat(prefix.toString(), ".xsd");
                }
                impor.setSchemaLocation(fileName);
            }
            schema.addImport(impor);
        }
    }
}
