/*
 * HTML element node marked as false: ElementNode's markup and text walks skip it, but queries can
 * still return it.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

class FalseElementNode
  extends HtmlElementNode
{
  FalseElementNode( Document document, Name name, HtmlType htmlType ) {
    super( document, name, htmlType );
  }

  FalseElementNode( FalseElementNode node ) {
    super(node);
  }

  public boolean isFalseNode() {
    return true;
  }

  public boolean isQueryReturnable() {
    return true;
  }

  public Node getClone() {
    return new FalseElementNode(this);
  }
}
