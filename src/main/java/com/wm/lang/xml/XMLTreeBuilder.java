/*
 * Builds the document tree from a stream of XML tokens. parent is the element now open: a start
 * tag pushes parent onto ancestors and becomes the new parent, and a matching end tag closes it
 * and pops the previous one back. Each element's namespace declarations form a linked chain that
 * continues into its parent's chain and ends in three shared static entries, so a prefix lookup
 * searches outward. Element and attribute-list declarations create a DTD on demand, and
 * completeDocumentTree must run last to reject elements left open.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.AttListDecl;
import com.wm.lang.xml.token.ExternalID;
import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenAttribute;
import com.wm.lang.xml.token.TokenException;
import com.wm.lang.xml.token.resources.TokenExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;

class XMLTreeBuilder extends DocumentTreeBuilder
{

	/**
	 * Element that receives new children; starts as the document root.
	 */
	ElementNode parent;

	/**
	 * Stack of enclosing parents; its size is the number of elements still open.
	 */
	List ancestors;

	DTD dtd;

	/**
	 * Head of the shared static chain, with null prefix and null URI, that every element's
	 * namespace chain ends in.
	 */
	static NamespaceDecl defaultNamespaceDecl = new NamespaceDecl(null, null, null);

	/**
	 * Binds the xml prefix to the standard XML namespace URI.
	 */
	static NamespaceDecl xmlNamespaceDecl = new NamespaceDecl(Document.xmlName, Name.create("http://www.w3.org/XML/1998/namespace"));

	/**
	 * Binds the Document.dtName prefix to a fixed URN.
	 */
	static NamespaceDecl dtNamespaceDecl = new NamespaceDecl(Document.dtName, Name.create("urn:uuid:C2F41010-65B3-11d1-A29F-00AA00C14882/"));
  
	private static final String WEBM_DEFAULT_NAMESPACE_DEFAULT = "http://www.webMethods.com/noNamespace/"; 

	private static final String WATT_DEFAULT_NAMESPACE = "watt.server.ws.defaultNamespace";

	/**
	 * Read once when the class loads; the system property overrides the built-in default.
	 */
	private static final String WEBM_DEFAULT_NAMESPACE_STRING = System.getProperty(WATT_DEFAULT_NAMESPACE, WEBM_DEFAULT_NAMESPACE_DEFAULT); 

	/**
	 * endElement compares against this with ==, so only this same Name object matches.
	 */
	private static final Name WEBM_DEFAULT_NAMESPACE = Name.create(WEBM_DEFAULT_NAMESPACE_STRING);

	private static final boolean debug = false;


	XMLTreeBuilder(Document inputDocument) {
		super(inputDocument);
		init();
	}


	XMLTreeBuilder(DocumentTreeBuilder inputBuilder) {
		super(inputBuilder);
		init();
	}


	/**
	 * The static chain default, then dt, then xml is linked the first time any builder
	 * initializes, and the next == null test keeps that from repeating.
	 */
	void init() {
		parent = root;
		ancestors = new List( );

		root.setNamespaceDecl( defaultNamespaceDecl );
		root.setFirstNamespaceDecl( defaultNamespaceDecl );
		if (defaultNamespaceDecl.next == null) {
			defaultNamespaceDecl.next = dtNamespaceDecl;
			dtNamespaceDecl.next = xmlNamespaceDecl;
		}
	}


	/**
	 * Closes the token source and marks the root complete before checking for open elements, so
	 * the error names the innermost unclosed element. The root's source range then runs from 0 to
	 * the end of its last loaded child, when that end is known.
	 */
	void completeDocumentTree() throws TokenException {
		tokenSource.close();
		root.isComplete( true );
		if (ancestors.size() > 0) {
			XmlName xn = new XmlName( parent.getNamespacePrefix(), parent.getLocalName() );
			throw new TokenException( TokenExceptionBundle.class, TokenExceptionBundle.ELEMENT_MISSING_END_TAG, "", xn.toString() );
		}
		Node tempNode = root.getLastLoadedChild();
		if (tempNode != null && tempNode.getEndSourceIndex() >= 0 ) {
			root.startSourceIndex = 0;
			root.endSourceIndex = tempNode.getEndSourceIndex();
		}
	}


	public void processNextToken(Token token) throws IOException, TokenException {
		switch ( token.type ) {
			case Token.STARTELEMENT: // start tag
				addNodeToDocument( token, new ElementNode( root, token ) );
				break;

			case Token.TEXT: // character data
				addNodeToDocument( token, new TextNode( root, token ) );
				break;

			case Token.CDATA: // CDATA section
				addNodeToDocument( token, new CDataNode( root, token) );
				break;

			case Token.ENDELEMENT: // end tag
				endElement( token );
				break;

			case Token.EMPTYELEMENT: // empty-element tag
				// An empty tag is opened and closed at once; endElement matches because the token
				// carries the same name as the node just opened.
				ElementNode node = new ElementNode( root, token );
				addNodeToDocument( token, node );
				endElement( token );
				node.isShownAsEmpty( true );
				break;

			case Token.PI: // processing instruction
				addNodeToDocument( token, new PINode( root, token ) );
				break;

			case Token.COMMENT: // comment
				addNodeToDocument( token, new CommentNode( root, token ) );
				break;

			case Token.DOCTYPESTART: // document type declaration
				addDTD( token );
				break;

			case Token.ATTLISTDECL: // attribute list declaration
				// Declarations flagged ignore add nothing to the DTD.
				if ( !token.ignore )
					addAttListDecl( token );
				break;

			case Token.ELEMENTDECL: // element declaration
				if ( !token.ignore )
					addElementDecl( token );
				break;

			// Other token types, such as entity and notation declarations, add nothing to the
			// tree.
			default:
				break;

		}
	}


	/**
	 * Children may only be added to a parent not yet marked complete. An element gets its
	 * namespaces from the current parent before it becomes the new parent; any other node is
	 * complete at once. Positions increase by one per node in document order.
	 */
	void addNodeToDocument(Token token, Node toBeAdded) throws TokenException {
		ElementNode temp = parent;
		if ( !parent.isComplete() ) {
			parent.addChild( toBeAdded );
			if (toBeAdded.getNodeType() == Node.ELEMENT_NODE) {
				assignNamespaces( token, (ElementNode)toBeAdded );
				ancestors.addElement( parent );
				parent = (ElementNode)toBeAdded;
			}
			else
				toBeAdded.isComplete( true );
			toBeAdded.setPosition( ++root.lastPosition );
		}
		else {
			throw new TokenException( TokenExceptionBundle.class, TokenExceptionBundle.ERROR_IN_TREE_STRUCTURE, "" );
		}
	}


	/**
	 * Names are compared by reference. On a match the element is closed, its end offset recorded,
	 * a declaration pointing at WEBM_DEFAULT_NAMESPACE removed, and the previous parent popped off
	 * ancestors.
	 */
	void endElement(Token token) throws TokenException {
		if(token.localName == parent.getLocalName() && token.nsPrefix == parent.getNamespacePrefix()) { 
			parent.isComplete( true );
			parent.endSourceIndex = token.endSourceOffset;

			NamespaceDecl defaultNsDecl = parent.getNamespaceDecl();
			// Read before the element's declaration is cleared, so the attribute loop still sees
			// the element's original URI.
			Name uri = (defaultNsDecl == null) ? null : defaultNsDecl.getUri();
			if ( uri != null && uri == WEBM_DEFAULT_NAMESPACE) { 

				parent.setNamespaceDecl(null);
			}
		   
			for ( Attribute attr = parent.getFirstAttribute(); attr != null; attr = attr.next ) {
				Name attrURI = attr.getNamespaceUri();
		    
				if ( attrURI != null && attrURI == WEBM_DEFAULT_NAMESPACE ) {
					// An attribute loses that namespace only when the element itself used the same
					// one.
					if (uri == attrURI) 

						attr.setNamespaceDecl(null);
				}
			}
			parent = (ElementNode)ancestors.removeLastElement(); 
		}
		else {
			XmlName got = new XmlName( token.nsPrefix, token.localName );
			XmlName expected = new XmlName( parent.getNamespacePrefix(), parent.getLocalName() );
			String expectedData[] =
			{
				expected.toString(), got.toString()
			};
			throw new TokenException( TokenExceptionBundle.class, TokenExceptionBundle.EXPECTING_GOT, "", expectedData );
		}
	}



	/**
	 * Links the element's own declarations in front of its parent's chain, or shares the parent's
	 * chain when it has none, and then resolves the element prefix and each prefixed attribute
	 * prefix through it. An undefined prefix throws; unprefixed attributes are left without a
	 * namespace.
	 */
	void assignNamespaces(Token token, ElementNode node) throws TokenException {
		 
		NamespaceDecl localDecl = node.getFirstNamespaceDecl();

		if (localDecl != null) {

			// Walks to the tail of the element's own list and appends the parent's chain there.
			NamespaceDecl t = localDecl;
			while (t.next != null) t = t.next;
			t.next = parent.getFirstNamespaceDecl();
		}
		else {
			localDecl = parent.getFirstNamespaceDecl();
			node.setFirstNamespaceDecl( localDecl );
		}

		NamespaceDecl tokenDecl = localDecl.lookupByPrefix( token.nsPrefix );
		
		if ( tokenDecl == null ) { 
			String expectedData[] =
			{
				token.nsPrefix.toString(), token.localName.toString()
			};
			throw new TokenException( TokenExceptionBundle.class, TokenExceptionBundle.NS_NOT_DEFINED_ELEMENT, "", expectedData );
		}
		else {
			node.setNamespaceDecl( tokenDecl );
		}

  		for (TokenAttribute attToken = token.firstAssignedAttribute; attToken != null; attToken = attToken.next) {

			Attribute attribute = attToken.actual;
			Name prefix = attToken.nsPrefix;
			if ( attribute != null && prefix != null ) {
				// An attribute with the element's own prefix reuses the declaration already found.
				if ( prefix == token.nsPrefix ) { 
					attribute.setNamespaceDecl( tokenDecl );
				}
				else { 
					NamespaceDecl temp = localDecl.lookupByPrefix( prefix );
					if ( temp == null ) {
						String expectedData[] =
						{
							prefix.toString(), attToken.localName.toString(), (token.nsPrefix == null) ? "" : token.nsPrefix.toString(), node.getLocalName().toString()
						};
						throw new TokenException( TokenExceptionBundle.class, TokenExceptionBundle.NS_NOT_DEFINED_ATTRIBUTE, "", expectedData );
					}
					else {
						attribute.setNamespaceDecl( temp );
					}
				}
			}
		}
		 
	}


	/**
	 * The external ID comes from the token source and is set only when it reports a system ID.
	 */
	void addDTD(Token token) {
		dtd = new DTD( root );
		root.setDTD( dtd );
		dtd.rootElementName = new XmlName( token.nsPrefix, token.localName );
		if (tokenSource.getSystemID() != null) {
			dtd.externalID = new ExternalID(tokenSource.getPublicID(), tokenSource.getSystemID());
		}
	}


	void addImplicitDTD() {
		dtd = new DTD( root );
		root.setDTD( dtd );
	}


	/**
	 * Creates an implicit DTD when no DOCTYPE came before; a declaration with no local name is
	 * skipped.
	 */
	void addElementDecl(Token token) {
		if (dtd == null)
			addImplicitDTD();
		if (token.localName == null)
			return;
		ElementDef def = new ElementDef( token.nsPrefix, token.localName, token.text );
		dtd.addElement(def);
	}


	void addAttListDecl(Token token) {
		if (dtd == null)
			addImplicitDTD();
		AttListDecl list = token.attListDecl;

		if (list.firstAttributeDef != null)
			dtd.addAttributes( list );

		// Also registers the declared ID attribute for this element with the root.
		if (token.idAttributeLocalName != null) {
			root.declareIdAttribute(list.elementNSPrefix, list.elementLocalName, token.idAttributeNSPrefix, token.idAttributeLocalName);
		}
	}

}
