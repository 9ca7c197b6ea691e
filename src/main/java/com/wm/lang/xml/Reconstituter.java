package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;

/*
 * Rebuilds the source of a document into a buffer. Subclasses override updateNode
 * to change nodes; changed nodes are written as generated markup, the rest is copied
 * from the original source. See TestReconstituter for an example.
 */
public abstract class Reconstituter {
	
	Document doc;
	StringBuffer sb;
	int sourceStart = 0;
	
	/**
	 * Rebuilding needs the source buffer and offsets that only the WM parser records; other
	 * documents are rejected here.
	 */
	public Reconstituter(Document doc) throws WMDocumentException
	{
		if(!doc.usesWMParser()){
	        throw new WMDocumentException(
	          WMDocumentExceptionBundle.class, 
	          WMDocumentExceptionBundle.SAX_NO_INFO_FOR_WEBTAP, 
	          "");
		}// end if(!doc.usesWMParser())
		this.doc = doc;
	}//end Reconstituter
	
	/*
	 * Use this function to copy and alter doc one time. Alter the doc by overriding the updateNode function
	 */
	public void reconstitute(StringBuffer sb) throws WMDocumentException
	{
		this.sb = sb;
		sourceStart=0;
		recurse(doc);
		
		// Copies whatever source remains after the last regenerated node, or the whole source when
		// nothing changed.
		if(sourceStart<doc.sourceBuffer.size())
			doc.sourceBuffer.appendString(sb,sourceStart,doc.sourceBuffer.size());
	}//end reconstitute

	public abstract boolean updateNode(Node n) throws WMDocumentException;
	

	
	/**
	 * Depth first in document order; sourceStart must only move forward, or source would be copied
	 * twice or out of order.
	 */
	void recurse(Node parent) throws WMDocumentException
	{
		int nodeStart;
		Node child = parent.getFirstChild();
		while(child != null) {
			// False nodes are skipped along with their subtrees, because their content is reached
			// through the real nodes.
			if(!child.isFalseNode()){
				// write generated markup for nodes that were updated or are qualified
				
				if(updateNode(child) || child.isQualified()){
					nodeStart=child.getStartSourceIndex();
					
					// copy the original source preceding the node
					if(sourceStart<nodeStart)
						doc.sourceBuffer.appendString(sb,sourceStart,nodeStart);
					
					// element node: only the start tag is regenerated
					if(child.getNodeType()==Node.ELEMENT_NODE)
					{
						
						child.appendGeneratedStartTag(sb);
						sourceStart=child.getEndStartTagIndex();
					}//end if(child.getNodeType()==Node.ELEMENT_NODE)
					else{
						child.appendGeneratedMarkup(sb);
						// Non-element nodes are written whole and the source skips past them, so
						// their children are not visited.
						sourceStart=child.getEndSourceIndex();
						child=child.getNextSibling();
						continue;
					}//end else
				}//end if(updateNode(child) || child.isQualified())
				
				// recurse to handle the children
				recurse(child);
			}//end if(!child.isFalseNode())
			child=child.getNextSibling();
			
			
		}//end while(child != null)
	}//end recurse
}
