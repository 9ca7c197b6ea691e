package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Name;
import com.wm.util.OIDTable;
import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Holds the state of a single encode or decode run, so that type
 * coders themselves keep no per-call state.  Obtain an instance with
 * {@link #create(int)} and pass it to the encode or decode methods of
 * a type coder.
 * <p>
 * The base class supplies empty defaults; EncodingContext and
 * DecodingContext override the members that apply to their purpose.
 */

abstract class Context {

  /**
   * Stack of Name; the top is the encoding style in force, and pushEncodingStyle and
   * popEncodingStyle must be called in matched pairs.
   */
  protected Stack _encodingStyles;   // of Name
  private EncodingRegistry   _currentEncodingRegistry;

  static final int FOR_ENCODING = 0;
  static final int FOR_DECODING = 1;

  /**
   * Populated only by the subclasses; the base class never creates it, so it stays null until a
   * subclass first stores an entry.
   */
  protected OIDTable _OIDs;     // an OID to Object hash table
  protected Hashtable _stylists; // of Name --> style encoders or decoders

  /**
   * Only the encoding style stack is created here; every other table is left to the subclass or
   * created lazily.
   */
  Context() {
    _encodingStyles = new Stack();
  }

  Name createOID(Object obj) {
    return null;
  }

  void removeOID(Object obj) {
  }

  Object put(Name name, Object value) {
    return null;
  }

  Name getOID(Object obj) {
    return null;
  }

  Object getObject(Name obj) {
    return null;
  }

  SoapForwardRef getForwardRef(Name id) {
    return null;
  }

  void addForwardRef(SoapForwardRef soapForwardRef) {
  }

  Enumeration getForwardRefEnum() {
    return null;
  }

  boolean notProcessedRoot() {
    return false;
  }

  void setProcessedRoot(boolean processedRoot) {
  }

  StyleEncoder putStyleEncoder(Name encodingStyle,
      StyleEncoder styleEncoder) {
    return null;
  }

  StyleEncoder getStyleEncoder(Name encodingStyle) {
    return null;
  }

  StyleDecoder putStyleDecoder(Name encodingStyle,
      StyleDecoder styleDecoder) {
    return null;
  }

  StyleDecoder getStyleDecoder(Name encodingStyle) {
    return null;
  }

  //
  // Manage the current encodingStyle (keep track of the current one
  // and stack it up and retrieve if from the stack).
  //
  Name getEncodingStyle() {
    // Throws EmptyStackException when no encoding style has been pushed, so call this only between
    // a push and its pop.
    return (Name) _encodingStyles.peek();
  }

  //
  // Push a new encodingStyle onto the encodingStyle stack.  Also set
  // the current encoding registry for that given encodingStyle.  If
  // there are multiple encodingStyles in the stack, this will always
  // be the one from the current encodingStyle.
  //
  void pushEncodingStyle(Name encodingStyle) {
    _encodingStyles.push(encodingStyle);
    // The registry is fetched after the push, so it always matches the new top of the stack.
    _currentEncodingRegistry = EncodingStyles.current().getEncodingRegistry(
        encodingStyle);
  }

  //
  // Pop the topmost encodingStyle from the encodingStyle stack.  Also adjust
  // the encoding registry if there are multiple encodingStyles in the
  // stack.
  //
  void popEncodingStyle() {
    // Popping an empty stack throws EmptyStackException, so every pop needs an earlier push.
    _encodingStyles.pop();
    // Once the last style is popped there is no registry in force, and getEncodingRegistry returns
    // null.
    if (!_encodingStyles.isEmpty()) { // adjust if multiple encodingStyles
      _currentEncodingRegistry = EncodingStyles.current().getEncodingRegistry(
          getEncodingStyle());
    }
    else
      _currentEncodingRegistry = null;
  }

  StyleEncoder getStyleEncoder() {
    return null;
  }

  StyleDecoder getStyleDecoder() {
    return null;
  }

  EncodingRegistry getEncodingRegistry() {
    return _currentEncodingRegistry;
  }

  int getPadding() {
    return 0;
  }

  void incrementPadding() {
  }

  void decrementPadding() {
  }

  boolean makeItPretty() {
    return false;
  }

  void setMakeItPretty(boolean mkPretty) {
  }

  void pushTag(String tag) {
  }

  String popTag() {
    return null;
  }

  void addNamespaceDeclaration(Name uri, Name prefix) {
  }

  String getNamespacePrefix(Name uri) {
    return null;
  }

  String createNamespacePrefix(Name uri) {
    return null;
  }

  void removeNamespaceDeclaration(Name uri) {
  }

  // Decoder classes
  void setSchema(NSRecord nsRecord) {
  }

  NSRecord getSchema() {
    return null;
  }

  //
  // Encoder Classes.
  //

  void addEncodingTypeName(Object javaType,
      QName encodingTypeName) {
  }

  QName getEncodingTypeName(Object o) {
    return null;
  }

  void setNominatedURI(Name uri) {
  }

  boolean generateEncodingTypeName() {
    return false;
  }

  QName createEncodingTypeName(String nameSpaceURI) {
    return null;
  }

  QName createEncodingTypeName(NSName nsName) {
    return null;
  }

  QName createEncodingTypeName(QName type) {
    return null;
  }

  void setInsideTrueRoot() {
  }

  void resetInsideTrueRoot() {
  }

  boolean isInsideTrueRoot() {
    return false;
  }

  void pushState(ProcessingState state) {
  }

  ProcessingState getCurrentState() {
    return null;
  }

  ProcessingState popState() {
    return null;
  }

  /**
   * Any value other than FOR_ENCODING or FOR_DECODING yields null rather than an exception, so
   * callers must check the result.
   */
  final static Context create(int forEncoding) {
    switch (forEncoding) {
    case Context.FOR_ENCODING:
      return new EncodingContext();
    case Context.FOR_DECODING:
      return new DecodingContext();
    default:
      return null;
    }
  }

  void setPipeline(IData pipeline) {
  }
  
  IData getPipeline(){
    return null;
  }
}
