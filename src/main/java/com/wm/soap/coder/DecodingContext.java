package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Name;
import com.wm.util.OIDTable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

class DecodingContext extends Context {

  private static final boolean debug = false;

  Hashtable    _forwardRef;             // references to fix up later

  boolean _processedRoot;

  private StyleDecoder _currentStyleDecoder;

  boolean    _insideRoot;

  // Decoder Data members
  NSRecord _record;
  Stack _stateStack;   //of ProcessingState

  IData  _pipeline;

  /**
   * _OIDs and _stylists are left null here and are created on first put; the lookup methods treat
   * a null table as empty.
   */
  DecodingContext() {
    _stateStack  = new Stack();
    _pipeline    = null;
    _forwardRef  = new Hashtable();
    _processedRoot = false;
  }

  /**
   * Add a new Object ID-object association to the OID table.
   * If an association for the given OID already exists it is
   * replaced.
   * @param    oid        the Object ID.
   * @param    val        the object to associate with the OID.
   * @return              the previously associated object, or null if none.
   */
  Object put(Name oid, Object val) {
    if (_OIDs == null) {
      _OIDs = new OIDTable();
    }
    // Maps an OID name to the decoded object, the reverse direction of the table EncodingContext
    // keeps.
    return _OIDs.put(oid, val);
  }

  /**
   * Return the object associated with the given OID.
   * @param    oid        the Object ID.
   * @return              the associated object, or null if none.
   */
  Object getObject(Name oid) {
    if (_OIDs == null) {
      return null;
    }
    return _OIDs.get(oid);
  }

  // Whether the root has not been processed yet.
  boolean notProcessedRoot() {
    // Stays true until setProcessedRoot(true) is called, because _processedRoot starts out false.
    return ( ! _processedRoot );
  }
  void setProcessedRoot(boolean processedRoot) {
    _processedRoot = processedRoot;
  }

  /**
   * Associate an encoding style and a style decoder.
   * If an association for the given encoding style already exists it is
   * replaced by the new stylist.
   * @param    encodingStyle the encoding style.  This name is
   *                      encoding-independent -- in other words
   *                    make sure to use a uri as the NCName in
   *                              the encoding style.
   * @param    styleDecoder the style decoder to use.
   * @return              an existing style decoder for that
   *                      encodingStyle, or null if none.
   */
  StyleDecoder putStyleDecoder(Name encodingStyle,
      StyleDecoder styleDecoder) {
    if (_stylists == null) {
      _stylists = new Hashtable();
    }
    return (StyleDecoder) _stylists.put(encodingStyle, styleDecoder);
  }

  /**
   * Retrieve the style decoder associated with the given encoding
   * style.
   * @param    encodingStyle the encoding style.  This name is
   *                      encoding-independent -- in other words
   *                    make sure to use a uri as the NCName in
   *                              the encoding style.
   * @return              the style decoder, or null if none.
   */
  StyleDecoder getStyleDecoder(Name encodingStyle) {
    if (_stylists == null) {
      return null;
    }
    else
      return (StyleDecoder) _stylists.get(encodingStyle);
  }

  StyleDecoder getStyleDecoder() {
    return _currentStyleDecoder;
  }

  //
  // Push a new encodingStyle onto the encodingStyle stack.  Also set
  // the current encoding registry for that given encodingStyle.  If
  // there are multiple encodingStyles in the stack, this will always
  // be the one from the current encodingStyle.
  //
  void pushEncodingStyle(Name encodingStyle) {
    super.pushEncodingStyle(encodingStyle);
    // Runs after super so the stack is already updated; when the style has no decoder registered,
    // the current decoder becomes null.
    _currentStyleDecoder = getStyleDecoder(encodingStyle);
  }

  //
  // Pop the topmost encodingStyle from the encodingStyle stack.  Also adjust
  // the encoding registry if there are multiple encodingStyles in the
  // stack.
  //
  void popEncodingStyle() {
    super.popEncodingStyle();
    if (!_encodingStyles.isEmpty()) {
      // Restores the decoder of the style that is now on top, keeping it in step with the encoding
      // registry the base class reset.
      _currentStyleDecoder = getStyleDecoder(getEncodingStyle());
    }
    else
      _currentStyleDecoder = null;
  }

  void setSchema(NSRecord record) {
    _record = record;
  }

  NSRecord getSchema() {
    return _record;
  }

  // param fr -- forwardRef to store
  //
  void addForwardRef(SoapForwardRef fr) {
    // Forward refs are keyed by their ID, so a second ref with the same ID replaces the first one.
    _forwardRef.put(fr.getID(), fr);
  }
  //
  // param id -- id to look up
  //
  SoapForwardRef getForwardRef(Name id) {
    return (SoapForwardRef) _forwardRef.get(id);
  }

  Enumeration getForwardRefEnum() {
    // Lists only the refs still stored in the table, in no defined order.
    return _forwardRef.elements();
  }

  void setInsideRoot() {
    _insideRoot = true;
  }

  void resetInsideRoot() {
    _insideRoot = false;
  }

  boolean isInsideRoot() {
    return _insideRoot;
  }

  void pushState(ProcessingState pState) {
    _stateStack.push(pState);
  }

  ProcessingState getCurrentState() {
    // An empty stack gives null instead of throwing, so callers can test for "no state" without
    // catching an exception.
    if (_stateStack.isEmpty()) {
      return null;
    }
    else return (ProcessingState)_stateStack.peek();
  }

  ProcessingState popState() {
    if (_stateStack.empty()) {
      return null;
    }
    else
      return (ProcessingState) _stateStack.pop();
  }

  void setPipeline(IData pipeline) {
   _pipeline = pipeline;
  }

  IData getPipeline(){
    // With no pipeline set, each call returns a fresh empty IData, so anything written to it is
    // not kept for the next call.
    if (_pipeline != null){
      return _pipeline;
    }
    else{
      return IDataFactory.create();
    }
  }

}
