/*
 * Lets a query evaluator walk a tree of com.wm.lang.xml Node and Attribute objects through the
 * ObjectModel interface. The add methods scan a parent's children or an element's attributes and
 * push each match into a ResultSet along with a position. The has methods run the same scans but
 * stop at the first match. The get methods read names, namespaces, text and type codes from one
 * node or attribute. Name filters arrive as a prefix type with a prefix-or-URI Name and a name
 * type with a local Name, and every Name test compares references with ==. The class holds no
 * instance state, so one shared instance serves every tree.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import java.io.IOException;

/**
 * <P>file: ElementModel.java</P>
 *
 *
 * <P>This is an Object Model class that encapsulates document
 * tree operations which are needed in order to query-over
 * an Element tree.</P>
 *
 */
public class ElementModel implements ObjectModel
{
    /**
     * The single shared instance. The class declares no instance fields, so one object can serve
     * every tree.
     */
    static ElementModel model = new ElementModel();

    /*
    * Construction is handled through this static method
    */
    static ObjectModel getObjectModel(Node tree)
    {
        // The tree argument is ignored: every call returns the same shared model, whatever node is
        // passed.
        return model;
    }

    /**
     * Builds a relation for a comparison by cloning the spec's source relation, so the spec's own
     * relation is left untouched, and then giving the clone a left and a right caster. For operand
     * type 5 or 6 the spec's caster is wrapped in a node or attribute string caster; any other
     * type passes the caster on unchanged. Example: leftType 6 and rightType 2 give a wrapped left
     * caster and the raw right caster.
     */
    public Relation getRelation(RelationSpec relationSpec)
    {
        Relation r = relationSpec.sourceRelation.getClone();

        // operand type 5 is cast from a node, 6 from an attribute
        if(relationSpec.leftType == 5)
        {
            r.setLCaster(new CastElementNodeToString(relationSpec.leftCaster));
        }
        else
        if(relationSpec.leftType == 6)
        {
            r.setLCaster(new CastElementAttributeToString(relationSpec.leftCaster));
        }
        else
        {
            r.setLCaster(relationSpec.leftCaster);
        }

        // The right operand follows the same three-way choice, independent of what was chosen for
        // the left.
        if(relationSpec.rightType == 5)
        {
            r.setRCaster(new CastElementNodeToString(relationSpec.rightCaster));
        }
        else
        if(relationSpec.rightType == 6)
        {
            r.setRCaster(new CastElementAttributeToString(relationSpec.rightCaster));
        }
        else
        {
            r.setRCaster(relationSpec.rightCaster);
        }
        return( r );
    }

    /**
     * Does nothing and never throws; the add methods of this model read each node's position
     * directly through getPosition as they add it.
     */
    public void needNodePositions() throws WattEvaluationException
    {
        return;
    }

    /**
     * Adds every attribute of the element in list order, following getNext until null. All of them
     * get the element's own position, which is read once and only when at least one attribute
     * exists. An element with no attributes adds nothing.
     */
    public void addAttributes(Object node,ResultSet results)
    {
        Node element = (Node) node;
        Attribute attribute = element.getFirstAttribute();

        if ( attribute != null )
        {
            int position = element.getPosition();
            for ( ; attribute != null; attribute = attribute.getNext() )
            {
                results.addValue(attribute,position);
            }
        }
    }

    /**
     * Adds the element's attributes that pass a name test and then a prefix test. The local-name
     * test is skipped when iNameType is 6; otherwise the attribute's local Name must be the very
     * object passed as name. The prefix type then decides: 0 needs a non-null namespace URI
     * identical to prefixOrUri, 1 accepts any attribute, 2 needs no namespace URI, and any other
     * value needs a non-null namespace prefix identical to prefixOrUri. Each match carries the
     * element's position.
     */
    public void addAttributes(Object node,int iPrefixType,Name prefixOrUri,int iNameType, Name name,ResultSet results)
    {
            Node element = (Node) node;
            for ( Attribute child = element.getFirstAttribute();
                child != null;
                child = child.getNext() )
            {
                    if(iNameType == 6 || name == child.getLocalName())
                    {
                        switch(iPrefixType)
                        {
                            case 0:
                            {
                                Name nUri = child.getNamespaceUri();
                                if(nUri != null && nUri == prefixOrUri)
                                {
                                        results.addValue(child,element.getPosition());
                                }
                                break;
                            }
                            case 1:
                            {
                                results.addValue(child,element.getPosition());
                                break;
                            }
                            case 2:
                            {
                                Name nUri = child.getNamespaceUri();
                                if(nUri == null)
                                {
                                    results.addValue(child,element.getPosition());
                                }
                                break;
                            }
                            default:
                            {
                                // In this branch prefixOrUri is compared with the prefix, not the
                                // URI, so the same argument plays a different role depending on
                                // the prefix type.
                                Name nUri = child.getNamespacePrefix();
                                if(nUri != null && nUri == prefixOrUri)
                                {
                                    results.addValue(child,element.getPosition());
                                }
                                break;
                            }
                        }
                    }
            }
    }

    /**
     * Adds every child of any node type in sibling order, each at its own position. It advances
     * through the parent's getNextSiblingOfChild rather than through the child. Only element
     * children are tested for the false flag; text, comment and other children are always added.
     */
    public void addChildren(Object parent,ResultSet results) throws WMDocumentException
    {
        Node node = (Node) parent;

        for ( Node child = node.getFirstChild();
                child != null;
                child = node.getNextSiblingOfChild(child))
        {
            // false element nodes are skipped
            if(child.getNodeType() == Node.ELEMENT_NODE)
            {
                // A false element is skipped before its position is read, so it never reaches the
                // results.
                if(child.isFalseNode()) continue;
            }
            results.addValue(child,child.getPosition());
        }
    }

    /**
     * Adds only element children that are not flagged false, each with its own position; children
     * of other types are ignored.
     */
    public void addElementChildren(Object parent,ResultSet results) throws WMDocumentException
        {
        Node node = (Node) parent;

        for (Node child = node.getFirstChild();
                child != null;
                child = node.getNextSiblingOfChild(child) )
        {
            if(child.getNodeType() == Node.ELEMENT_NODE)
            {
                if(child.isFalseNode()) continue;

                results.addValue(child,child.getPosition());
            }
        }
    }

    /**
     * Adds element children that pass the name and prefix filters. It uses the same prefix-type
     * rules as the filtered addAttributes, but gives each child its own position. When iNameType
     * is not 6 the local Name must be the same object as name, and the false flag is not checked
     * at all.
     */
    public void addElementChildren(Object parent,int iPrefixType, Name prefixOrUri,int iNameType, Name name,ResultSet results)
    throws WMDocumentException
    {
        Node node = (Node) parent;

        for (Node child = node.getFirstChild();
                child != null;
                child = node.getNextSiblingOfChild(child) )
        {
            if(child.getNodeType() == Node.ELEMENT_NODE)
            {
                    if(iNameType == 6)
                    {
                        // a false node still matches when its name is given explicitly
                        if(child.isFalseNode() && name != child.getLocalName()) continue;
                    }
                    else
                    if(name != child.getLocalName())
                            continue;

                    switch(iPrefixType)
                    {
                        case 0:
                        {
                            Name nUri = child.getNamespaceUri();
                            if(	nUri != null && nUri == prefixOrUri)
                            {
                                    results.addValue(child,child.getPosition());
                            }
                            // A child without a namespace URI is also added when prefixOrUri is
                            // the very object returned by Name.create on the next line. The first
                            // test cannot have fired in that case, so no child is added twice.
                            if(nUri == null)
                            {
                                Name emptyString = Name.create("");
                                if(prefixOrUri == emptyString)
        		{
         			  results.addValue(child,child.getPosition());
                                }
                            }
                            break;
                        }
                        case 1:
                        {
                            results.addValue(child,child.getPosition());
                            break;
                        }
                        case 2:
                        {
                            Name nUri = child.getNamespaceUri();
                            if(nUri == null)
                            {
                                results.addValue(child,child.getPosition());
                            }
                            break;
                        }
                        default:
                        {
                            Name nUri = child.getNamespacePrefix();
                            if(nUri != null && nUri == prefixOrUri)
                            {
                                results.addValue(child,child.getPosition());
                            }
                            break;
                        }
                    }
            }
        }
    }

    /**
     * Adds each text child with its own position, with no false-node test.
     */
    public void addTextChildren(Object parent,ResultSet results) throws WMDocumentException
    {
                Node node = (Node) parent;

      for ( Node child = node.getFirstChild();
                        child != null;
                         child = node.getNextSiblingOfChild(child) )
      {
        if(child.getNodeType() == Node.TEXT_NODE)
                        {
            results.addValue(child,child.getPosition());
                    }
      }
    }

    /**
     * Unlike the other add methods, this adds each comment's text string from getCommentText
     * rather than the node. The string is still paired with the node's position, so results filled
     * here hold Strings.
     */
    public void addCommentChildren(Object parent,ResultSet results) throws WMDocumentException
        {
                Node node = (Node) parent;

      for (Node child = node.getFirstChild();
                        child != null;
                                child = node.getNextSiblingOfChild(child) )
      {
                        if(child.getNodeType() == Node.COMMENT_NODE)
            {
                            results.addValue(getCommentText(child),child.getPosition());
            }
      }
    }

    /**
     * Adds each processing-instruction child node with its own position.
     */
    public void addPIChildren(Object parent,ResultSet results) throws WMDocumentException
    {
                Node node = (Node) parent;

      for ( Node child = node.getFirstChild();
                        child != null;
                         child = node.getNextSiblingOfChild(child) )
      {
                        if(child.getNodeType() == Node.PI_NODE)
        {
                            results.addValue(child,child.getPosition());
        }
      }
    }

    /**
     * Asks the document that owns containingNode for a region node, passing both nodes and their
     * include flags through unchanged. If a region comes back it is added at its own position.
     * containingNode is used only to reach the document, and a null region adds nothing.
     */
    public void addRegionNode(Object containingNode,
                              Object startNode,
                              boolean includeStart,
                              Object endNode,
                              boolean includeEnd,
                              ResultSet results) throws WMDocumentException
    {
        Document doc = ((Node) containingNode).getDocument();
        Node region = doc.getRegionNode(
                                        (Node) startNode,
                                        includeStart,
                                        (Node) endNode,
                                        includeEnd);
        if(region != null)
        {
            results.addValue(region,region.getPosition());
        }
    }

    /**
     * Returns only the local name, without any prefix, so it gives the same string as
     * getAttributeNameBase.
     */
    public String getAttributeName(Object attribute)
    {
        return(((Attribute) attribute).getLocalName().toString());
    }

    /**
     * Returns null when the attribute has no namespace prefix; otherwise returns the prefix as a
     * string.
     */
    public String getAttributeNamePrefix(Object attribute)
    {
        Name prefix = ((Attribute) attribute).getNamespacePrefix();
        if ( prefix == null )
                        return( null );
        return( prefix.toString());
    }

        /**
         * Return the namespace URI for the attribute.
         *
         * @return String
         * @param attribute Object
         */
        public String getAttributeNamespaceUri(Object attribute)
        {

                // A missing URI yields null here instead of reaching toString on null.
                if (((Attribute) attribute).getNamespaceUri() == null) return (null);
            return( ((Attribute) attribute).getNamespaceUri().toString() );
        }

    public String getAttributeNameBase(Object attribute)
    {
        return(((Attribute) attribute).getLocalName().toString());
    }

    /**
     * Returns the stored attribute value as is. getAttributeText returns the same string, so raw
     * and plain text do not differ for attributes in this model.
     */
    public String getAttributeRawText(Object attribute)
    {
        return(((Attribute) attribute).getValue());
    }

    public String getAttributeText(Object attribute)
    {
        return(((Attribute) attribute).getValue());
    }

    /**
     * Gives the same value as getAttributeText, but a null attribute returns null instead of
     * throwing on getValue.
     */
    public Object getAttributeValue(Object attribute)
    {
       if (attribute == null) return null;

        return( ((Attribute) attribute).getValue());
    }

    /**
     * Returns the local name only, so it matches getNodeNameBase. A null node, or a node whose
     * local name is null, gives null.
     */
    public String getNodeName(Object node)
    {
        if ( node == null )
            return( null );

        if (((Node) node).getLocalName() != null)
            return(((Node) node).getLocalName().toString());
        else
            return( null );
    }

    /**
     * A null node and a node without a namespace prefix both give null.
     */
    public String getNodeNamePrefix(Object node)
    {
        if ( node == null )
            return( null );

        if(((Node) node).getNamespacePrefix() != null)
            return(((Node) node).getNamespacePrefix().toString());
        else
            return( null );
    }

    public String getNodeNameBase(Object node)
    {
        if ( node == null )
            return( null );

        if(((Node) node).getLocalName() != null)
            return(((Node) node).getLocalName().toString());
        else
            return( null );
    }

    /**
     * Return the namespace URI for the current node.
     *
     * @return String
     * @param node Object
     */
    public String getNodeNamespaceUri(Object node)
    {
        if(node == null)
            return(null);

        if (((Node) node).getNamespaceUri() == null)
            return(null);

        return(((Node) node).getNamespaceUri().toString());
    }

    /**
     * Returns getText, whereas getNodeText and getNodeValue return getTextAsData. This method has
     * no null check.
     */
    public String getNodeRawText(Object node) throws WMDocumentException
    {
        return(((Node) node).getText());
    }

    /**
     * Used by addCommentChildren to turn each comment node into the string it adds.
     */
    public String getCommentText(Object node) throws WMDocumentException
    {
        return(((Node) node).getComment());
    }

    /**
     * Lets appendOriginalMarkup write the node's markup into a fresh buffer, then returns the
     * buffer's contents.
     */
    public String getNodeSource(Object node) throws WMDocumentException
    {
        StringBuffer sb = new StringBuffer();
        ((Node) node).appendOriginalMarkup(sb);
        return(sb.toString());
    }

    /**
     * A null node gives null; otherwise returns getTextAsData, the same value getNodeValue returns
     * without the null check.
     */
    public String getNodeText(Object node) throws WMDocumentException
    {
        if ( node == null ) return( null );

        return(((Node) node).getTextAsData());
    }

    /**
     * Exposes the numeric type code; any node type outside the five mapped kinds becomes
     * TYPE_INT_UNKNOWN.
     */
    public Integer getNodeTypeInteger(Object node)
    {
        return(mapNodeTypeToXQLType(((Node) node).getNodeType()));
    }

    /**
     * Maps document, element, text, processing-instruction and comment nodes to their ObjectModel
     * codes; every other type falls to TYPE_INT_UNKNOWN. It covers the same five cases as
     * mapNodeTypeToXQLStringType.
     */
    private Integer mapNodeTypeToXQLType(int iNodeType)
    {
        switch (iNodeType)
            {
            case Node.DOCUMENT_NODE:
                return(ObjectModel.TYPE_INT_DOCUMENT);
            case Node.ELEMENT_NODE:
                return(ObjectModel.TYPE_INT_ELEMENT);
            case Node.TEXT_NODE:
                return(ObjectModel.TYPE_INT_TEXT);
            case Node.PI_NODE:
                return(ObjectModel.TYPE_INT_PI);
            case Node.COMMENT_NODE:
                return(ObjectModel.TYPE_INT_COMMENT);
            default:
                return(ObjectModel.TYPE_INT_UNKNOWN);
        }
    }

    /**
     * Gives a name for each of the same five node types and unknown for the rest, so
     * getNodeTypeString and getNodeTypeInteger classify a node alike.
     */
    private String mapNodeTypeToXQLStringType(int iNodeType)
    {
        switch (iNodeType)
            {
            case Node.DOCUMENT_NODE:
                return("document");
            case Node.ELEMENT_NODE:
                return("element");
            case Node.TEXT_NODE:
                return("text");
            case Node.PI_NODE:
                return("processing_instruction");
            case Node.COMMENT_NODE:
                return("comment");
            default:
                return("unknown");
        }
    }

    public String getNodeTypeString(Object node)
    {
        return(mapNodeTypeToXQLStringType(((Node) node).getNodeType()));
    }

    /**
     * Returns the same value as getNodeText but without its null check, so a null argument throws.
     */
    public Object getNodeValue(Object object) throws WMDocumentException
    {
        return(((Node) object).getTextAsData());
    }

    /**
     * True when the node has at least one attribute, judged from getFirstAttribute alone.
     */
    public boolean hasAttributes(Object node)
    {
        return( ((Node) node).getFirstAttribute() != null );
    }

    /**
     * Boolean form of the filtered addAttributes, using the same local-name and prefix-type tests.
     * The scan returns true at the first attribute that passes and false after the last. Example:
     * with prefix type 2 and iNameType 6, an element whose first attribute has a namespace URI and
     * whose second has none returns true on the second.
     */
    public boolean hasAttributes(Object node, int iPrefixType,Name prefixOrUri, int iNameType,Name name) throws WMDocumentException
    {
            Node element = (Node) node;
            for ( Attribute child = element.getFirstAttribute();
                            child != null;
                            child = child.getNext() )
            {
                            if(iNameType == 6 || name == child.getLocalName())
                {
                                switch(iPrefixType)
                    {
                         case 0:
                         {
                                            Name nUri = child.getNamespaceUri();
                                            if(nUri != null && nUri == prefixOrUri)
                             {
                                                return( true );
                             }
                             // Break leaves only the switch, so the loop goes on to the next
                             // attribute.
                             break;
                         }
                                        case 1:
                         {
                                            return( true );
                         }
                                        case 2:
                         {
                                            Name nUri = child.getNamespaceUri();
                                            if(nUri == null)
                             {
                                                return( true );
                             }
                             break;
                         }
                         default:
                         {
                                            Name nUri = child.getNamespacePrefix();
                                            if(nUri != null && nUri == prefixOrUri)
                             {
                                                return ( true );
                             }
                             break;
                         }
                    }
                }
            }
            return( false );
    }

        /**
         * Returns true as soon as a comment child is found. A parent with no children gives false.
         */
        public boolean hasCommentChildren(Object parent) throws WMDocumentException
        {
                Node node = (Node)parent;
                for(Node child = node.getFirstChild() ;
                    child != null ;
                    child = node.getNextSiblingOfChild(child))
        {
                        if(child.getNodeType() == Node.COMMENT_NODE)
            {
                            return( true );
            }
        }
        return( false );
        }

        /**
         * Returns true as soon as a processing-instruction child is found, and false otherwise.
         */
        public boolean hasPIChildren(Object parent) throws WMDocumentException
        {
                Node node = (Node)parent;
                for(Node child = node.getFirstChild() ;
                    child != null ;
                    child = node.getNextSiblingOfChild(child))
                {
                        if(child.getNodeType() == Node.PI_NODE)
                {
                            return( true );
                }
                }
        return( false );
        }

    /**
     * Asks getFirstRealChild directly rather than scanning the children as the other has methods
     * do; no false-node test is applied here.
     */
    public boolean hasChildren(Object node) throws WMDocumentException
    {
        return (((Node) node).getFirstRealChild() != null);
    }

    /**
     * Returns true at the first element child not flagged false. False elements and non-element
     * children are passed over.
     */
    public boolean hasElementChildren(Object parent) throws WMDocumentException
    {
        Node node = (Node)parent;
        for(Node child = node.getFirstChild() ;
                 child != null ;
             child = node.getNextSiblingOfChild(child) )
        {
            if(child.getNodeType() == Node.ELEMENT_NODE)
            {
                if(child.isFalseNode()) continue;
                    return( true );
            }
        }
        return( false );
    }

    /**
     * Returns true at the first element child that passes the name test and the prefix-type
     * switch, and false otherwise. Each break in the switch moves on to the next child.
     */
    public boolean hasElementChildren(Object parent, int iPrefixType,Name prefixOrUri, int iNameType,Name name)
    throws WMDocumentException
    {
            Node node = (Node)parent;
            for(Node child = node.getFirstChild();
            child != null;
            child = node.getNextSiblingOfChild(child))
            {
                if(child.getNodeType() == Node.ELEMENT_NODE)
                {
                    if(iNameType == 6)
                    {
                        // a false node still matches when its name is given explicitly
                        if(child.isFalseNode() && name != child.getLocalName())
                            continue;
                    }
                    else
                    if(name != child.getLocalName())
                        continue;

                    switch(iPrefixType)
                    {
                        case 0:
                        {
                            Name nUri = child.getNamespaceUri();
                            if(nUri != null && nUri == prefixOrUri)
                            {
                                return( true );
                            }
                            break;
                        }
                        case 1:
                        {
                            return( true );
                        }
                        case 2:
                        {
                            Name nUri = child.getNamespaceUri();
                            if(nUri == null)
                            {
                                return( true );
                            }
                            break;
                        }
                        default:
                        {
                            Name nUri = child.getNamespacePrefix();
                            if(nUri != null && nUri == prefixOrUri)
                            {
                                return( true );
                            }
                            break;
                        }
                    }
                }
           }
           return( false );
    }

    /**
     * Returns true at the first text child; there is no false-node test.
     */
    public boolean hasTextChildren(Object parent) throws WMDocumentException
    {
        Node node = (Node)parent;
        for(Node child = node.getFirstChild() ;
                 child != null ;
                 child = node.getNextSiblingOfChild(child) )
        {
            if(child.getNodeType() == Node.TEXT_NODE)
            {
                return( true );
            }
        }
        return( false );
    }

    /**
     * Computes a region the same way addRegionNode does, through the containing node's document,
     * and reports only whether one exists, discarding the node.
     */
    public boolean containsRegion(
                        Object containingNode,
                        Object startNode,
                        boolean includeStart,
                        Object endNode,
                        boolean includeEnd)
                        throws WMDocumentException
    {
        Document doc = ((Node) containingNode).getDocument();
        Node region = doc.getRegionNode((Node) startNode,includeStart,(Node) endNode,includeEnd);
        return(region != null);
    }

    /**
     * Returns the node's isXML flag negated.
     */
    public boolean isHtml(Object node) throws WMDocumentException
    {
                return( !((Node) node).isXML() );
    }

    /**
     * IDs are looked up in the document of the query's root node; a tree outside a document has
     * none.
     */
    public Node getNodeById(QueryContext cx,String value)
                throws WattEvaluationException, WMDocumentException
    {
        try
        {
            Node root = (Node) cx.getRootReferenceNode().getNode();
            // Climbs parent links to the topmost ancestor, because only that node is tested for
            // being the Document that performs the lookup.
            while (root.getParent() != null)
                root = root.getParent();
            return (root instanceof Document) ? ((Document) root).getNodeById(value) : null;
        }
        catch(IOException ioe)
        {
            // An IOException raised in the try block is rethrown as an evaluation error carrying
            // its toString text.
            throw(new WattEvaluationException(ioe.toString()));
        }
    }
}
