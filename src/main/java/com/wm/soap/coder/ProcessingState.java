/*
 * Holds the decoding state of one XML element while it is open: its mode, schema field, type
 * coder, array type, id, decoded value and the children decoded beneath it. The decoder pushes one
 * instance per start tag, adds children through addChild as nested elements end, and reads them
 * back when the element closes. Children live in a lazily created IData written through one
 * long-lived cursor, which getCursor also creates when needed; clear releases that cursor.
 */
package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.util.Name;

/**
 * ProcessingState contains the state of the decoding of a schema type.
 */
class ProcessingState {
  static final int MODE_TRUE_ROOT   = 0;  // the actual root node of the document
  static final int MODE_NULL        = 1;
  static final int MODE_HREF        = 2;
  static final int MODE_SCALAR      = 3;
  static final int MODE_ARRAY       = 4;
  /**
   * Default set by the constructor; the decoder leaves it in place when it finds no coder for the
   * element.
   */
  static final int MODE_UNKNOWN     = 500;

  // Mode, Meta-data, TypeCoder Object
  int            _mode;
  NSField        _meta;
  ITypeCoder     _typeCoder;
  ArrayType      _arrayType;

  /**
   * Checked by the decoder on the parent state to decide whether a child element may become the
   * document root.
   */
  boolean        _isRoot = false;
  String         _accessor;
  Object         _value;
  Name           _id;
  IData          _children;
  /**
   * Stays open between addChild calls and is released only by clear; getNumberOfChildren walks a
   * separate cursor and so leaves this one where it is.
   */
  IDataCursor    _childCursor;

  /**
   * Sets processing mode explcitly.
   */
  void setMode(int mode) {
    _mode = mode;
  }

  void setMeta(NSField meta) {
    _meta = meta;
  }

  void setTypeCoder(ITypeCoder typeCoder) {
    _typeCoder = typeCoder;
  }

  void setAccessor(String accessor) {
    _accessor = accessor;
  }

  void setValue(Object value) {
    _value = value;
  }

  void setID(Name id) {
    _id = id;
  }

  void setArrayType(ArrayType arrayType) {
    _arrayType = arrayType;
  }

  int getMode() {
    return _mode;
  }

  NSField getMeta() {
    return _meta;
  }

  ITypeCoder getTypeCoder() {
    return _typeCoder;
  }

  String getAccessor() {
    return _accessor;
  }

  Object getValue() {
    return _value;
  }

  Name getID() {
    return _id;
  }

  IData getChildren() {
    if (_children == null) {
      _children = IDataFactory.create();
    }
    return _children;
  }

  ArrayType getArrayType() {
    return _arrayType;
  }

  void addChild(String accessor, Object value) {
    if (_children == null) {
      _children = IDataFactory.create();
    }
    if (_childCursor == null) {
      _childCursor = _children.getCursor();
    }
    _childCursor.insertAfter(accessor, value);
  }

  int getNumberOfChildren() {
    if (_children == null) {
      _children = IDataFactory.create();
    }
    IDataCursor cursor = _children.getCursor();
    int count = 0;
    if (cursor.first()) {
      do {
        count++;
      } while (cursor.next());
    }
    cursor.destroy();
    return count;
  }

  void clear() {
    if (_childCursor != null) {
      _childCursor.destroy();
      _childCursor = null;
    }
  }

  ProcessingState() {
    _mode = MODE_UNKNOWN;
  }

  /**
   * Returns a clone, so the caller gets its own position; the shared cursor is moved to the first
   * child only when this call is the one that creates it.
   */
  IDataCursor getCursor() throws SoapCoderException {
    if (_children == null) {
      _children = IDataFactory.create();
    }
    if (_childCursor == null) {
      _childCursor = _children.getCursor();
      _childCursor.first();
    }
    return _childCursor.getCursorClone();
  }

  boolean isRoot() {
    return _isRoot;
  }

  void setRoot(boolean isRoot) {
    this._isRoot = isRoot;
  }
}
