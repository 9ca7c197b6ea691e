package com.wm.soap.coder;

import com.wm.lang.ns.NSName;
import com.wm.util.Name;
import com.wm.util.OIDTable;
import com.wm.util.QName;
import com.wm.util.TypeName;

import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Stack;

class EncodingContext extends Context {

  private           int              _padding;
  private           boolean          _makeItPretty;
  private           int              _nextID;
  private           Stack            _tags;

  private Hashtable  _namespaceDecls;
  private Hashtable  _cachedNamespaceDecls;

  private StyleEncoder _currentStyleEncoder;

  private           int              _nextPrefix;

  // Encoding Data Members
  private OIDTable _encodingTypeNameCache;
  private HashSet  _encodingTypeNamePool;
  private Name     _nominatedURI;

  EncodingContext() {
    // OIDs are numbered from 1, so the first object gets "id1", then "id2", and so on.
    _nextID = 1;
    // Indentation starts at 4, and incrementPadding and decrementPadding change it by one per
    // nesting level.
    _padding = 4;
    _nextPrefix = 1;
    _tags = new java.util.Stack();
    _namespaceDecls = new Hashtable(11);
    _cachedNamespaceDecls = new Hashtable(11); // prefixes of namespaces whose
                                               // declaring tag was popped, so
                                               // they can be reused.

    // Encoding Data Members
    _encodingTypeNameCache = new OIDTable();
    _encodingTypeNamePool  = new HashSet(11);
  }

  /**
   * Create a new Object ID for the given Java reference and record
   * the association in the OID table.
   * @param    obj        the non-null object reference.
   * @return              an OID name.
   */
  Name createOID(Object obj) {
    // The counter is read and then increased, so with _nextID at 3 this gives "id3" and leaves 4.
    Name oid = Name.create("id" + _nextID++);
    if (_OIDs == null) {
      _OIDs = new OIDTable();
    }
    // Keyed by the object itself; the value is the OID, the reverse of the decoding table.
    _OIDs.put(obj, oid);
    return oid;
  }

  void removeOID(Object obj) {
    // Requires that createOID has already run, since _OIDs is still null before that.
    _OIDs.remove(obj);
    // Stepping the counter back reuses the number only when the removed OID was the one created
    // most recently; otherwise two objects can end up with the same ID.
    _nextID--;
  }

  /**
   * Return the OID associated with the given reference.
   * @param    obj        the object.
   * @return              the associated OID, or null if none.
   */
  Name getOID(Object obj) {
    if (_OIDs == null) {
      return null;
    }
    return (Name) _OIDs.get(obj);
  }

  //
  // Push a new encodingStyle onto the encodingStyle stack.  Also set
  // the current encoding registry for that given encodingStyle.  If
  // there are multiple encodingStyles in the stack, this will always
  // be the one from the current encodingStyle.
  //
  void pushEncodingStyle(Name encodingStyle) {
    super.pushEncodingStyle(encodingStyle);
    // When the style has no encoder registered, the current encoder is set to null.
    _currentStyleEncoder = getStyleEncoder(encodingStyle);
  }

  //
  // Pop the topmost encodingStyle from the encodingStyle stack.  Also adjust
  // the encoding registry if there are multiple encodingStyles in the
  // stack.
  //
  void popEncodingStyle() {
    super.popEncodingStyle();
    if (!_encodingStyles.isEmpty()) {
      _currentStyleEncoder = getStyleEncoder(getEncodingStyle());
    }
    else
      _currentStyleEncoder = null;
  }

  /**
   * Associate an encoding style/context and a style encoder.
   * If an association for the given encoding style already exists it is
   * replaced by the new stylist.
   * @param    encodingStyle the encoding style.  This name is
   *                      encoding-independent -- in other words
   *                      make sure to use a uri as the NCName in
   *                      the encoding style.
   * @param    styleEncoder the style coder to use.
   * @return              an existing style encoder for that
   *                      encodingStyle, or null if none.
   */
  StyleEncoder putStyleEncoder(Name encodingStyle,
      StyleEncoder styleEncoder) {
    if (_stylists == null) {
      _stylists = new Hashtable();
    }
    return (StyleEncoder) _stylists.put(encodingStyle, styleEncoder);
  }

  /**
   * Retrieve the style coder associated with the given encoding style.
   * @param    encodingStyle the encoding style.  This name is
   *                      encoding-independent -- in other words
   *                      make sure to use a uri as the NCName in
   *                      the encoding style.
   * @return              the style encoder, or null if none.
   */
  StyleEncoder getStyleEncoder(Name encodingStyle) {
    if (_stylists == null) {
      return null;
    }
    else
      return (StyleEncoder) _stylists.get(encodingStyle);
  }

  StyleEncoder getStyleEncoder() {
    return _currentStyleEncoder;
  }

  int getPadding() {
    return _padding;
  }

  void incrementPadding() {
    _padding++;
  }

  void decrementPadding() {
    _padding--;
  }

  boolean makeItPretty() {
    return _makeItPretty;
  }

  void setMakeItPretty(boolean makeItPretty) {
    _makeItPretty = makeItPretty;
  }

  void pushTag(String tag) {
    TagInfo tagInfo;
    tagInfo = new TagInfo(tag);
    _tags.push(tagInfo);
  }

  String popTag() {
    TagInfo tagInfo;
    // Throws EmptyStackException when there is no matching pushTag.
    tagInfo = (TagInfo) _tags.pop();
    // When the popped tag declared a namespace, the declaration goes out of scope, but its prefix
    // is kept in the cache so the same URI gets the same prefix the next time it is declared.
    if (tagInfo.declaredNamespace != null) { // move the declaration into the cache
      Name prefix;
      prefix = (Name) _namespaceDecls.get(tagInfo.declaredNamespace);
      _namespaceDecls.remove(tagInfo.declaredNamespace);
      _cachedNamespaceDecls.put(tagInfo.declaredNamespace, prefix);
    }
    return tagInfo.tag;
  }

  void addNamespaceDeclaration(Name uri, Name prefix) {
    _namespaceDecls.put(uri, prefix);
  }

  void removeNamespaceDeclaration(Name uri) {
    _namespaceDecls.remove(uri);
  }

  String getNamespacePrefix(Name uri) {
    Name prefix;
    prefix = (Name) _namespaceDecls.get(uri);
    // Only namespaces whose declaring tag is still open are found here; cached prefixes are not
    // returned.
    return (prefix != null) ? prefix.toString() : null;
  }

  String createNamespacePrefix(Name uri) {
    Name prefix;
    // A cached prefix is reused first; only a URI seen for the first time takes a new "scN"
    // prefix, so "sc1", "sc2" and so on stay unique within a run.
    prefix = (Name) _cachedNamespaceDecls.get(uri);
    if (prefix == null) {
      prefix = Name.create("sc" + Integer.toString(_nextPrefix++));
    }
    addNamespaceDeclaration(uri, prefix);
    try { // if there is a tag on the stack, associate the namespace
      // with the topmost tag.  The tag is
      // likely there if a namespace decl is made on the same
      // element as the tag. In other words, this knows
      // where to clear that namespace decl, so _namespaceDecls
      // will always stay a manageable size.
      TagInfo tagInfo;
      // With no open tag the declaration is tied to no element, so popTag never moves it to the
      // cache and it stays in _namespaceDecls.
      tagInfo = (TagInfo) _tags.peek();
      // Each tag records only one declared namespace; a second prefix created under the same tag
      // replaces the first, so the earlier one is never moved to the cache.
      tagInfo.declaredNamespace = uri;
    } catch (EmptyStackException ese) {}
    return prefix.toString();
  }

  void addEncodingTypeName(Object obj,
      QName encodingTypeName) {
    _encodingTypeNameCache.put(obj, encodingTypeName);
  }

  QName getEncodingTypeName(Object o) {
    return (QName) _encodingTypeNameCache.get(o);
  }

  void setNominatedURI(Name uri) {
    _nominatedURI = uri;
  }

  QName createEncodingTypeName(String tag) {
    String uri;
    // A null URI is handed on unchanged when no URI has been nominated; generateEncodingTypeName
    // reports whether one has.
    if ( _nominatedURI != null )
      uri = _nominatedURI.toString();
    else
      uri = null;
    // The pool is shared by every type name created in this run, so it is passed in on each call.
    return TypeName.create(uri, tag, _encodingTypeNamePool);
  }

  QName createEncodingTypeName(NSName tag) {
    String nodeName, uri;
    nodeName = tag.getNodeName().toString();
    if ( _nominatedURI != null )
      uri = _nominatedURI.toString();
    else
      uri = null;
    return TypeName.create(uri, nodeName, _encodingTypeNamePool);
  }

  QName createEncodingTypeName(QName type) {
    if ( type == null )
      return null;
    String uri;
    if ( _nominatedURI != null )
      uri = _nominatedURI.toString();
    else
      uri = null;
    // Only the NCName of the given type is kept; its namespace is replaced by the nominated URI.
    return TypeName.create2(uri, type.getNCName(), _encodingTypeNamePool);
  }

  boolean generateEncodingTypeName() {
    return _nominatedURI != null;
  }

}
