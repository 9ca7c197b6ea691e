package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;
import com.wm.util.Name;

import java.io.PrintStream;

/**
 * XML Processing Instruction (PI) Node.  Use Node.getNodeType() to identify.
 *
 * @see Node#getNodeType()
 * @see Node#getNodeTypeString()
 *
 */
final class PINode extends SourceNode
{
  private Name           target;
  private String         data;

  /**
   * Meaningful only when data is null; then the PI data is read lazily from the document source
   * buffer between these two offsets.
   */
  int                    startDataOffset;   // Start index in source or 0
  int                    endDataOffset;

  private final static String PIStart = "<?";
  private final static String PIEnd = "?>";

  /**
   * Builds a PI with its data held as a string, so source offsets stay unset and output never
   * reads the source buffer.
   */
  PINode(Document doc, Name tgt, String dt) {
    super(doc);
    target = tgt;
    data = dt;
  }

  /**
   * For any token type other than 204 the node is left with null target and data and no source
   * range.
   */
  PINode(Document doc,Token token)
  {
    super(doc);
    // only processing instruction tokens carry a target and data
    if (token.getType() != Token.PI)  return;  
    target = token.localName;
    startSourceIndex = token.startSourceOffset;
    endSourceIndex = token.endSourceOffset;

    // Token text, when present, wins over the offsets; otherwise data stays null and getPIData
    // reads it from the source.
    if (token.text != null) {
        data = token.text;
    } else {
        startDataOffset = token.startTextOffset;
        endDataOffset = token.endTextOffset;
    }
  }

  /**
   * Copies both the string data and the offsets, so a clone reads the same source range as the
   * original.
   */
  PINode(PINode node) {
    super(node);
    target = node.target;
    data = node.data;
    startDataOffset = node.startDataOffset;
    endDataOffset = node.endDataOffset;
  }

  /**
   * Returns the target of the processing instruction.
   */
  public Name getPITarget() { return target; }

  /**
   * Returns the data content of the processing instruction.
   */
  public String getPIData() {
      if (data != null) {
          return data;
      } else {
          return document.sourceBuffer.getString(startDataOffset, endDataOffset);
      }
  }

  /**
   * Appends the processing instruction as markup.
   */
  public void appendGeneratedMarkup(StringBuffer sb)
  {
     sb.append(PIStart);
     sb.append(target);
     // A space is always written after the target, even when the data is empty.
     sb.append(' ');
     if (data != null) {
         sb.append(data);
     } else {
         document.sourceBuffer.appendString(sb, startDataOffset, endDataOffset);
     }
     sb.append(PIEnd);
  }

  /**
   * Return the type of the Node
   */
  public int getNodeType() { return PI_NODE; }


  /**
   * Always returns null, since PI is not text.
   *
   * @returns null
   */
  public String getTextAsData() { return null; }

  public Node getClone()
  {
      return new PINode(this);
  }

  public void printNode(PrintStream ps)
  {
      ps.println("Number "+getPosition()+": "+getNodeTypeString());
      ps.println("Target: "+target);
      ps.println("PI data: "+data);
      // Prints the data field directly, so a PI whose data lives only in the source shows null
      // here.
      ps.println("\t<?"+target+" "+data+" "+"?>");
  }

  public String toString()
  {
    return "Comment: "+target+" "+data;
  }


}
