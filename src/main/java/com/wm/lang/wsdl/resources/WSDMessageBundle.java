package com.wm.lang.wsdl.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Keys are the decimal strings of 9101 to 9110; each key constant must have exactly one row in
 * contents, and the table order need not match the numbering.
 */
public class WSDMessageBundle extends B2BListResourceBundle
{
  /**
   * sorry, cannot specify both 'element' and 'type'
   */
  public static final String ELEMENT_AND_TYPE_CANNOT_COEXIST = String.valueOf(9101);  

  /**
   * {0} is not a valid web service description document.
   */
  public static final String NOT_A_VALID_WSD = String.valueOf(9102);  

  /**
   * Unable to parse the root element of {0}.
   */
  public static final String UNABLE_TO_PARSE = String.valueOf(9103);  

  /**
   * redefine not implemented
   */
  public static final String NOT_SUPPORT_REDEFINE = String.valueOf(9104);

  /**
   * node is null.
   */
  public static final String NODE_IS_NULL  = String.valueOf(9105);  

  /**
   * cannot convert table to XSD
   */
  public static final String CANNOT_CONVERT_TABLE_TO_XSD = String.valueOf(9106);  

  /**
   * Port is missing its required extended element
   */
  public static final String PORT_NULL_EXTENTED_ELEMENT = String.valueOf(9107);  
 
  /**
   * SimpleType does not have base type
   */
  public static final String BASE_TYPE_IS_NULL = String.valueOf(9108);  
  
  /**
   * The system cannot find ...
   */
  public static final String FILE_NOT_FOUND = String.valueOf(9109);  

  /**
   * \"{0}\" is not a valid namespace attribute value for a wsdl:import element.
   */
  public static final String NOT_A_VALID_TARGET_NAMESPACE = String.valueOf(9110);
  	
     
  /**
   * Facility code 92 groups these message numbers; changing it changes how every key here is
   * identified.
   */
  public int getFacility()
  {
    return 92;
  }

  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row pairs a key with a MessageFormat-style pattern; {0} is the first argument supplied
   * when the message is built.
   */
  final static Object[][] contents =
  {
 	  
    { ELEMENT_AND_TYPE_CANNOT_COEXIST, 
      "Cannot specify both 'element' and 'type'." },

    { NOT_A_VALID_WSD, 
      "{0}: not a valid web service description document"},
    
    { NOT_A_VALID_TARGET_NAMESPACE,
      "\"{0}\" is not a valid namespace attribute value for a wsdl:import element." },
    			 
    { UNABLE_TO_PARSE, 
      "{0}: invalid file, unable to parse root element" },

    { NOT_SUPPORT_REDEFINE, 
      "Detected use of 'redefine' - webMethods Integration Server does not support it." },

    { NODE_IS_NULL, 
      "Cannot find the specified Document Type or input/output parameter." },

    { CANNOT_CONVERT_TABLE_TO_XSD,
      "Field {0} is multi-dimensional which cannot be converted to xsd without using SOAP_ARRAY" },

    { PORT_NULL_EXTENTED_ELEMENT,
      "Port {0} is missing required extended element. " },

    { BASE_TYPE_IS_NULL,
      "SimpleType {0} does not have base type. " },
    
    { FILE_NOT_FOUND,
      "The system cannot find {0}"}
  };
}
