package com.wm.lang.xml;

import com.wm.lang.xml.token.EntityTable;
import com.wm.lang.xml.token.Token;

import java.io.PrintStream;

/**
 * This class represents CDATA tokens (i.e. text enclosed in the &lt;!CDATA tag.
 *
 */
final class CDataNode extends TextNode
{
  private static final String CDStart = "<![CDATA[";
  private static final String CDEnd   = "]]>";
  
/**
 * Constructs a CDataNode.
 *
 * @param doc - The document that contains this node.
 * @param inputtext - The text of this node.
 */
  public CDataNode(Document doc, String inputtext)
  {
    super(doc, inputtext);
  }

/**
 * Constructs a CDataNode.
 *
 * @param doc - The document that contains this node.
 * @param token - The token associated with this node.
 */
  CDataNode(Document doc, Token token)
  {
    super(doc, token);
  }

/**
 * Contstructs a CDataNode by cloning an existing node. This is a protected method used
 * by subclass implementing the clone method.
 *
 * @param node - The CDataNode to clone.
 */
  protected CDataNode(CDataNode node)
  {
    super(node);
  }

/**
 * Appends the text of this node to the string buffer.
 *
 * @param sb The string buffer in which text is to be appended.
 */
  public void appendGeneratedMarkup(StringBuffer sb)
  {
    // Canonical output drops the CDATA wrapper and writes the content as escaped character data,
    // for example "a<b" becomes "a&lt;b".
    if (Document.canonicalize)
    {
      String data = text;
      // A null text means the content still lives in the document source buffer between the start
      // and end indexes.
      if (data == null)
        data = document.sourceBuffer.getString(startTextIndex, endTextIndex);
      
      sb.append(Document.canonicalizeText(EntityTable.getXmlString(data, false)));
    }
    else
    {
      sb.append(CDStart);
      if (text != null)
        sb.append(text);
      else
        document.sourceBuffer.appendString(sb, startTextIndex, endTextIndex);
      sb.append(CDEnd);
    }
  }

  public int getNodeType()
  {
    // 4 is the CDATA node type code that the other node classes use.
    return CDATA_NODE;  // CDATA
  }

/**
 * Returns a copy of this node.
 *
 * @return The copied node.
 */
  public Node getClone()
  {
    return new CDataNode(this);
  }

/**
 * Prints out the string for this node (for debugging support).
 */
  public void printNode(PrintStream stream)
  {
    stream.println(new StringBuffer().append("Number ").append(getPosition()).append(": ").append(getNodeTypeString()).toString());
    stream.println(new StringBuffer().append("\t<![CDATA[").append(getText()).append("]]>").toString());
  }

  public String toString()
  {
    return new StringBuffer().append("CDATA: ").append(getText()).toString();
  }

}
