/*
 * Collects the constants shared across the WSDL model: integer component-type codes, element and
 * attribute names used as keys, validation result keys, binding and protocol codes, namespace URIs
 * with their Name and QName forms, and text fragments for writing XML and XSD files. WSDComponent
 * implements this interface, so every component class uses these constants without qualifying
 * them. All fields are implicitly public, static and final. The ones built through Name.create or
 * QName.create are computed once, when the interface is initialized.
 */
package com.wm.lang.wsdl;

/**
 * This interface provide key values and other constants used in WSDL component.
 *
 * @see         com.wm.lang.wsdl.WSDComponent
 */
public interface WSDLKeys {
    
//  Component types
    int WSD_DEF = 0;
    
    /**
     * The component codes 0 through 12 are all distinct, so code can branch on getComponentType
     * alone; for example, Service returns SERVICE (1) and Part returns PART (7).
     */
    int SERVICE = 1;
    
    int PORT = 2;
    
    int BINDING = 3;
    
    int FOLDER = 4;
    
    int OPERATION = 5;

    int MESSAGE = 6;
    
    int PART = 7;

    /**
     * OperationBindingInfo returns this code, which stays separate from OPERATION (5) even though
     * both describe operations.
     */
    int OPERATION_BINDING_INFO = 8;
    
    int SIGNATURE = 9;
    
    int EXTEND_ELEMENT = 10;
     
    int EXTEND_ATTRIBUTE = 11;
    
    int COMMON = 12;

//	Key values for WSD Keys
    String WSD_KEY_WSD = "definitions";

    String WSD_KEY_SERVICICE = "service";
    
    String WSD_KEY_PORT = "port";

    String WSD_KEY_BINDING = "binding";

    /**
     * The folder component corresponds to the portType element, which is why this key's value is
     * portType and not folder.
     */
    String WSD_KEY_FOLDER = "portType";

    String WSD_KEY_OPERATION = "operation";
    
    String WSD_KEY_MESSAGE = "message";

	String WSD_KEY_PART = "part";
    
    String WSD_KEY_OPERATION_BINDING_INFO = "bindingOperation";
	
	String WSD_KEY_SIGNATURE = "signature";
	
	String WSD_KEY_TYPES = "types";
    
    String WSD_KEY_EXTEND_ELEMENT = "extElement";
     
    String WSD_KEY_EXTEND_ATTRIBUTE = "extAttribute";

    String WSD_KEY_DOCUMENTATION = "documentation";

    String WSD_KEY_INPUT = "input";
    
    String WSD_KEY_OUTPUT = "output";

    String WSD_KEY_FAULT = "fault";

    String WSD_KEY_PARAMETER_ORDER = "paraOrder";

    String WSD_KEY_TARGETNS = "targetNamespace";
     
    String WSD_OBJECT = "wsdObj";
    
    /**
     * This key has the same text as SOURCE below, so any string-keyed map treats the two as a
     * single key.
     */
    String WSD_SOURCE = "source";
    
    /**
     * This value is evaluated when the interface is initialized, from the string form of a SOAP
     * coder constant, so loading WSDLKeys also loads that class.
     */
    String NULLNS = com.wm.soap.coder.SoapConstants.WEBM_DEFAULT_NAMESPACE.toString();
    
//	Validation key Strings
    
    String IS_VALID = "isValid";
    
    String ERRORS = "errors";
    
    String IS_SUCCESSFUL = "isSuccessful";
    
    String WARNINGS = "warnings";
    
    String PATH_NAME = "pathName";
    
    String ERROR_CODE = "errorCode";
    
    String ERROR_MESSAGE = "errorMessage";
    
    String IDENTIFIER = "identifier";
    
    String WARNING_CODE = "warningCode";
    
    String WARNING_MESSAGE = "warningMessage";
    
    String SOURCE = "source";
    
//	Binding constant

    int HTTP_GET = 0;

    int HTTP_POST = 1;

    /**
     * The binding-style codes overlap other groups in value: SOAP_RPC (2) equals
     * PROTOCOL_TYPE_SOAP (2) and PORT (2), so a bare int does not show which group it belongs to.
     */
    int SOAP_RPC = 2;

    int SOAP_MESSAGE = 3;

    public static final int PROTOCOL_TYPE_HTTP = 1;
    
    public static final int PROTOCOL_TYPE_SOAP = 2;
    
    public static final int PROTOCOL_TYPE_MIME = 3;
    
    /**
     * UNKNOWN (5000) lies outside every code range declared here: 0 to 12, 0 to 3 and 1 to 3.
     */
    int UNKNOWN = 5000;
    
//  Namespace string
    
    String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

    String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
    
    String HTTP_NS = "http://schemas.xmlsoap.org/wsdl/http/";
    
    String MIME_NS = "http://schemas.xmlsoap.org/wsdl/mime/";
    
//  Namespace URIs and prefixes as names
    com.wm.util.Name WSDL_NSURI = com.wm.util.Name.create(WSDLKeys.WSDL_NS);
    
    /**
     * These are Name forms of the namespace strings above, built from those same constants so that
     * each string and its Name always match.
     */
    com.wm.util.Name SOAP_NSURI = com.wm.util.Name.create(WSDLKeys.SOAP_NS);
    
    com.wm.util.Name HTTP_NSURI = com.wm.util.Name.create(WSDLKeys.HTTP_NS);
    
    com.wm.util.Name MIME_NSURI = com.wm.util.Name.create(WSDLKeys.MIME_NS);
    
    com.wm.util.Name WSDL_PREFIX = com.wm.util.Name.create("wsdl");
    
    com.wm.util.Name SOAP_PREFIX = com.wm.util.Name.create("soap");
    
    com.wm.util.Name HTTP_PREFIX = com.wm.util.Name.create("http");
    
    com.wm.util.Name MIME_PREFIX = com.wm.util.Name.create("mime");

	/**
	 * These QNames mark the binding extensibility element in the SOAP, HTTP and MIME namespaces;
	 * all three have the local name binding and differ only in namespace.
	 */
	com.wm.util.QName SOAP_BINDING_1_1 = com.wm.util.QName.create(SOAP_NS, "binding");

	com.wm.util.QName HTTP_BINDING = com.wm.util.QName.create(HTTP_NS, "binding");

	com.wm.util.QName MIME_BINDING = com.wm.util.QName.create(MIME_NS, "binding");
    
    com.wm.util.Name TARGET_NS = com.wm.util.Name.create(WSDLKeys.WSD_KEY_TARGETNS);
    
    /**
     * This QName is built in the same schema namespace that SCHEMA_LC_NS names.
     */
    com.wm.util.QName UR_SIMPLE_TYPE = com.wm.util.QName.create("http://www.w3.org/1999/XMLSchema", "urSimpleType");

//  for use in xsd file writing
    String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    
    /**
     * Concatenating the open tag, an encoding name and the close tag with UTF-8 as the encoding
     * gives exactly the text of XML_DECLARATION.
     */
    String XML_DECLARATION_OPEN_TAG = "<?xml version=\"1.0\" encoding=\"";
    
    String XML_DECLARATION_CLOSE_TAG =  "\" ?>\n";
    
    /**
     * The tag ends with a newline and three tabs, so the next attributes written start indented on
     * their own line.
     */
    String XSD_DECLARATION_OPEN_TAG = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n\t\t\t";
    
    String XSD_DECLARATION_CLOSE_TAG = "\n</xsd:schema>";
    
    String XSD_ELEMENT_FORM_DEFAULT = "elementFormDefault=\"qualified\"/>";
    
    String DTD_OPEN_TAG = "<!DOCTYPE xsd:schema[\n\n";
    
//  Schema namespaces
    com.wm.util.Name SCHEMA_REC_NS = com.wm.util.Name.create("http://www.w3.org/2001/XMLSchema");
    
    com.wm.util.Name SCHEMA_CR_NS = com.wm.util.Name.create("http://www.w3.org/2000/10/XMLSchema");
    
    com.wm.util.Name SCHEMA_LC_NS = com.wm.util.Name.create("http://www.w3.org/1999/XMLSchema");

//  Default target namespace
    String DEFAULT_TARGET_NS = "http://wsd-default.example/";
    
    String DEFAULT_SCHEME_AUTH_NS = "http://localhost/";    

//  Default Service, Port, Binding etc
    String WSD_KEY_DEF_SERVICE = "Service";

    String WSD_KEY_DEF_PORT = "Port";

    String WSD_KEY_DEF_BINDING = "Binding";

    String WSD_KEY_DEF_PTYPE = "PortType";

    String WSD_KEY_DEF_INPUT = "Input";

    String WSD_KEY_DEF_OUTPUT = "Output";

//  Http constants
    String WSD_KEY_URLENCODED = "urlEncoded";

    String WSD_KEY_URL_REPLACEMENT = "urlReplacement";

//  Mime constants
    String WSD_KEY_MIME_CONTENT = "content";

    String WSD_KEY_MIME_MULTIPART = "multipartRelated";

    String WSD_KEY_MIME_TYPE = "type";

    String WSD_KEY_MIME_TYPE_VALUE_0 = "text/xml";

    String WSD_KEY_MIME_TYPE_VALUE_1 = "application/x-www-form-urlencoded";

    String WSD_KEY_MIME_TYPE_VALUE_2 = "mimeXml";

//  Soap constants
    String WSD_KEY_SOAP_BODY = "body";

    String WSD_KEY_SOAP_USE = "use";

    /**
     * Attribute values are numbered by suffix, for example use is encoded (0) or literal (1), and
     * style is rpc (0) or document (1).
     */
    String WSD_KEY_SOAP_USE_VALUE_0 = "encoded";

    String WSD_KEY_SOAP_USE_VALUE_1 = "literal";

    String WSD_KEY_SOAP_NAMESPACE = "namespace";
    
    String WSD_KEY_SOAP_ENCODINGSTYLE = "encodingStyle";

    String WSD_KEY_SOAP_ENCODINGSTYLE_VALUE_0 = "http://schemas.xmlsoap.org/soap/encoding/";
    
    String WSD_KEY_LOCATION = "location";

    String WSD_KEY_SOAP_STYLE = "style";

    String WSD_KEY_SOAP_STYLE_VALUE_0 = "rpc";

    String WSD_KEY_SOAP_STYLE_VALUE_1 = "document";

    String WSD_KEY_SOAP_TRANSPORT = "transport";

    String WSD_KEY_SOAP_TRANSPORT_VALUE_0 = "http://schemas.xmlsoap.org/soap/http";

    String WSD_KEY_SOAP_ACTION = "soapAction";
    
    String WSD_KEY_HTTP_VERB =  "verb";

    String WSD_KEY_HTTP_VERB_VALUE_0 = "GET";

    String WSD_KEY_HTTP_VERB_VALUE_1 = "POST";

    String WSD_KEY_ADDRESS = "address";
    
    String URL = "url";

//	Different elements to be included/imported/redefined
    String IMPORT_WSD = "import-wsd";

    /**
     * These hyphenated keys name the kinds of documents that a WSD pulls in by import, include or
     * redefine.
     */
    String IMPORT_XSD = "import-xsd";

    String INCLUDE_XSD = "include-xsd";

    String REDEFINE_XSD = "redefine-xsd";

    String TYPE_XSD = "type-xsd";

    String IMPORT_DTD = "import-dtd";
    
    String XSD = "xsd";

}
