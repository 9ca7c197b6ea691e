package com.wm.lang.xml;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.xml.token.HtmlType;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.coder.RemoteReferenceCodable;

import java.net.URL;

/**
 *  Represents a generic XML Node.
 *  
 *  @see com.wm.lang.xml.Document
 */
public abstract class Node implements RemoteReferenceCodable {

	/** represents a Document node */
	public static final int DOCUMENT_NODE = 1;
	/** represents a regular Element node */
	public static final int ELEMENT_NODE  = 2;
	/** represents a Text content of an element node */
	public static final int TEXT_NODE     = 3;
	/** represents a CDATA content of an element node */
   public static final int CDATA_NODE    = 4;
   /** represents a Processing Instruction */
	public static final int PI_NODE       = 5;
	/** represents a Comment Node */
	public static final int COMMENT_NODE  = 6;
	/** represents a Source Node */
   public static final int SOURCE_NODE   = 7;

   /** Strings that corresponds to each one of the above ints */
   static final String[] typeString = {
      "Unknown",                 // non-existent node type 0
      "Document",                // DOCUMENT_NODE = 1;
      "Element",                 // ELEMENT_NODE  = 2;
      "Text",                    // TEXT_NODE     = 3;
      "CDATA",                   // CDATA_NODE    = 4;
      "PI",                      // PI_NODE       = 5;
      "Comment",                 // COMMENT_NODE  = 6;
      "Source",                  // SOURCE_NODE   = 7;
      "Text"                     // non-existent node type 8
   };


   /** node state flags */
	static final short FLAG_IS_LAST_SIBLING					= 0x0001;
   /**
    * Flag bits share the single short multiflags, so each constant needs its own bit; a new flag
    * must take an unused bit such as 0x0020.
    */
   static final short FLAG_IS_HTML									= 0x0002;
   static final short FLAG_IS_EMPTY_ELEMENT					= 0x0004;
	static final short FLAG_IS_COMPLETE 						= 0x0008;
	static final short FLAG_URL_WAS_QUALIFIED 				= 0x0010;


	/** reference to the containing document object */
	Document document;

	/** starting position of this node in the document that originated it */
	int position;

	/** state flags */
	short multiflags;


	/** reference to parent node */
	Node parent;

	/** reference to previous sibling node */
	Node prev;

	/** reference to next sibling node */
	Node next;



	/**
	 *  Base constructor that sets the position to -1, and takes
	 *  a reference to the containing document object.
	 */
	public Node(Document doc) {
		// A position of -1 marks a node that did not come from parsed source; getPosition reports
		// it as is.
		document = doc;
		position = -1;
	}


	/**
	 *  Clone constructor.
	 */
	Node(Node node) {
		// A clone shares the document and copies the flags but never the position, parent or
		// siblings, so it starts outside any tree.
		document = node.document;
		position = -1;
		multiflags = node.multiflags;
	}



	/***************************************************
	*  Node Identity Methods
	***************************************************/


	/**
	 *  Appends the generated markup of this node to the given StringBuffer.
	 */
	public abstract void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException;


	/**
	 *  Appends the original markup of this node to the given StringBuffer.
	 */
	public abstract void appendOriginalMarkup(StringBuffer sb) throws WMDocumentException;


	/**
	 * Creates a clone of itself.
	 *
	 *@return    A clone of the node. (The node is <i>cloned</i> without any position, children or
	 *			 appreciable relationship to the node from which it is cloned.)
	 */
	public abstract Node getClone();


	/**
	 * Gets a node for temporary referencing/comparison purposes.
	 *
	 * <p> By default this is the node itself. </p>
	 *
	 * @return   a reference Node for this node.
	 */
	public Node getReferenceNode() { return this; }


	/**
	 *  Gets the type of node. The int returned is one of the finite
	 *  set of node types (DOCUMENT_NODE, ELEMENT_NODE, TEXT_NODE, etc.).
	 *
    *	<p>See the individual Node classes for more info.</p>
	 *
	 *  <p>For a java.lang.String representation of the type of node,
	 *  use <i>getNodeTypeString</i> instead.</p>
	 *
	 *  @return The type of node, expressed as an int.
	 *
	 *  @see #getNodeTypeString()
	 */
	public abstract int getNodeType();


	/**
	 *  Gets the type of node. The <i>java.lang.String</i> returned is one
	 *  of the finite set of Strings: "Document", "Element", "Text",
	 *  "CDATA", "PI", "Comment" or "Source".
	 *
    *	<p>See the individual Node classes for more info.</p>
	 *
	 *  <p>For an int representation of the type of node,
	 *  use <i>getNodeType</i> instead.</p>
	 *
	 *  @return The type of node, expressed as a java.lang.String.
	 *
	 *  @see #getNodeType()
	 */
	public String getNodeTypeString() { return typeString[getNodeType()]; }



	/***************************************************
	*  Content Access Methods
	***************************************************/


   /**
    * Returns the text contents of the node; empty by default.
    *
    * @see         #getTextOfChildren
    * @see         #getTextAsData
    */
	public String getText() throws WMDocumentException { return ""; }


	/**
    * Returns the text of the node's children; empty by default.
    *
    * @see         #getText
    * @see         #getTextAsData
    */
	public String getTextOfChildren() throws WMDocumentException { return ""; }


   /**
    * Returns the text contents of the node in its 'data' form, that is with
    * markup left out and spaces squeezed; empty by default.
    *
    * @see         #getText
    * @see         #getTextOfChildren
    */
	public String getTextAsData() throws WMDocumentException { return ""; }


	/**
    * Gets the type HtmlType of the node. This is one of the three types: EXPLICITLY_CLOSED,
	 * IMPLICITLY_CLOSED, or EMPTY.
	 *
	 * @return  HtmlType of node.
	 *
    */
	public HtmlType getHtmlType() { return null; }

	/**
    * Qualifies certain URL attribute values.
    */
	public void qualifyUrls() { }

	/**
	 *  Indicates the mode of the Node.
    *
	 *  <p>The possible modes are: <b>XML</b> and <b>HTML</b>.</p>
	 **/
	public boolean isXML() throws WMDocumentException {
		// The mode is read from the owning document, not from FLAG_IS_HTML, so the setter below
		// does not change what this returns.
		return document.isXML();
	}

	/**
	 *  Sets the mode of this Node.
	 **/
	public void isXML(boolean isXML) {
		if (isXML) {
			// Clearing or setting FLAG_IS_HTML leaves every other flag bit untouched.
			multiflags &= ~FLAG_IS_HTML;
		} else {
			multiflags |= FLAG_IS_HTML;
		}
	}

   final boolean isLastSibling() {
      // FLAG_IS_LAST_SIBLING tells getNextSibling that no more parsing can produce a next sibling,
      // which stops its token loop early.
      return ((multiflags & FLAG_IS_LAST_SIBLING) > 0);
   }


   final void isLastSibling(boolean val) {
      if (val) {
         multiflags |= FLAG_IS_LAST_SIBLING;
      } else {
         multiflags &= ~FLAG_IS_LAST_SIBLING;
      }
   }


	/**
	*  Determines how the node will appear in its generated form -- that is,
	*  end tag held open or closed.
	*
	*  @return   <i>TRUE</i> if the corresponding Element will appear
	*			 in its regularly generated form as &lt;ELEM .../&gt;,
	*			 else false.
	*
	*  @see com.wm.lang.xml.token.HtmlType
	*  @see #isShownAsEmpty(boolean)
	* */
	public boolean isShownAsEmpty() {
		// The flags are small positive bits, so a masked value above zero means the bit is set.
		return ((multiflags & FLAG_IS_EMPTY_ELEMENT) > 0);
	}


	/**
	 *  Sets whether the Node will appear in its empty form,
	 *  &lt;ELEM .../&gt;, when regenerated.
	 *
	 *  @param  showAsEmpty  <i>TRUE</i> if node should appear in its
	 *						   empty form, else false.
	 *
	 * @see #isShownAsEmpty
	 */
	public void isShownAsEmpty(boolean showAsEmpty) {
		if (showAsEmpty) {
			multiflags |= FLAG_IS_EMPTY_ELEMENT;
		} else {
			multiflags &= ~FLAG_IS_EMPTY_ELEMENT;
		}
	}


   /**
    *  Indicates whether a node is complete or not.
	 *
	 *  <p>A node is considered complete when both the node's start tag and its
	 *  corresponding end tag have been parsed.</p>
    *
    *  @return    True if the node is considered parsed in it's entirety.
    */
   public boolean isComplete() {
		// The complete flag is only set through isComplete(boolean); this class does not set it
		// itself.
		return ((multiflags & FLAG_IS_COMPLETE) > 0);
	}


   /**
    *  Marks the node as complete or not.
    *
    *  @param  val  <i>TRUE</i> if node is complete, else false.
	 *
	 * @see #isComplete
    */
   public void isComplete(boolean val) {
      if (val) {
			multiflags |= FLAG_IS_COMPLETE;
		} else {
			multiflags &= ~FLAG_IS_COMPLETE;
		}
   }

	/**
	 *  Indicates whether the node is a false node or not.
	 *	<p>A "false" type is not an actual physical entity in the document, but a
	 *  useful convenience. Such nodes are due to certain problems in HTML documents.</p>
	 *
	 *  @return true if this is a false node; false by default.
	 **/
	public boolean isFalseNode() {
		// Subclasses that stand for nodes absent from the source override this; the "Real" child
		// lookups skip such nodes.
		return false;
	}


	  /**
		*  Indicates whether the node will return true for queries
		*  such as <i>getAttributeValue(name)</i>
		*
		*  @return true if this IS NOT a false node.
		**/
   public boolean isQueryReturnable() {
	  return !isFalseNode();
   }


	/**
	*  Returns the index of the end of the node's start tag; 0 by default.
	*/
	int getEndStartTagIndex() { return 0; }

	/**
	 * -1 means no source index is known, in the same way as the -1 position.
	 */
	int getStartSourceIndex() { return -1; }

   /**
    *  Return the position in the source doc of the node's it's end/close tag (if exists --
    *  otherwise returns -1).
    *
    */
   int getEndSourceIndex() { return -1; }


	/**
	 * Returns the next sibling node of this node.
	 *
	 * @return        The Node, or null if doesn't exist.
	 *
	 * @see         #getParent
	 */
	public final Node getNextSibling() throws WMDocumentException {
		// The tree may be built lazily, so a missing next link can mean "not parsed yet"; tokens
		// are pulled until a sibling appears, this node is marked last, or the tree builder
		// reports no more tokens.
		while (!isLastSibling() && next == null && document.getTreeBuilder().processNextToken()) {
			// keep processing tokens to end of file
		}
		// Null here means either no sibling exists or the input ran out first.
		return next;
	}


	/***************************************************
	*  Tree traversal Methods
	***************************************************/

	/**
	*  Gets the parent node,
	*  or null (if none exists).
	*
	*  @see         #getNextSibling
	*/
	public Node getParent() {
		return parent;
	}


	/**
	 * Adds a <b>Node</b> as a child
	 * of this Node.
	 *
	 * @param       node
	 *                 The node to be added.
	 *
	 * @see         #getParent
	 * @see         #getFirstChild
	 */
	public void addChild(Node node) { }


    /** Resets the document pointers of this node, its following
      * siblings and all their descendants to newDoc.
      * The position pointers are not reset.
      */
	public void resetDocumentPointers(Document newDoc) throws WMDocumentException {
		// The loop covers this node and every following sibling through next; recursion handles
		// only the first child of each, and that call then walks that child's siblings.
		Node newNode = this;
		while (newNode != null) {
			newNode.document = newDoc;
			Node child = newNode.getFirstChild();
			if (child != null) {
				child.resetDocumentPointers(newDoc);
			}
			// Only the next links already in memory are followed; no tokens are parsed here, so
			// unparsed siblings keep their old document.
			newNode = newNode.next;
		}
	}


	/**
	* Sets the first child of this node. Do not use.
	*/
	void setFirstChild(Node node) {}


	/**
	 * Adds a <b>Node</b> to this Node's foster
	 * parent node.
	 * <p>
	 * The node does not become a part of this node's subtree.
	 *
	 * @param       node
	 *                 The node to be added.
	 *
	 * @see         #getParent
	 * @see         #getFirstChild
	 */
	public void addFosterChild(Node node) {}


	public Node getFirstChild() throws WMDocumentException { return null; }

	/**
	* Gets the first child that doesn't have a "false node" type.
	* <p>If child is a false node, then this method will call
	* <code>getNextSiblingOfChild</code> until a non "false node" type child
	* is found.</p>
	**/
	public Node getFirstRealChild() throws WMDocumentException {
		// A false first child is skipped forward, so the result is the first child that is not
		// false, or null.
		Node first = getFirstChild();
		if (first != null && first.isFalseNode()) {
			return getNextRealSiblingOfChild(first);
		}
		return first;
	}


	public Node getLastChild() throws WMDocumentException { return null; }

	public Node getLastRealChild() throws WMDocumentException {
		// A false last child is skipped backward with getPreviousSiblingOfChild.
		Node last = getLastChild();
		if (last != null && last.isFalseNode()) {
			return getPreviousRealSiblingOfChild(last);
		}
		return last;
	}

	public Node getFirstLoadedChild() { return null; }

	public Node getNextLoadedChild(Node previousChild) { return null; }

	public Node getLastLoadedChild() { return null; }

	public Node getNextSiblingOfChild(Node child) throws WMDocumentException { return null; }

	public Node getNextRealSiblingOfChild(Node child) throws WMDocumentException {
		// The loop ends on the first sibling that is not false, or on null when the list runs out.
		Node next = getNextSiblingOfChild(child);
		while (next != null && next.isFalseNode()) {
			next = getNextSiblingOfChild(next);
		}
		return next;
	}

	public Node getPreviousSiblingOfChild(Node child) { return null; }

	public Node getPreviousRealSiblingOfChild(Node child) {
		// Like getNextRealSiblingOfChild, but walks backward; null when only false nodes remain.
		Node prev = getPreviousSiblingOfChild(child);
		while (prev != null && prev.isFalseNode()) {
			prev = getPreviousSiblingOfChild(prev);
		}
		return prev;
	}



	/***************************************************
	*  Java Object Reference Access Methods
	***************************************************/


	/**
	 * Returns the string representation of the instance of the Node
	 * object: the unique value "com.wm.lang.xml.Node:ccc:ddd" where
	 * c is the position in the original document and d is the
	 * object's hashcode.
	 *
	 * @return The string "com.wm.lang.xml.Node" with the position
	 * and the hashcode of the Node Object.
	 */
	public String getValue() {
		// Example: a node at position 42 with hash code 12345 yields
		// "com.wm.lang.xml.Node:42:12345"; an unparsed node shows -1 as its position.
		return new StringBuffer("com.wm.lang.xml.Node:")
		.append(getPosition()).append(":")
		.append(Integer.toString(hashCode())).toString();
	}

	/**
	 * Sets value for the instance of the Node object.
	 *
	 * THIS METHOD SHOULD NOT BE USED BY APPLICATION
	 * DEVELOPERS.
	 *
	 * @param val The value to be stored in Node.
	 */
	public void setValue(String val) {}


	/**
	 * Returns a data representation of the instance of the Node
	 * object, holding the unique value "com.wm.lang.xml.Node:ccc:ddd" where
	 * c is the position in the original document and d is the
	 * object's hashcode.
	 *
	 * @return an IData object containing the string
	 * "com.wm.lang.xml.Node" with the position and the hashcode of the
	 * Node Object.
	 */
	public IData getAsData() {
		// The key is the prefix alone; the stored value is the full prefix, position and hash
		// string.
		String key = "com.wm.lang.xml.Node:";
		IData idt = IDataFactory.create();
		IDataCursor idc = idt.getCursor();
		// The cursor is empty, so insertAfter puts the single entry first.
		idc.first();
		StringBuffer sb = new StringBuffer(key);
		sb.append(getPosition());
		sb.append(":");
		sb.append(Integer.toString(hashCode()));
		idc.insertAfter(key,sb.toString());
		// The cursor is released before the IData is returned; the data keeps the entry.
		idc.destroy();
		return idt;
	}

	/**
	 * Sets value for the instance of the Node object from an
	 * IData.
	 *
	 * THIS METHOD SHOULD NOT BE USED BY APPLICATION
	 * DEVELOPERS.
	 *
	 * @param data The IData containing the value to be stored
	 * in Node.
	 */
	public void setFromData(IData data) {}


	/***************************************************
	*  Element-Specific Methods
	* ***************************************************/

	public void insertChildNode(Node nodeToPrecede, Node newNode) throws WMDocumentException {}



	public void removeChild(Node node) {}


    /**
     *  Appends the generated start tag of this node.
     *
	 *  @param  sb 	<i>java.lang.StringBuffer</i> for writing XML text into.
     *	@return	If <i>true</i>, then <b>this</b> Node has been written out in its <i>open form</i>;
	 *			 otherwise <b>false</b> is returned.
     */
	public boolean appendGeneratedStartTag(StringBuffer sb) throws WMDocumentException { return false; }


	/**
	 *  If 'shown as empty', then don't appendGeneratedEndTag.
	 */
	void appendGeneratedEndTag(StringBuffer sb) { return; }


   /**
    *  Appends the contents of the original document using the start tag
	 *  string for the node.
    */
	public void appendOriginalStartTag(StringBuffer sb) throws WMDocumentException { }



	/**
	 * Assigns an attribute to this element.
	 *
	 * @param       nsdecl
	 *                 The namespace to which this attribute
	 *                 belongs.
	 * @param       localname
	 *                 The name of the attribute.
	 * @param       value
	 *                 The attribute's value.
	 * @see         #removeAttribute
	 */
	public void assignAttribute(Name nsdecl,Name localname,String value) throws WMDocumentException {}


	/**
	 * Assigns an NamespaceDecl (xmlns) to this element.
	 *
	 * @param       prefix
	 *                 The prefix name of the namepspace decl (the value of 'xmlns:' if exists).
	 * @param       value
	 *                 The namespace uri specified.
	 * @see         #removeNamespaceDecl
	 */
	public void assignNamespaceDecl(Name prefix,Name value) {}


	/**
	 * Gets the first attribute of this element,
	 * or null if the element has no attributes.
	 *
	 * @return        The first attribute of this element.
	 *
	 * @see         #getLocalName
	 */
	public Attribute getFirstAttribute() { return null; }


	/**
	 * Gets the first PI node's data of this element,
	 * or null if none exists.
	 *
	 * @return        The data of the first PI node.
	 *
	 * @see         #getLocalName
	 */
	public String getFirstPIData() throws WMDocumentException { return null; }


	/**
	 * Gets the document's default encoding as defined in
	 * the XML header processing instruction.
	 *
	 * @return        The document's default encoding.
	 *
	 * @see         #getLocalName
	 */
	public String getDocumentEncoding() throws WMDocumentException { return null; }



	/**
	 * Gets the attribute value of given qualified name.
	 *
	 * @return        The attribute value of an attribute.
	 *
	 * @see         #getLocalName
	 */
	public String getAttributeValue(Name namespaceUri,Name localName) { return null; }


	/**
	 * Returns the <i>local</i> name without any prefixes (For XML Documents),
	 * or the lowercase name (For HTML Documents).
	 *
	 * @return    The element's local-part name,
	 * 			  or null if element type is TEXT_NODE type.
	 */
	public Name getLocalName() { return null; }



	public NamespaceDecl getFirstNamespaceDecl() {
		return null;
	}


	public NamespaceDecl getNextNamespaceDecl(NamespaceDecl nsDecl) {
		return null;
	}


	/**
	 * Gets the namespace prefix, or null if none exists.
	 */
	public Name getNamespacePrefix() { return null; }

	/**
	 * Gets the namespace URI, or null if none exists.
	 */
	public Name getNamespaceUri() { return null; }


	/**
	 * Removes an attribute of the element. If the attribute does not exist, then nothing is done.
	 *
	 * @param       namespaceUri
	 *                 The namespace to which this the attribute belongs.
	 * @param       localName
	 *                 The name of the attribute.
	 */
	public void removeAttribute(Name namespaceUri,Name localName) { }


	/**
	 * Removes a namesapce declaration of the element. If the attribute does not exist, then nothing is done.
	 *
	 * @param       prefix
	 *                 The prefix name of the namepspace decl (the value of 'xmlns:' if exists).
	 */
	public void removeNamespaceDecl(Name prefix) { }



	/***************************************************
	*  Misceleneous Methods
	* ***************************************************/

	final void setPosition(int val) {
		position = val;
	}


	/**
	 *
	  * Gets the position of this node in the original document that
	  * produced it. If the node was not part of an original document, then -1
	  * is returned.
	  *
	 */
	public int getPosition() {
		return position;
	}


	/**
	 * Returns the Document from which this Node ancestor's originated.
	 *
	 * @return     The Document owning this Node.
	 */
	public final Document getDocument() { return document; }


	/**
    * Determines whether this node is a text type (TEXT_NODE -- not a CDATA_NODE).
    */
	public boolean isTextNode() {
		return false;
	}


   /**
    * isQualified indicates whether the URLs of this node have been qualified.
    */
   public boolean isQualified() {
    if ((multiflags & FLAG_URL_WAS_QUALIFIED) != 0) {
        return true;
    } else {
        return false;
    }
   }



	public Name getPITarget() { return null; }

	public String getPIData() { return null; }


	public String getComment() { return null; }


   /*****************************************************
    *  Debugging and Test Methods
    * *****************************************************/


	/**
	 * Gets a formated version of node contents for test purposes.
	 *
	 * @param    indentation  The indentation level of this node.
	 *
	 * @return   The node contents in a formated form suitable for test purposes.
	 *
	 */
	final String toFormatedString(int indentation) throws WMDocumentException {
		// 1024 is only the initial buffer capacity; the buffer grows as needed.
		StringBuffer sb = new StringBuffer(1024);
		appendFormatedMarkup(sb, indentation);
		return sb.toString();
	}


   void appendFormatedMarkup(StringBuffer sb, int t) throws WMDocumentException {
		// Each node starts on a new line with its position, followed by two spaces per level of
		// indentation.
		sb.append("\n").append(getPosition()).append("\t");
		appendTabs(sb, t);
      if (this.isTextNode() || this.getNodeType() == COMMENT_NODE) {
         String data = getText().trim();
    		int length = data.length();
			// Trimmed text over 20 characters keeps its first 10 and last 10; for example, 30
			// characters become 10 + "..." + 10 = 23.
			if (length > 20) {
				data = (new StringBuffer()).append(data.substring(0,10)).append("...").append(data.substring(length - 10,length)).toString();
			}
         sb.append((new StringBuffer()).append("[").append(data).append("]").toString());
      } else {
			if (this.getNodeType() == ELEMENT_NODE || this.getNodeType() == DOCUMENT_NODE) {
				// A document exception while walking children is printed and dropped, so the
				// output may stop partway through a subtree.
				try {
					appendGeneratedStartTag(sb);
					Node n = getFirstChild();
					while (n != null) {
						n.appendFormatedMarkup(sb, t + 1);
						n = n.getNextSibling();
					}
				} catch (WMDocumentException ex) {
					System.err.println("WMDocumentException caught: " + ex.getMessage());
				}
			} else {
				// Other node types show only their start tag and are not descended into.
				appendGeneratedStartTag(sb);
			}
      }
	}

	void appendTabs(StringBuffer sb, int t) {
		String tabstring = "  ";
		// Zero or a negative level adds no indentation.
		for (int i = 0;i < t; i++) {
			sb.append(tabstring);
		}
	}




	/***************************************************
	*  Digester Methods
	* ***************************************************/
	void appendText(StringBuffer sb, boolean prevExists) throws WMDocumentException { }

	boolean appendSqueezedText(StringBuffer sb, boolean prevExists, boolean spaceRequiredForAppend) throws WMDocumentException { return false; }

	static boolean appendTextAsData(StringBuffer sb, Node node) throws WMDocumentException {
		// Returns whether any text was written. Siblings are joined with one space only when the
		// earlier one wrote text; text node pairs pass prevExists and nextExists instead, so the
		// text node itself manages the spacing between them.
		Node child1 = node.getFirstChild();
		if (child1 == null) {
			return false;
		}

		Node child2 = node.getNextSiblingOfChild(child1);
		Node child3 = null;

		if (child2 != null) {
			child3 = node.getNextSiblingOfChild(child2);
		}

		// if child1 is the only child at this level
		if (child2 == null) {
			// Only child: text is written directly and an element recurses; a false node adds
			// nothing.
			boolean hadChildWithText = false;
			if (child1.isTextNode()) {
				hadChildWithText = child1.appendTextAsData(sb, false, false);
				return hadChildWithText;
			} else if (!child1.isFalseNode()) {
				hadChildWithText = appendTextAsData(sb, child1);
				return hadChildWithText;
			} else {
				return false;
			}

		} else if (child3 == null) {
			boolean childWithText = false;
			boolean hadChildWithText = false;

			if (child1.isTextNode()) {
				// The next-exists flag is true only when the following sibling is also text, so
				// adjacent text can join without an extra space.
				childWithText = child1.appendTextAsData(sb, false, child2.isTextNode());
			} else if (!child1.isFalseNode()) {
				childWithText = appendTextAsData(sb, child1);
			}

			if (child2.isTextNode()) {
				if (child1.isTextNode()) {
					hadChildWithText = child2.appendTextAsData(sb, true, false);
					return hadChildWithText || childWithText;
				} else {
					// A separator space goes in before the text node; if that node then writes
					// nothing, the space is removed by shortening the buffer by 1.
					if (childWithText) {
						sb.append(' ');
						hadChildWithText = child2.appendTextAsData(sb, false, false);
						if (!hadChildWithText) { sb.setLength(sb.length() - 1); }
						return true;
					} else {
						hadChildWithText = child2.appendTextAsData(sb, false, false);
						return hadChildWithText;
					}
				}
			} else if (!child2.isFalseNode()) {
				// The same add-then-remove rule applies when the second child is a non-false
				// element.
				if (childWithText) {
					sb.append(' ');
					hadChildWithText = appendTextAsData(sb, child2);
					if (!hadChildWithText) { sb.setLength(sb.length() - 1); }
					return true;
				} else {
					hadChildWithText = appendTextAsData(sb, child2);
					return hadChildWithText;
				}
			}
			// Reached when the second child is a false node; only the first child's text is counted
			// here.
			return childWithText;

		// there are at least three child nodes to be processed
		} else {
			boolean childWithText = false;
			boolean hadChildWithText = false;
			boolean child1IsTextNode = child1.isTextNode();
			boolean child2IsTextNode = child2.isTextNode();

			// handle first child with text
			if (child1IsTextNode) {
				hadChildWithText = child1.appendTextAsData(sb, false, child2IsTextNode);
			} else if (!child1.isFalseNode()) {
				// the space would have been added by the next => space before
				hadChildWithText = appendTextAsData(sb, child1);
			}
			// childWithText records whether any child so far wrote text, while hadChildWithText
			// tracks only the most recent child.
			childWithText = hadChildWithText;

			// handle all children with text except last
			while ((child3 = node.getNextSiblingOfChild(child2)) != null) {
				// Three nodes are kept in view: the previous child type, the current child1 and
				// child2 as the lookahead, so each text node knows its neighbours.
				boolean prevChildIsTextNode = child1IsTextNode;

				// update the children; child1 is the one processed now
				child1 = child2;
				child1IsTextNode = child2IsTextNode;
				child2 = child3;
				child2IsTextNode = child3.isTextNode();

				if (child1IsTextNode) {
					// A space is added before text only after a non-text sibling that wrote
					// something; text after text is joined by the text node.
					if ((!prevChildIsTextNode) && hadChildWithText) {
						sb.append(' ');
					}
					hadChildWithText = child1.appendTextAsData(sb, prevChildIsTextNode, child2IsTextNode);
				} else if (!child1.isFalseNode()) {
					if (hadChildWithText) {
						sb.append(' ');
					}
					hadChildWithText = appendTextAsData(sb, child1);
				} else {
					// A false node resets hadChildWithText, so the next sibling adds no leading
					// space.
					hadChildWithText = false;
				}

				// update 'childWithText' for returning
				if (!childWithText && hadChildWithText) {
					childWithText = true;
				}
			}

			// handle last child
			if (child2IsTextNode) {
				// The last child gets the same spacing rule, with no following neighbour.
				if ((!child1IsTextNode) && hadChildWithText) {
					sb.append(' ');
				}
				hadChildWithText = child2.appendTextAsData(sb, child1IsTextNode, false);
			} else if (!child2.isFalseNode()) {
				if (hadChildWithText) {
					sb.append(' ');
				}
				hadChildWithText = appendTextAsData(sb, child2);
			} else {
				hadChildWithText = false;
			}

			// update 'childWithText' for returning
			if ((!childWithText) && hadChildWithText) {
				childWithText = true;
			}

			// truncate a trailing separator space; trailing false nodes add none
			if (childWithText && (!hadChildWithText) && (!child1IsTextNode || !child2IsTextNode)
					&& sb.charAt(sb.length() - 1) == ' ') {
				sb.setLength(sb.length() - 1);
			}

			return childWithText;
		}
	}


	/**
	 * Text subclasses override this. prevExists and nextExists say whether adjacent siblings are
	 * text; the result says whether anything was written.
	 */
	boolean appendTextAsData(StringBuffer sb, boolean prevExists, boolean nextExists) { return false; }




	/**
	* Qualifies a relative URL against the given base URL. URLs that are
	* anchors or already carry a known scheme are returned as they are.
	*
	*/
	public static String qualifyUrl(String base, String url) {

		// A null base or URL, or an empty URL, is returned unchanged, without trimming.
		if (base == null || url == null || url.length() == 0) {
			return url;

		} else {
         // From here the URL is trimmed. The scheme check ignores case, but the original case is
         // kept in the result.
         url = url.trim();
         String tmp = url.toLowerCase();
         if (tmp.startsWith("#") ||
             tmp.startsWith("http://") ||
             tmp.startsWith("https://") ||
	     tmp.startsWith("mailto:") ||
             tmp.startsWith("javascript:") ||
             tmp.startsWith("telnet:") ||
             tmp.startsWith("nntp:") ||
             tmp.startsWith("news:") ||
             tmp.startsWith("file:") ||
             tmp.startsWith("gopher:") ||
             tmp.startsWith("ftp:")    ) {
            // Anchors and URLs with one of the listed schemes are left as they are; any other
            // scheme falls through to qualification.
            return url;
         }

         String baseHost;
         String basePort;
         String baseProto;
         String baseFile;

			try {
            // parse the 'base' URL for its parts
				URL baseUrl = new URL(base);
				// Any base that java.net.URL cannot parse makes the method return the trimmed URL
				// without qualification.
				baseHost = baseUrl.getHost();

            int p = baseUrl.getPort();
            // getPort returns -1 when no port is given, so the port part is then left out.
            // Example: port 8080 gives ":8080".
            basePort = (p >= 0) ? (new StringBuffer(":")).append(p).toString() : "";

            baseProto = baseUrl.getProtocol();
            baseFile = baseUrl.getFile();
            // remove filename at end of base
            int pos = baseFile.lastIndexOf("/");
            // This keeps the directory and drops the file name. Example: "/a/b/c.html" becomes
            // "/a/b"; "/x.html" or "" becomes "", which puts the result at the root.
            if (pos > 0) {
               baseFile = baseFile.substring(0,pos);
            } else {
               baseFile = "";
            }

			} catch (Exception ex) {
           // Any parse failure of the base returns the trimmed URL as is.
           return url;
			}

			String qualFile;
			try {
            // parse the 'url' URL for its file
				URL qaulUrl = new URL(url);
            // A URL that parses on its own replaces the base protocol with its own scheme, while
            // host and port still come from the base.
            baseProto = qaulUrl.getProtocol();
            int colonPos = url.indexOf(":");
            // A value such as "scheme:path" whose path does not start with '/' keeps only the text
            // after the colon, which is then resolved against the base directory.
            if (url.length() > colonPos && url.substring(0,colonPos).equals(baseProto) &&
				    url.charAt(colonPos+1) != '/') {
               qualFile = url.substring(colonPos+1);
            } else {
					qualFile = qaulUrl.getFile();
            }

			} catch (Exception ex) {
				// A relative URL fails to parse here, so it is used whole as the file part.
				qualFile = url;
         }

         StringBuffer sb = new StringBuffer();
         sb.append(baseProto);
         sb.append("://");
         sb.append(baseHost);
         sb.append(basePort);

         if (qualFile.length() != 0 && qualFile.charAt(0) != '/') {
            sb.append(baseFile);
            sb.append('/');
         }
         sb.append(qualFile);
         return sb.toString();
		}
	}


	/**
		Returns a Node reference based on a given position in the current document.

		@param position
			The position in the current document.

		@param path
			If non-null, then the reference nodes (from this document) leading to the
			node at <code>position</code> are appended to this <code>List</code>.

		@return
			A reference to <b>Node</b> at <code>position</code>, or <code>null</code> if not found.

	*/
	public Node getNodePath(int position, List path) throws WMDocumentException {
		// This node itself matches first, so its own element is never added to path.
		if (position == this.getPosition()) {
			return this;

		} else if (path == null) {
				Node ret = quickGetNodePath(position, null);
				// The fast search assumes children are in position order. In XML its null answer
				// is final; HTML falls back to a full search.
				if (ret != null || isXML()) {
					return ret;
				}
			return slowGetNodePath(position, null);

		} else {
			// The size is recorded so entries added by the failed fast search can be removed
			// before the full search appends its own.
			int oriSize = path.size();
				Node ret = quickGetNodePath(position, path);
				if (ret != null || isXML()) {
					return ret;
				}
			// fall back to a full search for HTML
			path.truncate(oriSize);
			return slowGetNodePath(position, path);
		}
	}


	Node quickGetNodePath(int position, List path) throws WMDocumentException {

		// A node with no children cannot contain the position, and on that branch nothing is added
		// to path.
		Node testNode = this.getFirstChild();

      if (testNode == null) {
         return null;
		}

		Node curNode = testNode;
		int curPosition = testNode.getPosition();

		// pick the last child starting at or before the requested position
		Node nextNode;

		// Siblings are assumed to be sorted by position. The scan stops at the first sibling that
		// starts after the target, leaving curNode as the last one that starts at or before it.
		while ((nextNode = this.getNextSiblingOfChild(testNode)) != null) {
			testNode = nextNode;
			if (position < testNode.getPosition()) {
				break;

			} else {
				// discard current node and update testNode pointers
				curNode = testNode;
				curPosition = testNode.getPosition();
			}
		}

		// This node is recorded on every step, including a failed descent, so path can hold extra
		// entries when the result is null.
		if (path != null) {path.addElement(this);}
		if (curPosition == position) {
			// we found it!
			return curNode;
		} else {
			// good candidate; recurse and update 'path'
			return curNode.quickGetNodePath(position, path);
		}
	}


	Node slowGetNodePath(int position, List path) throws WMDocumentException {
		// This is a depth-first search of every child with no ordering assumption, which HTML
		// trees need.
		Node testNode = this.getFirstChild();

		if (path == null) {
			Node retNode;      // to help make the code more readable
			while (testNode != null) {
				if (position == testNode.getPosition()) {
					return testNode;
				} else {
					if ((retNode = testNode.slowGetNodePath(position, null)) != null) {
						return retNode;
					} else {
						testNode = this.getNextSiblingOfChild(testNode);
						// loop/repeat
					}
				}
			}

		} else {
			Node retNode;      // to help make the code more readable
			// This node is pushed before its children are searched and popped if none matches, so
			// on success path holds exactly the ancestors of the found node.
			path.addElement(this);
			while (testNode != null) {
				if (position == testNode.getPosition()) {
					return testNode;
				} else {
					retNode = testNode.slowGetNodePath(position, path);

					if (retNode != null) {
						return retNode;
					} else {
						testNode = this.getNextSiblingOfChild(testNode);
						// loop/repeat
					}
				}
			}
			// testNode is null
			path.removeLastElement();
			return testNode;  // testNode must be null
		}
		// Only reached with testNode null, so null means not found.
		return testNode;  // testNode must be null
	}


   /**
	*  Lookup, from this node, the tree hierarchy indicates that namespace prefix is in scope.
	*  <p>
	*  Returns the first available namespace decl node corresponding to the prefix.
	*  @param		prefixName		The prefix (without the 'xmlns:').
	*  @return		The NamespaceDecl  object and any namespace sharing the prefix, or null if not found.
	*
	*/
	public NamespaceDecl lookUpInScopeNSDeclByPrefix(Name prefixName) {
		return null;
	}

	/**
	*  Lookup, from this node, the tree hierarchy indicates that namespace uri is in scope.
	*  <p>
	*  Returns the first available namespace decl node corresponding to the uri.
	*  @param		uri		The uri to be resolved.
	*  @return		The NamespaceDecl  object and any namespace sharing the URI, or null if not found.
	*
	*/
	public NamespaceDecl lookUpInScopeNSDeclByURI(Name uri) {
		return null;
	}





}
