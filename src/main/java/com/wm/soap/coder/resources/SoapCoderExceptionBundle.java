/*
 * Supplies the messages for registrar errors. Each key is the decimal text of a message number. In
 * contents, each key is paired with a template whose {0} takes the rejected name. getContents
 * hands out that static table.
 */
package com.wm.soap.coder.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Resource bundle for the exceptions coming through from the SOAP Coder
 * Assumed exceptions are simply some subclass of java.lang.Exception.
 */
public class SoapCoderExceptionBundle extends B2BListResourceBundle {

  /**
   * Keys are built with String.valueOf, so they are not compile-time constants and are set in
   * textual order. They must stay above contents, or its rows would hold null keys.
   */
  public final static String DUPLICATE_ENTRY = String.valueOf(9101);
  public final static String DUPLICATE_JAVATYPE_CODER = String.valueOf(9102);
  public final static String DIFFERENT_SCHEMATYPE_CODER = String.valueOf(9103);
  public final static String UNREGISTERED_JAVA_TYPE = String.valueOf(9104);
  public final static String UNREGISTERED_SCHEMA_TYPE = String.valueOf(9105);

  public int getFacility()
  {
    return 76;
  }

  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row is a key and its message, and keys must differ within the table.
   */
  static final Object[][] contents = 
  {
    { DUPLICATE_ENTRY,
      "SOAP Encoding Registrar cannot register encoding style {0}; " +
      "encoding style already exists." },
    { DUPLICATE_JAVATYPE_CODER,
      "SOAP Encoding Registrar cannot register Java type {0}; " +
      "Java type already exists." },
    { DIFFERENT_SCHEMATYPE_CODER,
      "SOAP Encoding Registrar cannot register Schema type {0}; " +
      "Schema type already exists." },
    { UNREGISTERED_JAVA_TYPE,
      "SOAP Encoding Registrar cannot unregister Java type {0}; " +
      "doesn't exist in the registry" },
    { UNREGISTERED_SCHEMA_TYPE,
      "SOAP Encoding Registrar cannot unregister Schema type {0}; " +
      "doesn't exist in the registry" }
  };
} // SoapCoderExceptionBundle
