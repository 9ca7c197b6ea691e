/*
 * Holds the messages for failures while decoding or encoding SOAP messages. Like the registrar
 * bundle, it is keyed by the decimal text of numbers from 9201 upward. Templates with {0} take the
 * element, variable, number or arrayType value that failed. getFacility and getContents report the
 * facility code and this table.
 */
package com.wm.soap.coder.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Resource bundle for the unexpected exceptions coming through from the SOAP Coder
 * Assumed exceptions are simply some subclass of java.lang.RuntimeException.
 */


public class SoapCoderRuntimeExceptionBundle extends B2BListResourceBundle {

 
  /**
   * Like every key here, this is set by String.valueOf during class initialisation, before
   * contents, because contents comes later in the file. Moving contents above these keys would
   * leave null keys in its rows.
   */
  public final static String NO_ENCODING_STYLE = String.valueOf(9201);
  public final static String RUNTIME_EXCEPTION = String.valueOf(9202);
  
  public final static String NUMBER_FORMAT_EXCEPTION = String.valueOf(9203);
  public static final String TYPE_MISMATCH_DUPLICATES = String.valueOf(9204);

  public static final String NCNAME = String.valueOf(9205);
  public static final String NO_ENCODING_REGISTRY = String.valueOf(9206);

  /**
   * The numbers jump from 9206 to 9208, and no key here uses 9207.
   */
  public static final String NO_TYPE_CODER = String.valueOf(9208);
  public static final String CREATE_ARRAY = String.valueOf(9209);
  public static final String INVALID_ARRAY_TYPE = String.valueOf(9210);
  public static final String TYPE_MISMATCH_MISSING = String.valueOf(9211);
  public static final String TYPE_MISMATCH_EXTRAS = String.valueOf(9212);

  public int getFacility()
  {
    return 76;
  }

  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row pairs one key with its template. The three TYPE_MISMATCH messages split
   * pipeline-versus-signature mismatches into duplicate, missing and extra variables.
   */
  static final Object[][] contents = 
  {
    { NO_ENCODING_STYLE,
      "SOAP Message Coder cannot decode message; " +
      "no encoding style is specified" },
    { RUNTIME_EXCEPTION,
      "SOAP Message Coder failure; " +
      "a RuntimeException was thrown in the SOAP Coder" },
    { NUMBER_FORMAT_EXCEPTION,
      "SOAP Message Coder cannot decode message; " +
      "Invalid number {0}" },
    { TYPE_MISMATCH_DUPLICATES,
      "SOAP Message Coder cannot encode output data; " +
      "pipeline does not match output signature, duplicate variable {0} in pipeline" },
    { NCNAME,
      "SOAP Message Coder cannot encode variable {0}; " + 
      "variable does not have a valid XML name" },
    { NO_ENCODING_REGISTRY,
      "SOAP Message Coder error; no coder is registered for encoding style {0} " },
    { NO_TYPE_CODER,
      "SOAP Message Coder cannot decode message; " +
      "cannot determine type of element {0}" },
    { CREATE_ARRAY,
      "SOAP Message Coder cannot decode message; " +
      "unable to create array for arrayType attribute value {0}" },
    { INVALID_ARRAY_TYPE,
      "SOAP Message Coder cannot decode message; " +
      "arrayType attribute value {0} is malformed" },
    { TYPE_MISMATCH_MISSING,
      "SOAP Message Coder cannot encode output data; " +
      "pipeline does not match output signature, required variable {0} is missing" },
    { TYPE_MISMATCH_EXTRAS,
      "SOAP Message Coder cannot encode output data; " +
      "pipeline does not match output signature, extra variable {0} in pipeline" }
  };
} // SoapCoderRuntimeExceptionBundle
