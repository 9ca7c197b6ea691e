/*
 * A composite node that keeps its children in an ordered list, which may include false nodes.
 * "Loaded" accessors see every list entry, while "real" accessors, markup generation and text
 * gathering skip false nodes. All navigation is a linear scan of the same list by index or by node
 * identity. The copy constructor shares the source's list object, so both nodes see the same
 * children.
 */
package com.wm.lang.xml;

import com.wm.util.List;

/**
* GeneralRegionNode is just a superclass for other types of
* composite nodes.
*/
abstract class GeneralRegionNode extends SourceNode {
  /**
   * The order here is the document order used by every navigation and output method below.
   */
  List children = new List(4);

  GeneralRegionNode( Document d) {
    super(d);
  }

  GeneralRegionNode(GeneralRegionNode n) {
    super(n);
    // Only the reference is assigned, so a child added through either node appears in both.
    children = n.children;
  }

  public boolean isComplete() { return true; }

  /**
  * Appends the contents of the generated element, including
  * element tags, to the StringBuffer.
  */
  public void appendGeneratedMarkup( StringBuffer sb) throws WMDocumentException {
    // A true result means the start tag was written in empty form, so no end tag follows.
    boolean isEmptyNode = appendGeneratedStartTag(sb);

    int nchildren = children.size();
    for (int i = 0; i < nchildren; ++i) {
      Node child = (Node)children.elementAt(i);
      if (child.isFalseNode()) continue;
      child.appendGeneratedMarkup(sb);
    }

    if (! isEmptyNode) { appendGeneratedEndTag(sb); }
  }

  public Node getFirstRealChild() throws WMDocumentException {
    if (children.size() == 0) return null;
    Node child;

    // Returns the first non-false child, or null when every child is false.
    for (int i = 0; i < children.size(); ) {
      child = (Node)children.elementAt(i++);
      if (!child.isFalseNode()) return child;
    }
    return null;
  } 

  public Node getFirstLoadedChild() {
    if (children.size() == 0) return null;
    return (Node)children.elementAt(0);
  }

  public Node getNextLoadedChild(Node n) {
    // The node is matched by identity. If n is absent or is the last entry, i reaches size() and
    // null is returned. For example, with [a, b, c] and n = b, i stops at 2 and c is returned.
    int i = 0;
    while (i < children.size()) {
      if (children.elementAt(i) == n) {
        i++;
        break;
      }
      i++;
    }
    if (i < children.size())
      return (Node)children.elementAt(i);
    return null;
  }

  public int getNodeType() {
    return ELEMENT_NODE;
  }

  public Node getLastRealChild() throws WMDocumentException {
    if (children.size() == 0) return null;
    Node child = null;

    int i;
    // Scans from the end. If i drops below zero, every child was false.
    for (i = children.size(); --i >= 0;) {
      child = (Node)children.elementAt(i);
      if (!child.isFalseNode()) break;
    }
    if (i < 0) return null;
    return child;
  }

  public Node getPreviousRealSiblingOfChild(Node child) {
    int l = children.size();
    // prev holds the latest real node before child. The result is null when child is the first
    // real node or is not in the list.
    Node prev = null;
    for (int i = 0; i < l; ++i) {
      Node node = (Node)children.elementAt(i);
      if (node == child) return prev;
      if (node.isFalseNode()) continue;
      prev = node;
    }
    return null;
  }

  public Node getNextRealSiblingOfChild(Node child) {
    int l = children.size();
    for (int i = 0; i < l; ++i) {
      Node node = (Node)children.elementAt(i);
      if (node == child) {
        // Moves past child and then past any false nodes. For [a, f, c] with f false and child =
        // a, the scan checks f, moves on and returns c. It returns null if only false nodes
        // follow.
        ++i;
        if (i == l) return null;
        node = (Node)children.elementAt(i);
        while (node.isFalseNode()) {
          ++i;
          if (i >= l) break;
          node = (Node)children.elementAt(i);
        }
        if (i == l) return null;
        return node;
      }
    }
    return null;
  } 

  public Node getLastLoadedChild() {
    if (children.size() == 0) return null;
    return (Node)children.elementAt(children.size()-1);
  }

  /*
  * Returns a string containing the textual content
  * of this element and its *real*(i.e., non-false) 
  * descendent elements.
  */
  public String getTextAsData() throws WMDocumentException  {
    StringBuffer sb = new StringBuffer();
    appendTextAsData(sb, this);
    return sb.toString();
  }

  /**
  * Returns the squeezed text of the real text children.
  */
  public String getTextOfChildren() throws WMDocumentException  {
    StringBuffer sb = new StringBuffer(); 
    appendSqueezedText(sb, false, false);
    return sb.toString();
  }

  void appendText(StringBuffer sb, boolean recurse) 
      throws WMDocumentException {
    int l = children.size();
    if (l == 0) return;
    for (int i = 0; i < l; ++i) {
      Node node = (Node)children.elementAt(i);
      if (node.isFalseNode())
        continue;
      // Without recursion, only direct text children contribute.
      if (!recurse  && !node.isTextNode())
        continue;
      node.appendText(sb, recurse);
    }
  }

  /**
   * The space flag is passed from each appended child to the next and then returned, so the caller
   * can carry it on. Non-text children are visited only when entity references are requested.
   */
  boolean appendSqueezedText(StringBuffer sb, boolean appendEntityRefs, boolean lastWasSpace) 
        throws WMDocumentException {
    int l = children.size();
    if (l == 0) return lastWasSpace;
    for (int i = 0; i < l; ++i) {
      Node node = (Node)children.elementAt(i);
      if (node.isFalseNode())
        continue;
      if (appendEntityRefs  || node.isTextNode())
        lastWasSpace = node.appendSqueezedText(sb, appendEntityRefs, lastWasSpace);
    }
    return lastWasSpace;
  }
}
