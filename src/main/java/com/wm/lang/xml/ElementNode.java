/*
 * Holds one parsed or generated element in a tree that is built lazily: children are a doubly
 * linked list, while attributes and namespace declarations are singly linked lists hanging off the
 * element. getFirstChild and getLastChild pull tokens through the document's tree builder until
 * the element is complete or the child exists, so the source is parsed only as far as callers
 * read. The token constructor turns start-tag attributes into Attribute and NamespaceDecl entries
 * and registers ID-named attributes with the document. appendGeneratedMarkup writes the start tag,
 * the children that are not false nodes, and the end tag, with attributes sorted by local name
 * when Document.canonicalize is set.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenAttribute;
import com.wm.util.List;
import com.wm.util.Name;

// Implementation of source node element, corresponding to one dom element.
public class ElementNode extends SourceNode {

  Name localname;
  /**
   * Declaration whose prefix qualifies this element's tag name; null means the tag is written
   * unprefixed.
   */
  NamespaceDecl namespaceDecl;
  
  /**
   * Otherwise the source offset where the start tag ends; appendOriginalStartTag copies source
   * text from startSourceIndex up to this offset.
   */
  int endStartTagIndex = -1; // -1 if generated tag

  /**
   * Head of the namespace chain: declarations owned by this element come first, then inherited
   * ones owned by other elements, so owner-only loops stop at the first entry whose owner is not
   * this.
   */
  NamespaceDecl firstNamespaceDecl;
  /**
   * Attributes linked through next; new ones are pushed on the front, so list order is the reverse
   * of insertion order.
   */
  Attribute firstAttribute;
  /**
   * Children are linked through prev/next with parent set to this; lastChild lets appends run
   * without walking the list.
   */
  Node firstChild;
  Node lastChild;

  ElementNode() {
  }

  ElementNode(Document document) {
    super(document);
  }

  ElementNode( Document document, Name namespaceURI, Name localname ) {
    super(document);
    this.localname = localname;
  }

  /**
   * Shallow copy: the child, attribute and namespace lists are the same objects as the source
   * node's; getClone relies on this.
   */
  protected ElementNode( ElementNode node ) {
    super(node);
    this.localname = node.localname;
    this.namespaceDecl = node.namespaceDecl;
    this.endStartTagIndex = node.endStartTagIndex;
    this.firstChild = node.firstChild;
    this.lastChild = node.lastChild;
    this.firstNamespaceDecl = node.firstNamespaceDecl;
    this.firstAttribute = node.firstAttribute;
  }

  /* builds the element from its start tag token */
  public ElementNode( Document document, Token elementStartToken ) {
    // Builds attributes and namespace declarations from the token's assigned attributes, then
    // records the token's source span.
    this( document );
    this.localname = elementStartToken.localName;
    elementStartToken.getStartSourceIndex();
    elementStartToken.getEndSourceIndex();
    if (elementStartToken.firstAssignedAttribute != null) {
      List idAttrLocalNames = document.idAttrLocalNames;
      // Once one ID attribute has been cached as unique, later attributes are not checked; with no
      // ID-name list the check is skipped from the start.
      boolean foundUnique = (idAttrLocalNames == null); // if attrs not cached, don't consider them
      for (TokenAttribute tokenAttr = elementStartToken.firstAssignedAttribute;  tokenAttr != null; tokenAttr = tokenAttr.next) {
        Name attrLocalName = tokenAttr.localName;
        Name attrNSPrefix = tokenAttr.nsPrefix;
        if (attrNSPrefix == null) {
          // An unprefixed attribute named xmlns declares the default namespace, recorded with a
          // null prefix.
          if (attrLocalName == Document.xmlnsName)
            assignNamespaceDecl( null, Name.create(tokenAttr.value) );
          else {
            // Ordinary unprefixed attribute; tokenAttr.actual links the token attribute to the
            // Attribute built from it.
            Attribute attr = new Attribute( attrLocalName, tokenAttr.value );
            attr.next = this.firstAttribute;
            this.firstAttribute = attr;
            tokenAttr.actual = attr;
            // id attribute support
            if (!foundUnique) {
              // Scans ID attribute names from last to first by Name reference; when cacheIfUnique
              // returns true, foundUnique ends all further ID checks for this element.
              for (int i = document.idAttrLocalNameCount;  --i >= 0; )
                if (idAttrLocalNames.elementAt(i) == attrLocalName
                    && document.cacheIfUnique( this
                                                 , elementStartToken.nsPrefix
                                                 , elementStartToken.localName
                                                 , tokenAttr.nsPrefix
                                                 , attrLocalName
                                                 , tokenAttr.value
                                                 ))
                  foundUnique = true;
            }
          }
        }
        else if (attrNSPrefix == Document.xmlnsName)
          assignNamespaceDecl( attrLocalName, Name.create(tokenAttr.value) );
        else {
          // Prefixed, non-xmlns attribute; only its local name and value are stored, and its
          // namespaceDecl is left unset here.
          Attribute attr = new Attribute( attrLocalName, tokenAttr.value );
          attr.next = this.firstAttribute;
          this.firstAttribute = attr;
          tokenAttr.actual = attr;
          // id attribute support
          if (!foundUnique) {
            for (int i = document.idAttrLocalNameCount;  --i >= 0; )
              if (idAttrLocalNames.elementAt(i) == attrLocalName
                  && document.cacheIfUnique( this
                                               , elementStartToken.nsPrefix
                                               , elementStartToken.localName
                                               , tokenAttr.nsPrefix
                                               , attrLocalName
                                               , tokenAttr.value
                                               ))
                foundUnique = true;
          }
        }
      }
    }
    this.startSourceIndex = elementStartToken.startSourceOffset;
    this.endSourceIndex = elementStartToken.endSourceOffset;
    // The whole start tag is the element's known extent at this point, so appendOriginalStartTag
    // can copy it verbatim.
    this.endStartTagIndex = elementStartToken.endSourceOffset;
  }


  void setEndStartTagIndex( int val ) {
    this.endStartTagIndex = val;
  }

  int getEndStartTagIndex() {
    return this.endStartTagIndex;
  }

  public void appendGeneratedMarkup( StringBuffer buf )
      throws com.wm.lang.xml.WMDocumentException {

    Node firstChild;

    // A true result means the tag was closed as "/>", so no end tag is written below.
    boolean empty = appendGeneratedStartTag( buf );
    firstChild = getFirstChild();

    while (firstChild != null) {
      // Stops a node listed as its own child, which would otherwise recurse without end.
      if (firstChild == this)
        throw new WMDocumentException( WMDocumentExceptionBundle.class
                                        , WMDocumentExceptionBundle.NODE_IS_THIS
                                        , ""
                                        );
      if (!firstChild.isFalseNode()) // does not appear in this state
        firstChild.appendGeneratedMarkup( buf );
      // Each child is reached through getNextSibling rather than the raw next field.
      firstChild = firstChild.getNextSibling();
    }

    if (! empty)
      appendGeneratedEndTag( buf );
  }

  public int getNodeType() {
    return ELEMENT_NODE;
  }

  //---

  public String getText()
      throws com.wm.lang.xml.WMDocumentException {

    StringBuffer buf;
    Node firstChild;

    // An element with no children gives an empty string without allocating a buffer.
    firstChild = getFirstChild();  //realize self and subtree
    if (firstChild == null)
      return "";

    buf = new StringBuffer();
    // XML takes text verbatim; HTML collapses whitespace with HTML rules, starting with
    // startsBlocktext false.
    if (isXML())
      appendText( buf, true );
    else
      appendSqueezedText( buf, true, false );
    return buf.toString();
  }


  public String getTextAsData()
      throws com.wm.lang.xml.WMDocumentException {

    StringBuffer buf = new StringBuffer();
    appendTextAsData( buf, this );
    return buf.toString();
  }


  public String getTextOfChildren()
      throws com.wm.lang.xml.WMDocumentException {

    StringBuffer buf;
    Node firstChild;

    firstChild = getFirstChild();  //realize self and subtree
    if (firstChild == null)
      return "";

    buf = new StringBuffer();
    // Passing false limits collection to direct text-node children; nested elements contribute
    // nothing.
    if (isXML())
      appendText( buf, false );
    else
      appendSqueezedText( buf, false, false );
    return buf.toString();
  }


  // Appends all descendent text into specified StringBuffer
  // If first parm is true, this implements the descendent text function
  // else does the text-of-children function
  void appendText( StringBuffer buf, boolean includeDescendents )
      throws com.wm.lang.xml.WMDocumentException {

    // With includeDescendents true, element children recurse into their own text; with false, only
    // text children are read.
    for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.isFalseNode()) // is not part of tree of this state
        continue;
      if (includeDescendents || child.isTextNode())
        child.appendText( buf, includeDescendents );
    }
  }


  // Collect text contents using HTML whitespace squeezing rules.
  boolean appendSqueezedText( StringBuffer buf, boolean includeDescendents, boolean startsBlocktext )
      throws com.wm.lang.xml.WMDocumentException {

    Node child;

    // startsBlocktext is threaded through each child in turn and returned, so whitespace state
    // carries across siblings and back up to the parent.
    child = getFirstChild();
    while (child != null) {
      if (child.isFalseNode()) // is not part of tree of this state
        ;
      else
      if (includeDescendents || child.isTextNode())
        startsBlocktext = child.appendSqueezedText( buf, includeDescendents, startsBlocktext );
      child = child.getNextSibling();
    }
    return startsBlocktext;
  }

  void setFirstChild( Node child ) {
    this.firstChild = child;
  }

  /**
   * Appends at the tail; the child's own next link is not cleared, so it should not still be
   * linked into another list.
   */
  public final void addChild ( Node child ) {
      if (this.firstChild == null) {
          this.firstChild = child;
          lastChild = child;
          child.parent = this;
      } else {
          child.prev = this.lastChild;
          this.lastChild.next = child;
          this.lastChild = child;
          child.parent = this;
      }
  }
  /**
   * Attaches child together with any siblings already chained after it, then walks that chain to
   * set lastChild; for example chain a, b, c appended after x gives x, a, b, c with lastChild c.
   */
  public final void addChildren ( Node child ) throws WMDocumentException {
      if (this.firstChild == null) {
          this.firstChild = child;
          child.parent = this;
      } else {
          child.prev = this.lastChild;
          this.lastChild.next = child;
          child.parent = this;
      }
      this.lastChild = child;
      Node next = child.getNextSibling();
      while (next != null) {
          this.lastChild = next;
          next = next.getNextSibling();
      }
  }
  /**
   * node2 is inserted just before node1.
   */
  public void insertChildNode (Node node1, Node node2) throws WMDocumentException {
      // A node with no prev is taken to be firstChild, so node2 becomes the new head; node1 must
      // be a child of this element.
      if (node1.prev == null) { //first child
          node2.prev = null;
          node2.next = this.firstChild;
          this.firstChild.prev = node2;
          this.firstChild = node2;
          node2.parent = this;
      } else {
          node1.prev.next = node2;
          node2.prev = node1.prev;
          node2.next = node1;
          node1.prev = node2;
          node2.parent = this;
      }
  }

  // Returns first child of this node, loading tokens until it is realized or the element is complete.
  public Node getFirstChild()
      throws com.wm.lang.xml.WMDocumentException {

    // Loads one token at a time and stops as soon as a first child exists, even if the element is
    // still incomplete.
    while (!isComplete() && firstChild == null) {
      document.getTreeBuilder().processNextToken();
    }
    return firstChild;
  }

  public Node getLastChild()
      throws com.wm.lang.xml.WMDocumentException {

    // Has to load until the element is complete, because later children could still arrive and
    // replace lastChild.
    while (!isComplete()) { 
      document.getTreeBuilder().processNextToken();
    }
    return lastChild;
  }

  /* Returns first child of this node, if it has been realized.
   * Does not wait for instantiation. */

  public Node getFirstLoadedChild() { 
     return firstChild; 
  } 

  /* Returns child after the one specified, if there is one, for a node
   * whose children have been realized.
   * Does not wait for instantiation. */

  public Node getNextLoadedChild( Node child ) { 
     return child.next; 
  } 

  /* Returns last child of this node, if it has been realized.
   * Does not wait for instantiation. */

  public Node getLastLoadedChild() { 
     return this.lastChild; 
  } 


  /**
   * Writes the start tag and returns true only when it was written as an empty "/>" tag.
   */
  public boolean appendGeneratedStartTag( StringBuffer buf )
      throws com.wm.lang.xml.WMDocumentException {

    NamespaceDecl nsdecl;
    Attribute attrib;

    {
      // With no declaration or a null prefix the tag name is the bare local name.
      if (namespaceDecl == null || namespaceDecl.prefix == null) {
        buf.append('<');    // Step 1: prefix comes from the node itself
        buf.append(localname.toString());
      }
      else {
        buf.append('<');    // Step 1: prefix comes from the node itself
        buf.append(namespaceDecl.prefix.toString());
        buf.append(':');
        buf.append(localname.toString());
      }

      // Step 2,3: namespace declarations owned by this element
      nsdecl = firstNamespaceDecl;
      // nsdecl will show owned decl's, but also inherited ones, which need to be stopped
      while (nsdecl != null && nsdecl.owner == this) {
        buf.append(' ');
        nsdecl.appendGeneratedMarkup( buf );
        nsdecl = nsdecl.next;
      }

      // Step 4: non-namespace attributes, sorted by local name when canonicalizing
      if (!Document.canonicalize) {
        attrib = firstAttribute;
        while (attrib != null) {
          buf.append(' '); 
          attrib.appendGeneratedMarkup( buf );
          attrib = attrib.getNext();
        }
        // terminate start tag, either normal or short-hand for empty element
        if (getFirstChild() == null && isShownAsEmpty()) {
          // Returning true tells appendGeneratedMarkup to skip the end tag.
          buf.append("/>"); 
          return true;
        }
        else
          buf.append('>'); 
      }
      else {
        // Canonical form: counts the attributes, copies them into an array and sorts it by
        // local-name string; prefixes play no part in the order.
        if (firstAttribute != null) {
          int len = 0;
          Attribute[] sortedAtts;
          attrib = firstAttribute;
          while (attrib != null) {
            len++;
            attrib = attrib.getNext();
          }

          sortedAtts = new Attribute[len];
          len = 0;
          attrib = firstAttribute;
          while (attrib != null) {
            sortedAtts[len++] = attrib;
            attrib = attrib.getNext();
          }

          int maxleft = len;
          int loc;

          // Bubble sort where each pass moves the largest remaining name to index maxleft.
          // Example: c, a, b becomes a, b, c after the first pass, and the second pass makes no
          // swap.
          while (--maxleft > 0) {
            for (loc=0; loc<maxleft; loc++) {
              if (sortedAtts[loc].getLocalName().toString().compareTo(sortedAtts[loc + 1].getLocalName().toString()) > 0) {
                attrib = sortedAtts[loc];
                sortedAtts[loc] = sortedAtts[loc + 1];
                sortedAtts[loc + 1] = attrib;
              }
            }
          }

          // add attributes to buffer
          for (loc=0; loc<sortedAtts.length; loc++) {
            buf.append(' ');
            sortedAtts[loc].appendGeneratedMarkup( buf );
          }
        }

        // terminate start tag, normal generated element
        buf.append('>'); 
      }
    }
    // Canonical output never uses "/>", so the caller always writes a separate end tag.
    return false;
  }


  void appendGeneratedEndTag( StringBuffer buf ) {
    buf.append("</"); 
    // The prefix is written only when the declaration has both a URI and a prefix.
    if (namespaceDecl != null && namespaceDecl.uri != null && namespaceDecl.prefix != null) {
      buf.append(namespaceDecl.prefix.toString());
      buf.append(':');
    }
    buf.append(localname.toString()); 
    buf.append('>');
  }


  public void appendOriginalStartTag( StringBuffer buf )
      throws com.wm.lang.xml.WMDocumentException {
    // Generated elements (-1) are serialized from the node; parsed ones copy the exact source
    // slice.
    if (endStartTagIndex < 0)
      appendGeneratedStartTag( buf );
    else
      document.sourceBuffer.appendString( buf, startSourceIndex, endStartTagIndex );
  }


  // Sets the attribute on the element.
  // If the Attribute already exists, then the value of that attribute is reset.
  // If the attribute doesn't exist, then it is created and added to the attributes list.
  public void assignAttribute( Name namespaceUri, Name localName, String value )
      throws WMDocumentException {

    Attribute attrib;

    // Looks up an existing attribute by Name reference; if one is found only its value changes,
    // and the ID cache is not touched.
    attrib = findAttribute( namespaceUri, localName );
    if (attrib != null)
      attrib.value = value;
    else {
      attrib = new Attribute( localName, value );
      if (namespaceUri != null) {
        // The URI must resolve through the namespace chain (owned and inherited declarations);
        // otherwise URI_NOT_DECLARED is thrown with the URI and the element's name.
        attrib.namespaceDecl = firstNamespaceDecl.lookupByUri( namespaceUri );
        if (attrib.namespaceDecl == null)
          throw new WMDocumentException( WMDocumentExceptionBundle.class
                                          , WMDocumentExceptionBundle.URI_NOT_DECLARED
                                          , ""
                                          , new String[] { namespaceUri.toString(), slowGetNodeName().toString() }
                                          );
      }
      attrib.next = this.firstAttribute;
      this.firstAttribute = attrib;

      // id attribute support
      if (document.idAttrLocalNameCount != 0) {
        List idAttrLocalNames = document.idAttrLocalNames;
        // Registers the new attribute with the document if its local name is an ID name, stopping
        // at the first name that cacheIfUnique accepts.
        for (int i = document.idAttrLocalNameCount;  --i >= 0; )
          if (idAttrLocalNames.elementAt(i) == localName)
            if (document.cacheIfUnique( this
                                         , getNamespacePrefix()
                                         , this.localname
                                         , (namespaceUri == null) ? null : attrib.namespaceDecl.prefix
                                         , localName
                                         , value
                                         ))
              break;
      }
    }
  }

  // Sets or replaces namespace declaration on the element.
  // Does not validate that this prefix may be used in this scope.
  public void assignNamespaceDecl( Name prefix, Name uri ) {
    // Only declarations owned by this element are searched; a matching prefix (by reference) gets
    // its URI replaced. Otherwise a new owned declaration is pushed on the front, which keeps
    // owned entries ahead of inherited ones.
    NamespaceDecl nsdecl;
    if (firstNamespaceDecl != null) {
      nsdecl = firstNamespaceDecl;
      while (nsdecl != null && nsdecl.owner == this) {
        if (nsdecl.prefix == prefix) {
          nsdecl.uri = uri;
          return;
        }
        nsdecl = nsdecl.next;
      }
    }
    nsdecl = new NamespaceDecl( prefix, uri, this );
    nsdecl.next = this.firstNamespaceDecl;
    this.firstNamespaceDecl = nsdecl;
  }

  /** Returns the first attribute of this node, or null. */
  public Attribute getFirstAttribute() {
    return firstAttribute;
  }

  /** Returns the value of the named attribute of this element, or null. */
  public String getAttributeValue( Name atturi, Name attname ) {

    // A null atturi matches any namespace; otherwise the attribute's declaration URI must be the
    // same Name. The first match in list order wins.
    Attribute curatt = this.firstAttribute;

    while (curatt != null) {
      if (attname == curatt.localname) {
        if (atturi == null)
          return curatt.value;
        if (curatt.namespaceDecl != null && curatt.namespaceDecl.uri == atturi)
          return curatt.value;
      }
      curatt = curatt.next;
    }
    return null;
  }

  //----
  public Name getLocalName() {
    return localname;
  }


  void setLocalName( Name name ) {
    this.localname = name;
  }


  public NamespaceDecl getFirstNamespaceDecl() {
    return firstNamespaceDecl;
  }

  //could be null
  public NamespaceDecl getNextNamespaceDecl( NamespaceDecl nsd ) {
    // Pass null to start an iteration; null is returned at the first inherited declaration, so the
    // iteration yields only this element's own declarations.
    if (nsd == null) {
      if (firstNamespaceDecl == null)
        return null;
      if (firstNamespaceDecl.owner != this)
        return null;
      return firstNamespaceDecl;
    }
    else {
      if (nsd.next == null)
        return null;
      if (nsd.next.owner != this)
        return null;
      return nsd.next;
    }
  }


  void setFirstNamespaceDecl( NamespaceDecl nsdecl ) {
    this.firstNamespaceDecl = nsdecl;
  }


  public Name getNamespacePrefix() {
    if (namespaceDecl == null)
      return null;
    return namespaceDecl.prefix;
  }


  public Name getNamespaceUri() {
    if (namespaceDecl == null)
      return null;
    return namespaceDecl.uri;
  }


  NamespaceDecl getNamespaceDecl() {
    return namespaceDecl;
  }


  void setNamespaceDecl( NamespaceDecl nsdecl ) {
    // A declaration whose URI is the empty string is stored as null, leaving the element
    // unqualified; every other value, including null, is stored as given.
    if (nsdecl == null || nsdecl.uri == null || nsdecl.uri.toString() == null || nsdecl.uri.toString().length() != 0) {
      this.namespaceDecl = nsdecl;
    } else {
      this.namespaceDecl = null;
    }
  }

  /**
   * Local name and namespace URI must both match by reference, so a null URI matches only
   * attributes whose URI is null. Only the first match is unlinked; if nothing matches, nothing
   * changes.
   */
  public void removeAttribute (Name namespaceUri, Name localName) {
     Attribute att = this.firstAttribute, prevatt = null;

     while (att != null && (att.getLocalName() != localName || att.getNamespaceUri() != namespaceUri)) {
        prevatt = att;
        att = att.next;
     }

     if (att != null) {
        if (prevatt == null) {
            this.firstAttribute = att.next;
        } else {
            prevatt.next = att.next;
        }
     }


  }

  /**
   * Unlinks the first declaration in the chain whose prefix is the same Name; the scan is not
   * limited to owned entries, and a missing prefix is a no-op.
   */
  public void removeNamespaceDecl (Name prefix) {
     NamespaceDecl decl = this.firstNamespaceDecl, prevdecl = null;

     while (decl != null && decl.getPrefix() != prefix) {
        prevdecl = decl;
        decl = decl.next;
     }

     if (decl != null) {
        if (prevdecl == null) {
            this.firstNamespaceDecl = decl.next;
        } else {
            prevdecl.next = decl.next;
        }
     }
  }

   public void isComplete (boolean isComplete) {
      super.isComplete(isComplete);
      // Marking the element complete also flags its current last child as the last sibling.
      if (this.lastChild != null && isComplete) this.lastChild.isLastSibling(true);
   }

   public Node getClone() {
      return new ElementNode(this);
   }

  public Node getPreviousSiblingOfChild (Node child) {
      return child.prev;
  }

  public Node getNextSiblingOfChild (Node child) throws WMDocumentException {
      return child.getNextSibling();
  }

   /**
    * Handles four cases (only child, head, tail, middle) and keeps the isLastSibling flags in
    * step, then clears the removed node's parent and sibling links.
    */
   public void removeChild (Node node) {
      // Weed out special cases.
     if (node == this.firstChild && node == this.lastChild) {
       this.lastChild = null;
       this.firstChild = null;
       node.isLastSibling(false);
     }
     else if (node == this.firstChild) {
       this.firstChild = node.next;
       this.firstChild.prev = null;
     }
     else if (node == this.lastChild) {
       this.lastChild = node.prev;
       this.lastChild.next = null;
       this.lastChild.isLastSibling(true);
       node.isLastSibling(false);
     }
     else {
       Node nextsibling = node.next;
       Node prevsibling = node.prev;
       nextsibling.prev = prevsibling;
       prevsibling.next = nextsibling;
     }
     node.parent = null;
     node.prev = null;
     node.next = null;
  }

  /**
   * Same matching rule as getAttributeValue, but returns the Attribute itself so assignAttribute
   * can change its value.
   */
  Attribute findAttribute( Name uri, Name localName ) {
    Attribute att;

    att = firstAttribute;
    while (att != null) {
      if (att.localname == localName) {
        if (uri == null)
          return att;
        else if (att.namespaceDecl != null && att.namespaceDecl.uri == uri)
          return att;
      }
      att = att.next;
    }
    return null;
  }

  public String toString ( ) {
     if (getNamespaceDecl() == null) {
       return ("Element: " + getLocalName().toString());
     } else {
       return ("Element: " + getNamespaceDecl().getPrefix() + ":" + getLocalName().toString());
     }
  }

  /**
   * Overload, not Object.equals: the local name is compared as a string. An unqualified element
   * matches a null or empty URI, and a qualified one needs an equal URI string.
   */
  public boolean equals (String name, String URI) {
     if (name.equals(getLocalName().toString())) {
        Name uri = getNamespaceUri();
        String nsuri = (uri == null) ? null : uri.toString();
        if (nsuri==null && (URI==null || URI.equals(""))) {
           return true;
        }
        if (nsuri != null && nsuri.equals(URI)) {
           return true;
        }
     }
     return false;
  }


  String slowGetNodeName() {
    // The name is prefixed only when the element's declaration carries a URI.
    if (namespaceDecl.uri == null)
      return localname.toString();
    else
      return namespaceDecl.prefix.toString() + ":" + localname.toString();
  }


  public NamespaceDecl lookUpInScopeNSDeclByPrefix (Name prefix) {
    if (this.firstNamespaceDecl == null)
      return null;
    // The lookup runs along the whole chain, so inherited declarations are found as well as owned
    // ones.
    return firstNamespaceDecl.lookupByPrefix(prefix);
  }

  public NamespaceDecl lookUpInScopeNSDeclByURI (Name uri) {
    if (uri == null || this.firstNamespaceDecl == null)
      return null;
    return firstNamespaceDecl.lookupByUri(uri);
  }

  public String getInScopeNSDecls () {

     StringBuffer nsdecls = new StringBuffer();
     NamespaceDecl ns = this.firstNamespaceDecl;


     while (ns != null) {
        // Writes one "prefix=uri" line per declaration, owned and inherited; a default namespace
        // prints its prefix as "null".
        nsdecls.append(ns.getPrefix() + "=" + ns.getUri() + "\n");
        ns = ns.next;
     }

     return nsdecls.toString();
  }


}
