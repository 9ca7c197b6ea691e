package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.lang.schema.gen.DTDCompiler;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

public class Converter {

    static final boolean debug = false;

    static final boolean debug2 = false;

    static final boolean debug3 = false;

    static final String NODE_PREFIX = "schema_";

    static final Builder CONTRACTOR = Contractor.create();

    static final String nullString = null; // assist compiler

    public static final String NS_RECORDS = "NSRECORDS";

    static final QName SOAP_ARRAY = QName.create(
            "http://schemas.xmlsoap.org/soap/encoding/", "Array");

    static final QName SOAP_ARRAY_TYPE = QName.create(
            "http://schemas.xmlsoap.org/soap/encoding/", "arrayType");

    /**
     * Converts the supplied documents to webmethods schema.
     *
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param processedDocuments Processed W3C Documents
     * @param rootElementName Root QName to use toplevel as the input
     * @param isVerbose Whether Information messages to add to return Values
     * @param locale Locale in which to return errors
     * @return Values
     * @throws WMDocumentException
     * @throws IOException
     * @throws Exception
     */
    public static final Values convert(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String attributePrefix,
            IData[] processedDocuments,
            QName rootElementName,
            boolean isVerbose,
            Locale locale)
            throws WMDocumentException, IOException, Exception {
            return convert(namespace, nsPackage, packageName, nodeNamePrefix, nullString, attributePrefix,
                            processedDocuments, rootElementName, isVerbose, locale, false);
    }

    /**
     * Converts the supplied documents to webmethods schema using the default locale.
     *
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param processedDocuments Processed W3C Documents
     * @param rootElementName Root QName to use toplevel as the input
     * @param isVerbose Whether Information messages to add to return Values
     * @return Values
     * @throws WMDocumentException
     * @throws IOException
     * @throws Exception
     */
    public static final Values convert(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String attributePrefix,
            IData[] processedDocuments,
            QName rootElementName,
            boolean isVerbose)
            throws WMDocumentException, IOException, Exception {
            return convert(namespace, nsPackage, packageName, nodeNamePrefix, nullString, attributePrefix,
                            processedDocuments, rootElementName, isVerbose, Locale.getDefault(), false);
    }

    /**
     * Converts the supplied documents to webmethods schema.
     *
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param partName The message partName to use for the new record (may be null)
     * @param processedDocuments Processed W3C Documents
     * @param rootElementName Root QName to use toplevel as the input
     * @param isVerbose Whether Information messages to add to return Values
     * @param useNCNameDecoder Whether to use the NCName decoder on names?
     * @return Values
     * @throws WMDocumentException
     * @throws IOException
     * @throws Exception
     */
    public static final Values convert(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String partName,
            String attributePrefix,
            IData[] processedDocuments,
            QName rootElementName,
            boolean isVerbose,
            Locale locale,
            boolean useNCNameDecoder)
            throws WMDocumentException, IOException, Exception {

        // parse document
        Values returns = XSDCompiler.compile(namespace,
                                             nsPackage,
                                             NSName.create(packageName,
                                                           NODE_PREFIX+nodeNamePrefix),
                                             processedDocuments,
                                             false,
                                             isVerbose,
                                             true,
                                             locale);

        // test success
        boolean success = returns.getBoolean("isSuccessful");
        // On a failed compile the schema array is dropped so callers only see the status and
        // errors, never partially compiled schemas.
        if (!success)  {
            returns.remove("schemaArray");
            return returns;
        }

        NSSchema[] schemaArray = (NSSchema[]) returns.get("schemaArray");
        // The schema array is removed from the returned Values before the record results are
        // merged in, so it never reaches the caller.
        returns.remove("schemaArray");

        // create records
        Values v = _convert(namespace,
                            nsPackage,
                            packageName,
                            nodeNamePrefix,
                            partName,
                            attributePrefix,
                            schemaArray,
                            rootElementName,
                            locale,
                            useNCNameDecoder);

        // copy results
        returns.copyFrom(v);

        return returns;
    }

    /**
     * Converts the supplied NSSchemas to webmethods schema.
     *
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param partName The message partName to use for the new record (may be null)
     * @param schemaArray Processed NSSchemas
     * @param rootElementName Root QName to use toplevel as the input
     * @param isVerbose Whether Information messages to add to return Values
     * @param locale Locale in which to return errors
     * @param useNCNameDecoder Whether to use the NCName decoder on names?
     * @return Values
     * @throws WMDocumentException
     * @throws IOException
     * @throws Exception
     */
    public static final Values convert(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String partName,
            String attributePrefix,
            NSSchema[] schemaArray,
            QName rootElementName,
            boolean isVerbose,
            Locale locale,
            boolean useNCNameDecoder)
            throws WMDocumentException, IOException, Exception {

        return _convert(namespace,
                        nsPackage,
                        packageName,
                        nodeNamePrefix,
                        partName,
                        attributePrefix,
                        schemaArray,
                        rootElementName,
                        locale,
                        useNCNameDecoder);
    }

    /**
     * Converts the supplied NSSchemas to webmethods schema.
     *
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param partName The message partName to use for the new record (may be null)
     * @param schemaArray Processed NSSchemas
     * @param rootElementName Root QName to use toplevel as the input
     * @param isVerbose Whether Information messages to add to return Values
     * @param locale Locale in which to return errors
     * @param useNCNameDecoder Whether to use the NCName decoder on names?
     * @return Values
     * @throws WMDocumentException
     * @throws IOException
     * @throws Exception
     */
    public static final Values wsdlConvert(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String partName,
            String attributePrefix,
            NSSchema[] schemaArray,
            QName rootElementName,
            boolean isVerbose,
            Locale locale,
            boolean useNCNameDecoder)
            throws WMDocumentException, IOException, Exception {

        // create records
        return _wsdlConvert(namespace,
                        nsPackage,
                        packageName,
                        nodeNamePrefix,
                        partName,
                        attributePrefix,
                        schemaArray,
                        rootElementName,
                        locale,
                        false,
                        useNCNameDecoder);
    }

    /**
     * Converts the supplied documents to the webmethods type specified.
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param processedDocuments Processed W3C Documents
     * @param rootElementName Root QName to use toplevel as the input
     * @param isVerbose Whether Information messages to add to return Values
     * @param locale Locale in which to return errors
     * @return Values
     * @throws WMDocumentException
     * @throws IOException
     * @throws Exception
     */
    public static final Values convertFromType(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String attributePrefix,
            IData[] processedDocuments,
            QName rootElementName,
            boolean isVerbose,
            Locale locale)
            throws WMDocumentException, IOException, Exception {
            return convertFromType(namespace, nsPackage, packageName, nodeNamePrefix, nullString, attributePrefix,
                                   processedDocuments, rootElementName, isVerbose, locale, false);
    }
    /**
     * Converts the supplied NSSchemas to webmethods schema.
     *
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param partName The message partName to use for the new record (may be null)
     * @param processedDocuments Processed W3C Documents
     * @param rootElementName Root QName to use toplevel as the input
     * @param isVerbose Whether Information messages to add to return Values
     * @param useNCNameDecoder Whether to use the NCName decoder on names?
     * @return Values
     * @throws WMDocumentException
     * @throws IOException
     * @throws Exception
     */
    public static final Values convertFromType(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String partName,
            String attributePrefix,
            IData[] processedDocuments,
            QName rootElementName,
            boolean isVerbose,
            Locale locale,
            boolean useNCNameDecoder)
            throws WMDocumentException, IOException, Exception {

        // parse document
        Values returns = XSDCompiler.compile(namespace,
                                             nsPackage,
                                             NSName.create(packageName,
                                                           NODE_PREFIX+nodeNamePrefix),
                                             processedDocuments,
                                             false,
                                             isVerbose,
                                             true,
                                             locale);

        // test success
        boolean success = returns.getBoolean("isSuccessful");
        if (!success)  {
            returns.remove("schemaArray");
            return returns;
        }

        NSSchema[] schemaArray = (NSSchema[]) returns.get("schemaArray");
        returns.remove("schemaArray");

        // create records
        Values v = _convert(namespace,
                            nsPackage,
                            packageName,
                            nodeNamePrefix,
                            partName,
                            attributePrefix,
                            schemaArray,
                            rootElementName,
                            locale,
                            true,
                            useNCNameDecoder);

        // copy results
        returns.copyFrom(v);

        return returns;
    }

    /**
     * Converts the supplied documents to the webmethods type specified.
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param partName The message partName to use for the new record (may be null)
     * @param processedSchemas Processed NSSchemas
     * @param rootElementName Root QName to use toplevel as the input
     * @param isVerbose Whether Information messages to add to return Values
     * @param useNCNameDecoder Whether to use the NCName decoder on names?
     * @return Values
     * @throws WMDocumentException
     * @throws IOException
     * @throws Exception
     */
    public static final Values convertFromType(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String partName,
            String attributePrefix,
            NSSchema[] processedSchemas,
            QName rootElementName,
            boolean isVerbose,
            Locale locale,
            boolean useNCNameDecoder)
            throws WMDocumentException, IOException, Exception {

        // create records
        return _convert(namespace,
                        nsPackage,
                        packageName,
                        nodeNamePrefix,
                        partName,
                        attributePrefix,
                        processedSchemas,
                        rootElementName,
                        locale,
                        true,
                        useNCNameDecoder);
    }

    /**
     * Converts the supplied documents to the webmethods type specified.
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param partName The message partName to use for the new record (may be null)
     * @param processedSchemas Processed NSSchemas
     * @param rootElementName Root QName to use toplevel as the input
     * @param isVerbose Whether Information messages to add to return Values
     * @param useNCNameDecoder Whether to use the NCName decoder on names?
     * @return Values
     * @throws WMDocumentException
     * @throws IOException
     * @throws Exception
     */
    public static final Values wsdlConvertFromType(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String partName,
            String attributePrefix,
            NSSchema[] processedSchemas,
            QName rootElementName,
            boolean isVerbose,
            Locale locale,
            boolean useNCNameDecoder)
            throws WMDocumentException, IOException, Exception {

        // create records
        return _wsdlConvert(namespace,
                        nsPackage,
                        packageName,
                        nodeNamePrefix,
                        partName,
                        attributePrefix,
                        processedSchemas,
                        rootElementName,
                        locale,
                        true,
                        useNCNameDecoder);
    }

    /**
     * Converts the supplied DTD to the webmethods type specified.
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param processedDocument The DTD document
     * @param rootElementName Root QName to use toplevel as the input
     * @return Values
     * @throws IOException
     * @throws WMDocumentException
     * @throws Exception
     */
    public static final Values convert(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String attributePrefix,
            String processedDocument,
            QName rootElementName)
            throws IOException, WMDocumentException, Exception {

        return convert(namespace,
                       nsPackage,
                       packageName,
                       nodeNamePrefix,
                       attributePrefix,
                       processedDocument,
                       rootElementName,
                       Locale.getDefault());
    }

    /**
     * Converts the supplied DTD to the webmethods type specified.
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param processedDocument The DTD document
     * @param rootElementName Root QName to use toplevel as the input
     * @param locale Locale in which to return errors
     * @return Values
     * @throws IOException
     * @throws WMDocumentException
     * @throws Exception
     */
    public static final Values convert(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String attributePrefix,
            String processedDocument,
            QName rootElementName,
            Locale locale) throws IOException, WMDocumentException, Exception {

        // parse document
        Values returns = DTDCompiler.compile(namespace,
                                             nsPackage,
                                             NSName.create(packageName, NODE_PREFIX+nodeNamePrefix),
                                             nullString,
                                             processedDocument,
                                             false,
                                             true,
                                             locale);

        // test success
        boolean success = returns.getBoolean("isSuccessful");
        if (!success) {
            returns.remove("schemaArray");
            return returns;
        }

        NSSchema[] schemaArray = (NSSchema[]) returns.get("schemaArray");
        returns.remove("schemaArray");

        // create records
        Values v = _convert(namespace,
                            nsPackage,
                            packageName,
                            nodeNamePrefix,
                            nullString,
                            attributePrefix,
                            schemaArray,
                            rootElementName,
                            locale,
                            false);

        // copy results
        returns.copyFrom(v);
        return returns;
    }

    /**
     * Converts the supplied NSSchema array to a record with the supplied root element.
     * @param namespace Webmethods Namespace used to create nodes
     * @param nsPackage Package to set the space pointer
     * @param packageName Package Name
     * @param nodeNamePrefix Prefix to substitute xsd:#Schema value for naming nodes
     * @param schemasToConvert Processed NSSchemas
     * @param rootElementName Root QName to use toplevel as the input
     * @param locale Locale in which to return errors
     * @return Values
     * @throws java.lang.Exception
     */
    public static final Values convert(
            Namespace namespace,
            NSPackage nsPackage,
            String packageName,
            String nodeNamePrefix,
            String attributePrefix,
            NSSchema[] schemasToConvert,
            QName rootElementName,
            Locale locale) throws Exception {
        return _convert(namespace,
                        nsPackage,
                        packageName,
                        nodeNamePrefix,
                        nullString,
                        attributePrefix,
                        schemasToConvert,
                        rootElementName,
                        locale,
                        false);
    }

    private static final Values _convert(Namespace namespace,
                                         NSPackage nsPackage,
                                         String packageName,
                                         String nodeNamePrefix,
                                         String partName,
                                         String attributePrefix,
                                         NSSchema[] schemas,
                                         QName rootElementName,
                                         Locale locale,
                                         boolean useNCNameDecoder)
        throws Exception {
        return _convert(namespace,
                                nsPackage,
                                packageName,
                                nodeNamePrefix,
                                partName,
                                attributePrefix,
                                schemas,
                                rootElementName,
                                locale,
                                false,
                                useNCNameDecoder);
    }

    private static final Values _convert(Namespace namespace,
                                         NSPackage nsPackage,
                                         String packageName,
                                         String nodeNamePrefix,
                                         String partName,
                                         String attributePrefix,
                                         NSSchema[] schemas,
                                         QName rootElementName,
                                         Locale locale,
                                         boolean useComplexType,
                                         boolean useNCNameDecoder)
        throws Exception {
        return _internalConvert(namespace,
                                nsPackage,
                                packageName,
                                nodeNamePrefix,
                                partName,
                                attributePrefix,
                                schemas,
                                rootElementName,
                                locale,
                                useComplexType,
                                useNCNameDecoder,
                                false);
    }

    private static final Values _wsdlConvert(Namespace namespace,
                                             NSPackage nsPackage,
                                             String packageName,
                                             String nodeNamePrefix,
                                             String partName,
                                             String attributePrefix,
                                             NSSchema[] schemas,
                                             QName rootElementName,
                                             Locale locale,
                                             boolean useComplexType,
                                             boolean useNCNameDecoder)
        throws Exception {
        return _internalConvert(namespace,
                                nsPackage,
                                packageName,
                                nodeNamePrefix,
                                partName,
                                attributePrefix,
                                schemas,
                                rootElementName,
                                locale,
                                useComplexType,
                                useNCNameDecoder,
                                true);
    }


    // usePackageName: merge into an existing record when registration fails
    private static final Values _internalConvert(Namespace namespace,
                                         NSPackage nsPackage,
                                         String packageName,
                                         String nodeNamePrefix,
                                         String partName,
                                         String attributePrefix,
                                         NSSchema[] schemas,
                                         QName rootElementName,
                                         Locale locale,
                                         boolean useComplexType,
                                         boolean useNCNameDecoder,
                                         boolean usePackageName)
        throws Exception {

        // create returns
        Values returns = new Values();

        // create context
        Context context = new ContextImpl();
        try {

            // setup context
            context.setInterfaceName(packageName);
            context.setRecordName(nodeNamePrefix);
            context.setNamespace(namespace);
            context.setNSPackage(nsPackage);
            context.setAttributePrefix(attributePrefix);
            context.setLocale(locale);
            context.setSchemas(schemas);
            context.setUseNCNameDecoder(useNCNameDecoder);

            // create toplevel record
            NSRecord toplevelRecord = new NSRecord(namespace);
            toplevelRecord.setNSName(NSName.create(packageName, nodeNamePrefix));
            toplevelRecord.setPackage(nsPackage);

            // add toplevel record
            context.addNamespaceRecord(toplevelRecord);

            // configure toplevel record
            toplevelRecord.setClosed(false);
            toplevelRecord.setNillable(true);

            // decode the part name
            if (useNCNameDecoder && partName!=null)
                partName = NCName.decode(partName);

            // get toplevel element
            WmElement element = retrieveElement(namespace, rootElementName, schemas, context);

            // process repeating qnames
            HashSet repeatingQNames = new HashSet();

            // use the complex type of the element
            if (useComplexType) {

                // get toplevel complex type
                WmComplexType complexType = retrieveComplexType(namespace, rootElementName, schemas, context);
                if (complexType!=null) {

                    complexType.setSchemas(schemas);
                    NSField nsf = null;

                    // check whether the type is a soap array
                    boolean soap_Array = false;
                    HashSet typeHeirarchy = complexType.getTypeHeirarchy();
                    // With no type hierarchy, the type counts as a SOAP array only when it carries
                    // the SOAP arrayType attribute.
                    if (typeHeirarchy==null) {
                        soap_Array = (complexType.getAttribute(SOAP_ARRAY_TYPE)!=null);
                    }
                    else {
                        Object[] qarr = typeHeirarchy.toArray();
                        // The loop runs over the whole hierarchy without stopping early.
                        // soap_Array stays true once any entry is the SOAP Array QName.
                        for (int i=qarr.length-1; i>-1; i--) {

                            QName q = (QName)qarr[i];
                            // QName instances are compared by identity. This relies on
                            // QName.create returning the same instance for equal names.
                            if (q==SOAP_ARRAY) {
                                soap_Array = true;
                            }
                        }
                    }

                    WmElement wme = null;
                    String fieldName = null;
                    if (soap_Array) {
                        ContentType ct = null;
                        Enumeration en = complexType.elements();
                        // A SOAP array type with no elements leaves nsf null, and addField then
                        // adds no field to the toplevel record.
                        if (en.hasMoreElements()) {
                            wme = (WmElement)en.nextElement();
                            fieldName = wme.getName();
                            if (partName!=null)
                                fieldName = partName;

                            ct = wme.getType();
                            // Content type 1 is handled as a simple item type and becomes a plain
                            // field. Any other content type is cast to WmComplexType.
                            if (ct.getType()==ContentType.SIMPLE_TYPE) {
                                // The array dimensions come from the element's default value. The
                                // same value is applied to the field again after it is created.
                                int dim = Util.getDimensions(wme.getDefaultValue());
                                nsf = new NSField(namespace, NSRecord.TYPE,
                                 fieldName, BuilderImpl.xsdTypeToFieldType(wme.getQName()),
                                 dim);
                                nsf.setContentType(ct);
                                Util.setDimensions(nsf, wme.getDefaultValue());
                            }
                            else {

                                // array of complex types
                                WmComplexType cct = (WmComplexType)ct;
                                cct.getInternalType();

                                // reset the internal type
                                cct.setInternalType(WmComplexType.CT_UNKNOWN);
                                // Repeating QNames must be collected and stored in the context
                                // before createRecord, because the builder reads them from the
                                // context.
                                wme.collectRepeatingQNames(new HashSet(), repeatingQNames,
                                                                 schemas, new HashSet());
                                context.setRepeatingQNames(repeatingQNames);
                                nsf = wme.createRecord(CONTRACTOR, context);
                                Util.setDimensions(nsf, wme.getDefaultValue());
                                Util.setSchemaTypeName(nsf, cct.getQName());
                            }

                            // reset target namespace for toplevel and its group
                            Util.setXmlNamespace(nsf, rootElementName.getNamespaceName());
                        }
                    }
                    else {

                        // check for simple type
                        SimpleType simple = complexType.getSimpleType();
                        if (simple!=null) {

                            fieldName = complexType.getName();
                            if (partName!=null)
                                fieldName = partName;

                            nsf = new NSField(namespace, NSRecord.TYPE, fieldName,
                                    BuilderImpl.xsdTypeToFieldType(complexType.getQName()), 0);
                            nsf.setContentType(simple);
                        }
                        else {

                            // standard handling
                            complexType.collectRepeatingQNames(repeatingQNames, schemas);
                            context.setRepeatingQNames(repeatingQNames);
                            nsf = complexType.createRecord(CONTRACTOR, context);
                            Util.setSchemaTypeName(nsf, complexType.getQName());
                        }
                    }

                    // A non-null partName always overrides the field name, whichever branch built
                    // the field.
                    if (partName!=null && nsf!=null)
                        nsf.setName(partName);

                    toplevelRecord.addField(nsf);
                }

                // use toplevel element as a simple type
                else {
                    SimpleType simpleType = retrieveSimpleType(namespace, rootElementName, schemas, context);
                    if (simpleType!=null) {

                        String fieldName;
                        if (partName!=null)
                            fieldName = partName;
                        else
                            fieldName = simpleType.getName();

                        NSField nsf = new NSField(namespace, NSRecord.TYPE,
                            fieldName, BuilderImpl.xsdTypeToFieldType(simpleType.getQName()), 0);
                            nsf.setContentType(simpleType);

                        toplevelRecord.addField(nsf);
                    }
                }
            }

            // use the element
            else if (element!=null) {

                // Fresh sets are passed for the first and last arguments, so only repeatingQNames
                // carries results out of the call.
                element.collectRepeatingQNames(new HashSet(), repeatingQNames, schemas, new HashSet());
                context.setRepeatingQNames(repeatingQNames);
                NSField nsf = element.createRecord(CONTRACTOR, context);

                // reset target namespace for toplevel and its group
                Util.setXmlNamespace(nsf, element.getQName().getNamespaceName());

                toplevelRecord.addField(nsf);
            }
            else {

                // failed to get toplevel element
                context.addError("CONV-004",
                                 new LocalizedMessage(
                                 ConverterMessageBundle.class,
                                   ConverterMessageBundle.MESSAGE_MISSING_ROOT_ELEMENT,
                                   "", rootElementName.toDisplayString()));
            }

            // formalize returns
            if (context.isSuccessful()) {

                // retrieve map for schemes
                returns.put("prefixURIReferencePairs", context.getPrefixURIReferencePairs());
                returns.put("usedPrefixURIPairs", context.getUsedPrefixURIPairs());

                formalize(namespace, context.namespaceRecords(), context, usePackageName);
            }
            else {
                delete(namespace, schemas);
            }
        }
        catch (LocalizedException ex) {
            context.addError(
                ConverterMessageBundle.CONTENT_TYPE_RECURSION,
                ex.getLocalizedMessage());
            delete(namespace, schemas);
            throw ex;
        }
        catch (Exception ex) {
            // removing the messed up schemas
            delete(namespace, schemas);
            throw ex;
        }
        finally {

            // assign errors
            IData[] errors = context.getErrors();
            if (errors!=null) {
                returns.put("isSuccessful", "false");
                returns.put("errors", errors);
            }
            else {
                returns.put("isSuccessful", "true");
            }
        }
        return returns;
    }

    // retrieves an element from the NSSchema[], a more sophisticated method
    // can support retrieving elements from
    // all registered nodes within the provided package
    private static final WmElement retrieveElement(Namespace namespace,
                                                   QName rootElementName,
                                                   NSSchema[] schemaArray,
                                                   Context context) {

        // When the root name has a namespace, lookup goes only through schemas registered for that
        // namespace. Otherwise only the supplied schemas with no target namespace are searched.
        String xmlns = rootElementName.getNamespace();
        WmElement element = null;
        NSSchema schema = null;

        // retrieve from map
        if (xmlns!=null) {

            // get xmlns references
            NSName[] nsNames = SchemaRegistry.resolve(xmlns);
            if (nsNames!=null) {

                // resolve elements
                for (int i=0; i<nsNames.length; i++) {

                    // check for schema
                    NSNode node = namespace.getNode(nsNames[i]);
                    if (node!=null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
                        schema = (NSSchema)node;

                        // retrieve the element
                        element = schema.getElement(rootElementName.getNCName());
                        if (element!=null)
                            break;
                    }
                }
            }
        }

        // local resolution
        else {
            if (schemaArray!=null) {
                for (int i=0; i<schemaArray.length; i++) {

                    // Schemas that declare a target namespace are skipped, so an unqualified root
                    // name never matches them.
                    if (schemaArray[i].getTargetNamespace()==null) {
                        // retrieve the element
                        element = schemaArray[i].getElement(rootElementName.getNCName());
                        if (element!=null) {
                            schema = schemaArray[i];
                            break;
                        }
                    }
                }
            }
        }

        // register URIReferencePrefixMap for prefix resolution
        if (element!=null) {
            context.setURIReferencePrefixPairs(schema.getURIReferencePrefixPairs());
        }

        return element;
    }

    // retrieves an complexType from the NSSchema[], a more sophisticated method
    // can support retrieving complexTypes from
    // all registered nodes within the provided package
    private static final WmComplexType retrieveComplexType(Namespace namespace,
                                                           QName typeName,
                                                           NSSchema[] schemaArray,
                                                           Context context) {

        String xmlns = typeName.getNamespace();
        WmComplexType conplexType = null;
        NSSchema schema = null;

        Name nsn = typeName.getNamespaceName();
        // Names in the webMethods default namespace are resolved locally among the supplied
        // schemas, just like names with no namespace.
        if (nsn==XSDCompiler.WEBM_DEFAULT_NAMESPACE) {
            xmlns = null;
        }

        // retrieve from map
        if (xmlns!=null) {

            // get xmlns references
            NSName[] nsNames = SchemaRegistry.resolve(xmlns);
            if (nsNames!=null) {

                // resolve elements
                for (int i=0; i<nsNames.length; i++) {

                    // check for schema
                    NSNode node = namespace.getNode(nsNames[i]);
                    if (node!=null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
                        schema = (NSSchema)node;

                        // retrieve the element
                        conplexType = (WmComplexType)schema.getComplexType(typeName.getNCName());
                        if (conplexType!=null)
                            break;
                    }
                }
            }
        }

        // local resolution
        else {
            if (schemaArray!=null) {
                for (int i=0; i<schemaArray.length; i++) {

                    if (schemaArray[i].getTargetNamespace()==null) {
                        // retrieve the element
                        conplexType = (WmComplexType)schemaArray[i].getComplexType(typeName.getNCName());
                        if (conplexType!=null) {
                            schema = schemaArray[i];
                            break;
                        }
                    }
                }
            }
        }
        if (conplexType!=null)
            context.setURIReferencePrefixPairs(schema.getURIReferencePrefixPairs());

        return conplexType;
    }

    // retrieves an simpleType from the NSSchema[], a more sophisticated method
    // can support retrieving simpleTypes from
    // all registered nodes within the provided package
    private static final SimpleType retrieveSimpleType(Namespace namespace,
                                                       QName typeName,
                                                       NSSchema[] schemaArray,
                                                       Context context) {

        String xmlns = typeName.getNamespace();
        SimpleType simpleType = null;
        NSSchema schema = null;

        Name nsn = typeName.getNamespaceName();
        if (nsn==XSDCompiler.WEBM_DEFAULT_NAMESPACE) {
            xmlns = null;
        }

        // retrieve from map
        if (xmlns!=null) {

            // get xmlns references
            NSName[] nsNames = SchemaRegistry.resolve(xmlns);
            if (nsNames!=null) {

                // resolve elements
                for (int i=0; i<nsNames.length; i++) {

                    // check for schema
                    NSNode node = namespace.getNode(nsNames[i]);
                    if (node!=null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
                        schema = (NSSchema)node;

                        // retrieve the element
                        simpleType = schema.getSimpleType(typeName.getNCName());
                        if (simpleType!=null) {

                            // turn the simpletype into a reference
                            simpleType = DatatypeFactory.createReference(namespace, simpleType.getQName(), nsNames[i]);
                            break;
                        }
                    }
                }
            }
        }

        // local resolution
        else {
            if (schemaArray!=null) {
                for (int i=0; i<schemaArray.length; i++) {

                    if (schemaArray[i].getTargetNamespace()==null) {
                        // retrieve the element
                        simpleType = schemaArray[i].getSimpleType(typeName.getNCName());
                        if (simpleType!=null) {
                            schema = schemaArray[i];
                            break;
                        }
                    }
                }
            }
        }
        if (simpleType!=null)
            context.setURIReferencePrefixPairs(schema.getURIReferencePrefixPairs());

        return simpleType;
    }

    private static final void formalize(Namespace namespace, NSRecord[] records, Context context, boolean usePkgName) {

        // register nodes
        for (int i=0; i<records.length; i++) {
            try {

                boolean ok = namespace.registerRecord(records[i]);
                // When registration fails and merging is enabled, the record's fields are merged
                // into the existing node. A failed merge reports a duplicate record.
                if (!ok && usePkgName) {

                    ok = mergeRecords(namespace, records[i], context);
                }

                if (!ok) {
                    context.addError("CONV-002",
                            new LocalizedMessage(
                                   ConverterMessageBundle.class,
                                     ConverterMessageBundle.MESSAGE_DUPLICATE_RECORD,
                                "", records[i].getNSName().toString()));
            }
            }
            catch (com.wm.lang.ns.NSException nse) {
                context.addError("CONV-003",
                    new LocalizedMessage(
                           ConverterMessageBundle.class,
                             ConverterMessageBundle.MESSAGE_ANGRY_SERVER,
                     "", nse.getLocalizedMessage(context.getLocale())));
            }
            catch (Throwable t) {
                context.addError("CONV-003",
                        new LocalizedMessage(
                               ConverterMessageBundle.class,
                                 ConverterMessageBundle.MESSAGE_ANGRY_SERVER,
                         "", t.getLocalizedMessage()));
            }
        }
    }

    // need to be carefull since this method may hide incompatible definitions
    // we need a comparison operation to ensure compatibility
    private static final boolean mergeRecords(Namespace ns, NSRecord record, Context context) {

        NSNode node = ns.getNode(record.getNSName());
        // The existing node must be a record; any other node type refuses the merge. No field
        // compatibility check is made, so conflicting definitions are added side by side.
        if (!node.getNodeTypeObj().equals(NSRecord.TYPE)) {
            return false;
        }

        NSRecord rec = (NSRecord)node;

        // merge fields
        NSField[] fields = record.getFields();
        for (int i=0; i<fields.length; i++)
            rec.addField(fields[i]);

        // store the merged record
        ns.putNode(rec, true);
        return true;
    }

    // add schemas
    private static final void put(Namespace namespace, NSSchema[] schemaArray) {

        // Failures to create individual nodes are ignored, so one failure does not stop the rest.
        for (int i=0; i<schemaArray.length; i++) {
            try {
                // put node
                namespace.makeNode(schemaArray[i]);
            }
            catch(com.wm.lang.ns.NSException nse) { }
        }
    }

    // delete schemas upon failure
    private static final void delete(Namespace namespace, NSSchema[] schemaArray) {
        // A null array is a no-op, since failures can occur before any schemas exist. Deletion
        // errors are ignored so that cleanup continues over all entries.
        if (schemaArray==null)
            return;

        for (int i=0; i<schemaArray.length; i++) {
            try {
                // delete node
                namespace.deleteNode(schemaArray[i]);
            }
            catch(com.wm.lang.ns.NSException nse) { }
        }
    }
}
