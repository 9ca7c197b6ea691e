/*
 * A prefix-to-URI pair that links to further declarations through next, forming a singly linked
 * chain searched from its head. Lookups compare Name references with == and return the first match
 * in chain order. A null prefix stands for the default namespace, written as a bare xmlns
 * attribute. owner is only reported by toString.
 */
package com.wm.lang.xml;

import com.wm.util.Name;

/**
* A namespace declaration, chained to further declarations through next.
*/
public class NamespaceDecl {
  Name prefix;
  Name uri;
  NamespaceDecl next;
  Node owner;

  public NamespaceDecl(Name pref, Name u) {
    prefix  = pref;
    uri = u;
  }

  /**
  * A namespace declaration without a prefix
  * is a NamespaceDecl for the default (blank) prefix
  * @param u namespace URI value
  */ 
  public NamespaceDecl(Name u) {
    this(null, u);
  }

  NamespaceDecl(Name p, Name u, Node owner) {
    this(p, u);
    this.owner = owner;
  }

  public Name getUri() {
    return uri;
  }

  public Name getPrefix() {
    return prefix;
  }

  public Name getUri(Name pre) {
    // A null prefix yields null even when the chain holds a default declaration. Otherwise the
    // chain is walked recursively.
    if (pre == null) return null;
    if (prefix == pre) return getUri();
    if (next == null) return null;
    return next.getUri(pre);
  }

  void attachNamespaceDecl(NamespaceDecl nsdecl) {
    // Replaces next, so any previous rest of the chain is dropped from this node.
    next = nsdecl;
  }

  void appendGeneratedMarkup(StringBuffer sb) {
    // A null prefix writes xmlns="uri". A null URI writes empty quotes.
    if (prefix == null) {
      sb.append("xmlns=\"");
      if (uri != null) sb.append(uri.toString());
      sb.append('"');
    } else {
      sb.append("xmlns:");
      sb.append(prefix.toString());
      sb.append("=\"");
      if (uri != null) sb.append(uri.toString());
      sb.append('"');
    }
  }

  public void appendNSDecls(StringBuffer sb) {
    appendGeneratedMarkup(sb);
  }

  public void setUri(Name urival) {
    uri = urival;
  }

  void setOwner(Node n) {
    owner = n;
  }

  NamespaceDecl lookupByPrefix(Name pre) {
    // Unlike getUri(Name), a null argument here finds the default declaration. The do-while always
    // checks this node first.
    NamespaceDecl current = this;
    do {
      if (current.prefix == pre) return current;
      current = current.next;
    } while (current != null);
    return null;
  }

  NamespaceDecl lookupByUri(Name urival) {
    NamespaceDecl current = this;
    do {
      if (current.uri == urival) return current;
      current = current.next;
    } while (current != null);
    return null;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("NamespaceDecl(prefix:'");
    if (prefix != null) sb.append(prefix.toString());
    sb.append("' uri:'");
    if (uri != null) sb.append(uri.toString());
    sb.append("' owner:'");
    if (owner != null) sb.append(owner.toString());
    sb.append("')");
    return sb.toString();
  }
}
