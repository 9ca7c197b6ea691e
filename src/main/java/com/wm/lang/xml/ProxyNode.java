package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

class ProxyNode extends Node {

	/**
	 * Target of all delegation; no shown method reassigns it, and a null target makes each
	 * forwarding method throw NullPointerException.
	 */
	Node referenceNode;
	
	ProxyNode(Document doc, Node node) {
		super(doc);
		referenceNode = node;
	}
	
	/**
	 * Copies only the reference, so the clone and the original share one target node.
	 */
	private ProxyNode(ProxyNode node){
		super(node.getDocument());
		referenceNode = node.getReferenceNode();
	}

	/**
	 * Takes the document from the target itself, so proxy and target always belong to the same
	 * document.
	 */
	ProxyNode(Node node){
		this(node.getDocument(),node);
	}

	public int getPosition() {
		return referenceNode.getPosition();
	}

	public boolean isComplete() {
		return referenceNode.isComplete();
	}

	public void isComplete(boolean isComplete) {
		referenceNode.isComplete(isComplete);
	}

	public void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException {
		referenceNode.appendGeneratedMarkup(sb);
	}

	public void appendOriginalMarkup(StringBuffer sb) throws WMDocumentException {
		referenceNode.appendOriginalMarkup(sb);
	}

	public int getNodeType() {
		return referenceNode.getNodeType();
	}

	public String getNodeTypeString() {
		return referenceNode.getNodeTypeString();
	}

	public String getText() throws WMDocumentException {
		return referenceNode.getText();
	}

	public String getTextOfChildren() throws WMDocumentException {
		return referenceNode.getTextOfChildren();
	}

	public String getTextAsData() throws WMDocumentException {
		return referenceNode.getTextAsData();
	}

	public HtmlType getHtmlType() {
		return referenceNode.getHtmlType();
	}

	int getEndStartTagIndex(){
		return referenceNode.getEndStartTagIndex();
	}
	
	public int getStartSourceIndex() {
		return referenceNode.getStartSourceIndex();
	}

	public int getEndSourceIndex() {
		return referenceNode.getEndSourceIndex();
	}

	/**
	 * Unlike the target, the proxy reports itself as false, so walks that test isFalseNode, such
	 * as Reconstituter.recurse and SiblingRegionNode's sibling loops, pass over it.
	 */
	public boolean isFalseNode() {
		return true;
	}

	public Name getLocalName() {
		return referenceNode.getLocalName();
	}

	public Node getClone() {
		return new ProxyNode(this);
	}

	public Node getReferenceNode() {
		return referenceNode;
	}

	public void addChild(Node node) {
		referenceNode.addChild(node);
	}

	/**
	 * Gives the target's parent, not whatever node the proxy itself is linked under.
	 */
	public Node getParent() {
		return referenceNode.getParent();
	}

	public Node getFirstChild() throws WMDocumentException {
		return referenceNode.getFirstChild();
	}
	
	public Node getLastChild() throws WMDocumentException {
		return referenceNode.getLastChild();
	}

	public Node getNextSiblingOfChild(Node child) throws WMDocumentException {
		return referenceNode.getNextSiblingOfChild(child);
	}

	public Node getPreviousSiblingOfChild(Node child) {
		return referenceNode.getPreviousSiblingOfChild(child);
	}
	
	/* Attribute-related methods */

	public boolean appendGeneratedStartTag(StringBuffer sb) throws WMDocumentException{
		return referenceNode.appendGeneratedStartTag(sb);
	}

    void appendGeneratedEndTag(StringBuffer sb) {
    	referenceNode.appendGeneratedEndTag(sb);
    }

	public void appendOriginalStartTag(StringBuffer sb) throws WMDocumentException{
		referenceNode.appendOriginalStartTag(sb);
	}

	public Attribute getFirstAttribute() {
		return referenceNode.getFirstAttribute();
	}

	public String getAttributeValue(Name namespaceUri, Name localname) {
		return referenceNode.getAttributeValue(namespaceUri, localname);
	}
	
	/* Namespace Declarations-related methods */
	
    public NamespaceDecl getFirstNamespaceDecl() {
    	return referenceNode.getFirstNamespaceDecl();
    }

    public NamespaceDecl getNextNamespaceDecl(NamespaceDecl prevDecl) {
    	return referenceNode.getNextNamespaceDecl(prevDecl);
    }
	
    public Name getNamespacePrefix() {
    	return referenceNode.getNamespacePrefix();
    }
	
    public Name getNamespaceUri() {
    	return referenceNode.getNamespaceUri();
    }

    public String toString(){
    	return getNodeTypeString()+" - Reference node "+referenceNode.getPosition();
    }

}
