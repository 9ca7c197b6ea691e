package com.wm.soap.coder;

import com.wm.lang.schema.W3CNamespaces;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * SoapConstants contains all constants used by the Soap Coder system.
 * 
 * This class is not intended for general use.
 */

public class SoapConstants {

  // Whether or not we emit the XML declaration
  static final boolean DEFAULT_USE_XML_DECLARATION = true;

  // Whether or not we should emit encoding="UTF-8"
  static final boolean DEFAULT_USE_UTF8 = true;

  // Whether or not we support multireferences (using id/href mechanism)
  static final boolean DEFAULT_USE_MULTIREFERENCES = true;

  // If we wish to "make it pretty," then ignore spaces and indent accordingly
  static final boolean DEFAULT_MAKE_IT_PRETTY = true;

  // The initial amount of padding added to the encoded Soap when making it pretty
  static final int INITIAL_PADDING = 4;
  
  /**
   * Namespace of the default Response root and of the default complex data type.
   */
  public final static Name WEBM_SOAP_NS = Name.create("http://www.webMethods.com/2001/10/soap/encoding");

  /*
   *  The name of the default root for encoding messages deriving from this package
   */
  static final QName DEFAULT_ROOT = QName.create(WEBM_SOAP_NS,  Name.create("Response"));

  /* WEBM_DEFAULT_NAMESPACE - Namespace for all webMethods
   */
  public static final String WEBM_DEFAULT_PREFIX_STRING = W3CNamespaces.WEBM_DEFAULT_PREFIX_STRING;
  public static final Name WEBM_DEFAULT_NAMESPACE = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;
  static final Name WEBM_DEFAULT_PREFIX = W3CNamespaces.WEBM_DEFAULT_PREFIX;  
  
  /*
   * Constant strings for top-level soap document
   */
  static final String UNTIL_BODY = 
    "<SOAP-ENV:Envelope\n" +
    " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
    " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"\n" +
    " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
    " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
    " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
    "  <SOAP-ENV:Body>\n";
  /**
   * Closes what UNTIL_BODY opens; the two strings must stay paired, with the body written between
   * them.
   */
  static final String TRAILING_PIECES = 
    "  </SOAP-ENV:Body>\n" +
    "</SOAP-ENV:Envelope>\n";

  static final Name DEFAULT_ENCODING_STYLE = Name.create("http://schemas.xmlsoap.org/soap/encoding/");
  /*
   * When explicitly constructing a serialization root object (a hashtable
   * with a single entry), this will be the prefix of the field name when
   * you need to autogenerate a qname.
   */
  static final String DEFAULT_SERIALIZATION_ROOT_PREFIX = "ser-root";
  static final String ID_PREFIX = "id";
  static final String ARRAY_ITEM_NAME = "item";
  /*
   * Namespaces and prefixes which facilitate namespace usage for all deserialization
   */
  static final String PREFIX_FOR_GENERATED_NAMESPACE_PREFIX = "sc";
  /**
   * The 2001 schema namespace is bound to xsd, matching the xsd declaration in UNTIL_BODY.
   */
  static final Name   SCHEMA_10_NS = Name.create("http://www.w3.org/2001/XMLSchema");
  static final Name   PREFIX_FOR_SCHEMA_10_NS = Name.create("xsd");
  static final Name   SCHEMA_10_RELATED_MARKUP = Name.create("http://www.w3.org/2001/XMLSchema-instance");
  static final Name   PREFIX_FOR_SCHEMA_10_RELATED_MARKUP = Name.create("xsi");
  static final Name SCHEMA_OCTOBER_2000_NS = Name.create("http://www.w3.org/2000/10/XMLSchema");
  static final Name PREFIX_FOR_SCHEMA_OCTOBER_2000_NS = Name.create("xsd-cr");
  /**
   * The 1999 schema namespace gets its own prefix so it never collides with the xsd prefix bound
   * to the 2001 namespace.
   */
  static final Name SCHEMA_APRIL_2000_NS = Name.create("http://www.w3.org/1999/XMLSchema");
  static final Name PREFIX_FOR_SCHEMA_APRIL_2000_NS = Name.create("xsd-lc");
  public static final Name SOAP_ENCODING_11_NS = Name.create("http://schemas.xmlsoap.org/soap/encoding/");
  public static final Name PREFIX_FOR_SOAP_ENCODING_11 = Name.create("SOAP-ENC");

  /* 
   * DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE is used when writing out simple types that are
   * without an actual simple type specification (string).
   */
  public static final QName DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE = QName.create(SCHEMA_10_NS,  Name.create("string"));
  public static final QName DEFAULT_COMPLEX_CODER_PRIMITIVE_TYPE = QName.create(WEBM_SOAP_NS,  Name.create("data"));

  /*
   * Name used in place of an anonymous type when no type is known. When null,
   * no type is emitted.
   */
  static final String ANONYMOUS = null;
  public static final QName ANY_TYPE = QName.create(SCHEMA_10_NS, Name.create("anyType"));
  
  // The default root name if a stream doesn't get nested...
  static final Name ROOT = Name.create("root");
  
  public static final Class DEFAULT_IDATA = com.wm.data.ISMemDataImpl.class;
}
