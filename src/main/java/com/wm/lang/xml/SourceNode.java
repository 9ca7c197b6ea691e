package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;

public abstract class SourceNode extends Node
{
  /**
   * A value of -1 means the node has no source range and its markup has to be generated.
   */
  int startSourceIndex;      // Start index in source or -1
  int endSourceIndex;


  SourceNode() { this(null); }

  public SourceNode(Document doc) {
    super(doc);
    startSourceIndex = -1;
    endSourceIndex = -1;
  }

  protected SourceNode(Document doc,Token token) {
    super(doc);
    startSourceIndex = token.getStartSourceIndex();
    endSourceIndex = token.getEndSourceIndex();
  }

  protected SourceNode(SourceNode node) {
    super(node);
    startSourceIndex = node.startSourceIndex;
    endSourceIndex   = node.endSourceIndex;
  }

  int getStartSourceIndex() { return startSourceIndex; }
  int getEndSourceIndex() { return endSourceIndex; }

  /**
   * General utility function used to find the original markup
   *  for a node if the source information is loaded into the document.
   */
   public void appendOriginalMarkup(StringBuffer sb)
     throws WMDocumentException
   {
      // make sure the node is complete
      while (! isComplete() && document.getTreeBuilder().processNextToken()) ;
      if (startSourceIndex < 0)
        appendGeneratedMarkup(sb);
      else
        document.sourceBuffer.appendString(sb,startSourceIndex,endSourceIndex);
   }

}
