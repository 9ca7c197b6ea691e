/*
 * HTML element marked as false that carries its own text: it always reports complete, so no tokens
 * are loaded for it, is skipped by tree walks, and getText returns the stored string.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

class FalseTextElementNode
  extends HtmlElementNode
{
  String text;

  FalseTextElementNode( Document document, String text, Name name, HtmlType htmlType ) {
    super(document, name, htmlType);
    this.text = text;
  }

  FalseTextElementNode( FalseTextElementNode node ) {
    super(node);
    this.text = node.text;
  }

  public boolean isComplete() {
    return true;
  }

  public boolean isFalseNode() {
    return true;
  }

  public boolean isQueryReturnable() {
    return true;
  }

  public Node getClone() {
    return new FalseTextElementNode(this);
  }

  public String getText() {
    return text;
  }

}
