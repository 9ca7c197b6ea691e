/*
 * An HTML element that carries its HtmlType, which drives text extraction and URL handling. When
 * built from a token, a BASE element records its URL attribute as the document base, and every
 * element then qualifies its own URL attribute against the current base. getText returns raw
 * recursive text for XML or non-squeeze types and squeezed text otherwise. addFosterChild appends
 * a node by linking it directly into the child chain.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.lang.xml.token.Token;
import com.wm.util.Name;

class HtmlElementNode extends ElementNode {
  HtmlType htmlType;

  HtmlElementNode(Document d, Token tok, HtmlType ht) {
    super(d, tok);
    htmlType = ht;
    // The base is set before qualifyUrls, so this and later elements resolve against it. An empty
    // value is ignored.
    if (htmlType == HTMLTreeBuilder.bsID) {
      String base = getAttributeValue(null, HTMLTreeBuilder.bsID.urlAttribute);
      if (base != null && base.length() != 0) {
        document.setBaseURL(base);
      }
    }
    qualifyUrls();
  }

  /**
   * This constructor builds no token-based attributes and does no URL qualification.
   */
  HtmlElementNode(Document d, Name type, HtmlType hti) {
    super(d, null, type);
    htmlType = hti;
  }

  HtmlElementNode(HtmlElementNode n) {
    super(n);
    htmlType = n.htmlType;
  }

  public Node getClone() {
    return new HtmlElementNode(this);
  }

  public HtmlType getHtmlType() {
    return htmlType;
  }

  public void addFosterChild(Node child) {
    // Sets only the prev/next links and the first and last child pointers, and touches no other
    // field of the node.
    if (firstChild == null) {
      firstChild = child;
      lastChild = child;
    } else {
      child.prev = lastChild;
      lastChild.next = child;
      lastChild = child;
    }
  }

  public String getText() throws WMDocumentException {
    Node child = getFirstChild();
    if (child == null) return "";

    StringBuffer sb = new StringBuffer();
    // A null type also takes the squeezed path, with entity references and an initial lastWasSpace
    // of false.
    if ( isXML() || (htmlType != null && !htmlType.squeeze)) {
      appendText(sb, true);
    } else {
      appendSqueezedText(sb, true, false);
    }
    return sb.toString();
  }

  public void qualifyUrls() {
    String baseURL = document.getBaseURL();
    // Runs only when there is a base URL, the type names a URL attribute and the element has
    // attributes. Only then is the attribute rewritten and the node flagged as qualified.
    if ( baseURL != null && htmlType != null && htmlType.urlAttribute != null &&
          firstAttribute != null) {
      Attribute urlAtt = findAttribute(null, htmlType.urlAttribute);
      if (urlAtt != null) {
        urlAtt.setValue(qualifyUrl(baseURL, urlAtt.getValue()));
        // mark the URLs as qualified
        multiflags |= FLAG_URL_WAS_QUALIFIED;
      }
    }
  }

}
