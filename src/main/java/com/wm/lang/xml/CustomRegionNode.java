package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

/**
 * This class represents a region node created by using a custom markup
 * directive to define a region. In other words, it is non-native (i.e. foreign)
 * to the HTML language, but is supported nonetheless by our parser.
 *
 */

class CustomRegionNode extends GeneralRegionNode
{
	/**
	 * A non-HTML region: its tags are written from localname alone, with no attributes.
	 */
	Name   localname;
	HtmlType htmlType;

/**
 * Constructs a CustomRegionNode
 *
 * @param doc The document this node appears in.
 * @param name  - The name of this node.
 * @param htmlType  - A class describing the properties of the HTML.
 */
  CustomRegionNode(Document doc,
                   Name name, HtmlType htmlType)
  {
    super(doc);
    localname   = name;
    this.htmlType = htmlType;
  }

/**
 * Clones an existing CustomRegionNode.
 *
 * @param node The node to clone.
 */
  private CustomRegionNode(CustomRegionNode node)
  {
    super(node);

    localname = node.localname;
    htmlType = node.htmlType;
  }

  public boolean isFalseNode()
  {
    return true;  // yes it is.
  }

  public boolean isQueryReturnable()
  {
    return true;  // yes it is.
  }

  public boolean isComplete()
  {
    return true;
  }
  /**
* Appends the start tag (i.e. &lt;tag) of this node to the StringBuffer.
*
* @param sb the StringBuffer.
*/

  public boolean appendGeneratedStartTag(StringBuffer sb)
  {
    sb.append('<');
    sb.append(localname);
    sb.append('>');

    // Returns false after writing the start tag; what callers do with the result is not shown
    // here.
    return false;
  }

  void appendGeneratedEndTag (StringBuffer sb)
  {
    sb.append("</");
    sb.append(localname);
    sb.append('>');
  }

  /**
   * The original markup is made up only of the children's markup; this node's own tags are not
   * included.
   */
  public void appendOriginalMarkup(StringBuffer sb) throws WMDocumentException
  {
    for (int i = 0; i < children.size(); i++)
    {
      Node child = (Node)children.elementAt(i);
      child.appendOriginalMarkup(sb);
    }
  }
/**
* Returns this node's localname.
*/

  public Name getLocalName()
  {
    return localname;
  }

  public int getNodeType()
  {
    return ELEMENT_NODE;  // ELEMENT
  }

  public HtmlType getHtmlType()
  {
    return htmlType;
  }

  /**
* Returns this node's first child node, or null if it has no children.
*/

  public Node getFirstChild() throws WMDocumentException
  {
    if (children.size() == 0)
      return null;

    return (Node)children.elementAt(0);
  }

/**
* Returns this node's last child node, or null if it has no children.
*/

  public Node getLastChild() throws WMDocumentException
  {
    if (children.size() == 0)
      return null;

    return (Node)children.elementAt(children.size() - 1);
  }

  public Node getPreviousSiblingOfChild(Node child)
  {
    int childCount = children.size();
    Node current, previous = null;

    // Compares by identity; returns null both for the first child and for a node that is not a
    // child.
    for (int i = 0; i < childCount; i++)
    {
      current = (Node)children.elementAt(i);

      if (current == child)
        return previous;

      previous = current;
    }

    return null;
  }

/**
* Returns the child following the given child, or null if there is none.
*/

  public Node getNextSiblingOfChild(Node child)
  {
    int childCount = children.size();
    Node current;

    for (int i = 0; i < childCount; i++)
    {
      current = (Node)children.elementAt(i);

      if (current == child)
      {
        // The index is pre-incremented so the following child is returned, or null when the match
        // is the last child.
        if (++i == childCount)
          return null;

        return (Node)children.elementAt(i);
      }
    }

    return null;
  }

  /**
* Returns this node's text.
*
* @return this node's text.
*/

  public String getText() throws WMDocumentException
  {
    StringBuffer sb = new StringBuffer();
    // htmlType may be null; in that case the text is squeezed.

    if (htmlType != null && !htmlType.squeeze)
      appendText(sb, true);
    else
    {
      appendSqueezedText(sb, true, false);
    }

    return sb.toString();
  }

/**
* Makes a clone of this node.
* @return the cloned node.
*/

  public Node getClone()
  {
    return new CustomRegionNode(this);
  }

/**
* Appends the given node to the end of this node's child list.
*/

  public void addChild(Node node)
  {
    children.addElement(node);
    node.parent = this;
  }

/**
* Appends the given node to the end of this node's child list
* without making this node its parent.
*/
  public void addFosterChild(Node node)
  {
    // The parent link is left unchanged, so the node can be listed here while belonging to another
    // parent.
    children.addElement(node);
  }

}
