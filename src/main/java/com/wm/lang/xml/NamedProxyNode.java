package com.wm.lang.xml;

import com.wm.util.Name;

/**
* A ProxyNode that uses a synonymous name to stand in for another node.
*/
class NamedProxyNode extends ProxyNode {
  Name name;

  NamedProxyNode(Name n,  Node node) {
    super(node.getDocument(), node);
    name = n;
  }

  public Name getLocalName() {
    return name;
  }

  /**
   * Reports the position of the node it stands for, so it sorts beside that node.
   */
  public int getPosition() {
    return referenceNode.getPosition();
  }
}
