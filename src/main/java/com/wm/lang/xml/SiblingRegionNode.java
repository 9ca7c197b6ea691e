package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

/**
 * A synthetic element wrapping the run of siblings from firstNode to lastNode; it is a false node,
 * so it shares those nodes with their real parent.
 */
class SiblingRegionNode extends SourceNode {

	Node        firstNode, lastNode;
	Name        localname;
	HtmlType    htmlType;

	SiblingRegionNode(Document doc, Node first, Node last, Name localname, 
					HtmlType htmlType)
	{
		super(doc);

		// shouldn't end up with a falsenode
		while ( first.isFalseNode() ) first = first.next;
		firstNode = first;

		while ( last.isFalseNode() ) last = last.prev;
		lastNode = last;

		this.localname = localname;
		this.htmlType = htmlType;

		// Range covers the first real node's start to the last real node's end, e.g. 120 to 340
		// for siblings at 120-200 and 210-340.
		this.startSourceIndex = first.getStartSourceIndex();
		this.endSourceIndex = last.getEndSourceIndex();
	}

	private SiblingRegionNode(SiblingRegionNode node) {
		super(node);
                firstNode = node.firstNode;
                lastNode = node.lastNode;
                localname = node.getLocalName();
                htmlType = node.htmlType;
	}

	public boolean isComplete() { return true; }
	public boolean isFalseNode() { return true; }

	public boolean isQueryReturnable() { 
                 return true;
	}

	public boolean appendGeneratedStartTag(StringBuffer sb) {
		sb.append('<');
		sb.append(localname);
		sb.append('>');
	
		// Returns false for every region start tag.
		return false;
	}

	public void appendOriginalMarkup(StringBuffer sb) 
		throws WMDocumentException 
	{
		// do nothing; sourceBuffer doesn't have region markup
	}

	void appendGeneratedEndTag(StringBuffer sb) {
		sb.append("</");
		sb.append(localname);
		sb.append('>');
	}

	public void appendGeneratedMarkup(StringBuffer sb) 
					throws WMDocumentException 
	{
		sb.append('<');
		sb.append(localname.toString());
		sb.append('>');

		// append each sibling.

		Node n;
		// Walks the region's siblings, skipping false ones; lastNode is handled after the loop
		// because the loop stops on it.
		for (n = firstNode ; n != lastNode ; n = n.getNextSibling())
		{
			if (! n.isFalseNode() )
				n.appendGeneratedMarkup(sb);
		}

		if (! n.isFalseNode() )
			n.appendGeneratedMarkup(sb);
	
		// end tag

		sb.append("</");
		sb.append(localname.toString());
		sb.append('>');

	}

	/**
	 *
	 * Returns the Name of the Node
	 *
	 */
	public Name getLocalName() {
		return localname;
	}

	public Node getFirstChild() throws WMDocumentException {
			return firstNode;
	}
	
	public int getNodeType() {
		// element node
		return ELEMENT_NODE;
	}

	public Node getLastChild() throws WMDocumentException {
		return lastNode;
	}

	// returns null or first loaded child, doesn't create...
	public Node getFirstLoadedChild() {return firstNode;}

	public Node getNextLoadedChild(Node previousChild) {
		// find the next loaded child after 'previousChild'
		Node n = previousChild;

		while ( n != lastNode && n.isFalseNode() ) n = n.next;
		if ( n == lastNode ) return null;
		return n.next;
	}

	public Node getLastLoadedChild() {return lastNode;}

	// returns null or htmlType of node, doesn't create...
	public HtmlType getHtmlType() { return this.htmlType;} 


	public String getText() 
					throws WMDocumentException 
	{
		StringBuffer text = new StringBuffer();

		// if the htmlType says not to squeeze, then append normally
		if ( this.htmlType != null && this.htmlType.squeeze == false)
			this.appendText( text, true );
		else
			this.appendSqueezedText( text, true, false );

		return text.toString();
	}



	/**
	* Return the Text content of all of this nodes descendents -- concatenating
	* adjacent text node children in document order, then remove text delimiters.
	*/
	public String getTextAsData() throws WMDocumentException  {
		StringBuffer sb = new StringBuffer();
		appendTextAsData(sb,this);
		return sb.toString();
	}



	// get sb of children only, not sibling region itself
	public String getTextOfChildren() 
			throws WMDocumentException
	{
		StringBuffer sb = new StringBuffer();

		// append ACTUAL text of children only
		this.appendSqueezedText( sb, false, false);

		return sb.toString();

	}


	/**
	 * The loop runs once; it exists to stop on lastNode, then treats lastNode the same way as the
	 * other siblings.
	 */
	boolean appendSqueezedText(StringBuffer sb, boolean recurse, boolean justSqueezedWhiteSpace) 
				throws WMDocumentException
	{
		Node n = firstNode;

		// iterate until after lastNode

		while ( true )
		{
			while ( n != lastNode )
			{
				if ( n.isFalseNode() ) {
					n = n.getNextSibling();
					continue;
				}
				// When recurse is false only direct text nodes contribute, which is how
				// getTextOfChildren excludes element descendants.
				if ( recurse || n.isTextNode() ) justSqueezedWhiteSpace = n.appendSqueezedText( sb, recurse, justSqueezedWhiteSpace );
				n = n.getNextSibling();
			}
			// process lastNode

			if ( n.isFalseNode() ) return justSqueezedWhiteSpace;
			if ( recurse || n.isTextNode() ) justSqueezedWhiteSpace = n.appendSqueezedText( sb, recurse, justSqueezedWhiteSpace );
			return justSqueezedWhiteSpace;
		}
	}




	/**
	* Returns the non-false Node immediately before the
	* given node on this level, or NULL.
	* <p>
	*/
	public Node getPreviousSiblingOfChild(Node current) {

		// Steps back no further than firstNode, so siblings outside the region are never returned.
		while (current != firstNode)
		{
			current = current.prev;
			if ( current == firstNode && current.isFalseNode() )
				return null;
			if (!current.isFalseNode())
				return current;
		}
		return null;
	}


	/**
	* Returns the non-false Node next after the
	* given node on this level, or NULL.
	*
	*/
	public Node getNextSiblingOfChild(Node current) {

		// Stops at lastNode so the search never leaves the region even though the nodes continue
		// past it.
		if ( current == lastNode ) return null;

		while ( current != lastNode ) {
			current = current.next;
			if ( current == lastNode && current.isFalseNode() ) return null;
			if ( !current.isFalseNode() ) return current;
		} 
		return null;
	}

	public Node getClone()
	{
		return new SiblingRegionNode(this);
	}

}
