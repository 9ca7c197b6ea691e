package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;

import java.io.PrintStream;

/**
 * This class represents comments that occur inline with the document
 * contents (as opposed to comments within a DTD).
 *
 */

final class CommentNode extends TextNode 
{
	private static final String CMTStart = "<!--";
  private static final String CMTEnd = "-->";
    
/**
 * Constructs a CommentNode.
 *
 * @param doc The document this comment appears in.
 * @param inputtext The string containing the comment text.  
 */
  public CommentNode(Document doc, String inputtext)
  {
    super(doc, inputtext);
  }

/**
 * Constructs a CommentNode.
 *
 * @param doc The document this comment appears in.
 * @param token The token containing the comment text.  
 */
  public CommentNode(Document doc, Token token)
  {
    super(doc, token);
	}

/**
 * Clones an existing comment node.
 *
 * @param node The node to clone.
 */
  protected CommentNode(CommentNode node)
  {
    super(node);
  }
  
/**
 * Appends the text of this node to the string buffer as XML markup.  Nothing is
 * appended when the document is being canonicalized.
 *
 * @param sb The string buffer in which text is to be appended.
 */
  public void appendGeneratedMarkup(StringBuffer sb)
  {
    // Canonical form omits comments completely, so canonicalized output never contains them.
    if (!Document.canonicalize)
    {
      sb.append(CMTStart);
      if (text != null)
        sb.append(text);
      else
        document.sourceBuffer.appendString(sb, startTextIndex, endTextIndex);
      sb.append(CMTEnd);
    }
  }

  public int getNodeType()
  {
    return COMMENT_NODE;  // COMMENT
  }

/**
 * returns false since Comment Nodes are not considered text nodes.
 *
 * @return false
 */
  public boolean isTextNode()
  {
    // Comments are excluded from text-node handling even though the class extends TextNode.
    return false;
  }

/**
 * Returns a copy of this node.
 *
 * @return The copied node.
 */
  public Node getClone()
  {
    return new CommentNode(this);
  }

/**
 * prints the text of this node to the PrintStream
 *
 * @param stream The print stream.
 * 
 */
  public void printNode(PrintStream stream)
  {
    stream.println(new StringBuffer().append("Number ").append(getPosition()).append(": ").append(getNodeTypeString()).toString());
    stream.println(new StringBuffer().append("\t").append(getText()).toString());
  }

  public String toString()
  {
    return new StringBuffer().append("Comment: ").append(getText()).toString();
  }

  /**
   * The comment text isn't exposed through the standard getText() inherited
   * from TextNode; use getComment() to obtain it.
   *
   * @return ""
   */

  public final String getText()
  {
    // See comment above.
    return "";
  }

  /**
   * Returns an empty string for the same reason as getText, so comment text never leaks into text
   * or data queries.
   */
  public final String getTextAsData()
  {
    return "";
  }

  /**
   * The inherited getText is the only path to the real comment body.
   */
  public String getComment()
  {
    return super.getText();
  }
}
