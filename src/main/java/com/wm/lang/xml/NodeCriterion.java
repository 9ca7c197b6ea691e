/*
 * Matches element nodes against a pattern's local name and namespace part, where "*" matches any
 * value. The constructor resolves the pattern's prefix to a namespace URI through the bindings
 * where it can, and isSatisfiedBy then tests against that URI, or else against the node's own
 * prefix.
 */
package com.wm.lang.xml;

import com.wm.util.Name;
import com.wm.util.Values;

/**
 *  Tests the type, local name and namespace of a <b>Node</b>, in order
 *  to determine a subset of nodes.
 */
public class NodeCriterion {

   static final Name NAME_ASTERISK = Name.create("*");

   XmlName name;
   Name namespaceUri;


   public NodeCriterion(String pattern, Values bindings) throws WMDocumentException {
      name = new XmlName(pattern);
      // With a "*" prefix, no prefix, no bindings or an unbound prefix, namespaceUri stays null
      // and the prefix test applies instead.
      if (name.nsPrefix != null && name.nsPrefix != NAME_ASTERISK && bindings != null) {
         namespaceUri = (Name) bindings.get(name.nsPrefix.toString());
      }
   }


   public boolean isSatisfiedBy(Node node) {
      if (node.getNodeType() != Node.ELEMENT_NODE) {
         return false;
      }

      // Names are compared by identity, not equals.
      if ((name.localName != NAME_ASTERISK) && (node.getLocalName() != name.localName)) {
         return false;
      }

      if (namespaceUri != null) {
         if (node.getNamespaceUri() != namespaceUri) {
            return false;
         }
       } else if (name.nsPrefix != NAME_ASTERISK && node.getNamespacePrefix() != name.nsPrefix) {
          return false;
      }

      return true;
   }

}
