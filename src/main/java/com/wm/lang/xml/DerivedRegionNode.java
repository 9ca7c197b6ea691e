/*
 * Makes a region node that borrows its name, parent, HTML type, tag output, attributes and
 * namespace data from another node, referenceNode, while child navigation and text gathering run
 * through inherited region-node methods. The Document constructor leaves referenceNode unset, so
 * it must be assigned before any delegating method runs, or those calls fail with a
 * NullPointerException. The copy constructor shares the same reference node, so both copies
 * delegate to one object.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

/**
 * A region node which simply delegates some of its methods to
 * another region node. The constructor taking a Document leaves
 * <code>referenceNode</code> null. So you must set it
 * before the object is fully intialized.
 */
abstract class DerivedRegionNode
    extends GeneralRegionNode
{
    Node referenceNode;

    DerivedRegionNode( Document doc )
    {
        super( doc );
    }

    DerivedRegionNode( DerivedRegionNode node )
    {
        super( node );

        referenceNode = node.referenceNode;
    }

    public boolean isFalseNode()
    {
        return( referenceNode.isFalseNode() );
    }

    public boolean appendGeneratedStartTag( StringBuffer sb )
        throws WMDocumentException
    {
        return( referenceNode.appendGeneratedStartTag( sb ) );
    }

    void appendGeneratedEndTag( StringBuffer sb )
    {
        referenceNode.appendGeneratedEndTag( sb );
    }

    public Name getLocalName()
    {
        return( referenceNode.getLocalName() );
    }

    public Node getParent()
    {
        return( referenceNode.getParent() );
    }

    /**
     * Children come from this region's own real-child methods, not from referenceNode, so the
     * region lists its own content even though its name and parent are borrowed.
     */
    public Node getFirstChild()
        throws WMDocumentException
    {
        return( getFirstRealChild() );
    }

    public Node getLastChild()
        throws WMDocumentException
    {
        return( getLastRealChild() );
    }

    public Node getPreviousSiblingOfChild( Node child )
    {
        return( getPreviousRealSiblingOfChild( child ) );
    }

    public Node getNextSiblingOfChild( Node child )
    {
        return( getNextRealSiblingOfChild( child ) );
    }

    public HtmlType getHtmlType()
    {
        return( referenceNode.getHtmlType() );
    }

    public String getText()
        throws WMDocumentException
    {
        StringBuffer sb= new StringBuffer();
        HtmlType htmlType= referenceNode.getHtmlType();

        // Text is kept as is only when the HTML type is non-null and has squeeze off; a null type
        // or a squeezing type takes the squeezed path.
        if ((htmlType != null) && (!htmlType.squeeze))
            appendText( sb, true );
        else
            appendSqueezedText( sb, true, false );

        return( sb.toString() );
    }

    public Attribute getFirstAttribute()
    {
        return( referenceNode.getFirstAttribute() );
    }

    public String getAttributeValue( Name namespaceUri, Name localname )
    {
        return( referenceNode.getAttributeValue( namespaceUri, localname ) );
    }

    public NamespaceDecl getFirstNamespaceDecl()
    {
        return( referenceNode.getFirstNamespaceDecl() );
    }

    public NamespaceDecl getNextNamespaceDecl( NamespaceDecl prevDecl )
    {
        return( referenceNode.getNextNamespaceDecl( prevDecl ) );
    }

    public Name getNamespacePrefix()
    {
        return( referenceNode.getNamespacePrefix() );
    }

    public Name getNamespaceUri()
    {
        return( referenceNode.getNamespaceUri() );
    }
}
