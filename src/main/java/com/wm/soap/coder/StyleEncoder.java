package com.wm.soap.coder;

import com.wm.util.Name;
import com.wm.util.QName;

import java.io.IOException;
import java.io.Writer;

/**
 * Encoding facilitator for SoapCoder.
 */
abstract class StyleEncoder extends Stylist {
  // The output device.
  protected Writer _writer;

  /**
   * Standard constructor
   */
  StyleEncoder(Writer w, Context context) {
    super(context);
    _writer = w;
  }

  /**
   * Void tag begins a null tag using common encoder methods. Very
   * significant side-effect---Expected to work properly with writeCloseTag()!
   */
  abstract void writeNullOpenTag(String name, Name namespace, QName type, int position) throws IOException;

  /**
   * Writes the given tag. Exact tag directly written is encoder dependent
   */
  abstract void writeOpenTag(String value, Name namespace, QName type, Name id, int position) throws IOException;

  /**
   * Array variant; the type becomes a SOAP-ENC:Array element with an arrayType attribute.
   */
  abstract void writeOpenTag(String value, Name namespace, ArrayType type, Name id, int position) throws IOException;

  /**
   * Writes the given tag. Exact tag directly written is encoder dependent
   */
  abstract void writeOpenTag(String value, Name namespace, Name id, int position) throws IOException;

  /**
   * Writes the given value.
   * Very significant side-effect---Expected to work properly with writeCloseTag()!
   */
  abstract void writeValue(String value) throws IOException;

  /**
   * Writes the close tag of the most recently opened tag. Exact tag directly written is encoder dependent
   */
  abstract void writeCloseTag() throws IOException;
}
