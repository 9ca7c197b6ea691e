package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.lang.xml.token.AttListDecl;
import com.wm.lang.xml.token.ExternalID;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A DTD is a document type definition, parsed and broken into component
 * parts.   The {@link ElementDef} and {@link AttributeDef} classes
 * describe the pieces.
 */
public class DTD
{
    static final String MSG_AMBIGUOUS_ROOT
        = "Cannot uniquely identify the root element";

    static final String MSG_AMBIGUOUS_RETRY
        = "Try loading the DTD from a sample document having a DOCTYPE "
        + "declaration.";

    static final int MAX_ROOT_NAMES_IN_MSG = 4;

    Document doc;
    XmlName rootElementName;
    ExternalID externalID;
    Hashtable elementDefHash;
    List elementDefList;

    /**
     * Creates an empty DTD.
     */
    public DTD( Document doc )
    {
        this.doc = doc;
    }

    /**
     * @return the name of the root element, i.e. the only element
     * definition that does not appear in the content particle of any
     * other element definition.
     */
    public XmlName getRootElementName()
        throws WMDocumentException
    {
        // The name is computed once and cached; later changes to the element definitions do not
        // reset it. An empty DTD makes getElementDefs return null and leaves no root to pick.
        if (rootElementName == null)
        {
            // Walk the element defs, putting each one into a hashtable
            // by name. Then walk again, and remove all
            // elements which occur inside any other element's content
            // particle set. The element which remains is the root element.
            Enumeration elemDefEnum = getElementDefs();
            ElementDef elemDef;
            Hashtable topmostHash = new Hashtable();

            while (elemDefEnum != null && elemDefEnum.hasMoreElements())
            {
                elemDef = (ElementDef) elemDefEnum.nextElement();

                // Each enumerated def heads a chain of defs sharing a local name but differing in
                // prefix, so the chain is walked to put every prefixed variant in the hash.
                while (elemDef != null)
                {
                    // Keys are the string form of the full prefixed name, matching the keys
                    // removeNonRoots removes by.
                    topmostHash.put( elemDef.getName().toString(), elemDef );
                    elemDef = elemDef.next;
                }
            }

            elemDefEnum = getElementDefs();

            while (elemDefEnum != null && elemDefEnum.hasMoreElements())
            {
                elemDef = (ElementDef) elemDefEnum.nextElement();

                // The name is taken from the chain head only, so a prefixed variant later in the
                // chain is compared against the head's name when skipping self-references.
                XmlName elemDefName = elemDef.getName();

                while (elemDef != null)
                {
                    // Only particle content can name children; EMPTY and ANY elements never remove
                    // anything. Calling getContentType also parses any pending contentspec.
                    if (elemDef.getContentType() == ElementDef.CONTENT_PARTICLES)
                        removeNonRoots( elemDefName, elemDef.getContentParticle(), topmostHash );

                    elemDef = elemDef.next;
                }
            }

            // At this point there should only be one element def
            // left in the hash table, the root element. If there
            // are more than one, that is an error. Be nice and
            // report up to four hits.

            elemDefEnum = topmostHash.elements();

            // An empty hash means there is no element definition, or every element is named inside
            // some other element, as in a cycle, so no root can be picked.
            if (topmostHash.size() == 0)
                throw new WMDocumentException(
                    WMDocumentExceptionBundle.class,
                    WMDocumentExceptionBundle.AMBIGUOUS_ROOT_MULTI_CONTAINER,
                    "" );
            else if (topmostHash.size() > 1)
            {
                StringBuffer sb= new StringBuffer();
                boolean delimit= false;
                int i= 0;

                // The post-increment stops after four names. With six candidates the message lists
                // four names followed by ", ...".
                while (elemDefEnum.hasMoreElements() && (i++) < MAX_ROOT_NAMES_IN_MSG)
                {
                    if (delimit)
                        sb.append( ", " );

                    elemDef = (ElementDef) elemDefEnum.nextElement();
                    sb.append( elemDef.getName().toString() );
                    delimit = true;
                }

                if (topmostHash.size() > MAX_ROOT_NAMES_IN_MSG)
                    sb.append( ", ..." );

                throw new WMDocumentException(
                    WMDocumentExceptionBundle.class,
                    WMDocumentExceptionBundle.AMBIGUOUS_ROOT_MULTI_TOP_ELEMENT,
                    "", sb.toString() );
            }

            // Exactly one candidate is left here, so this enumeration always yields an element.
            elemDef = (ElementDef) elemDefEnum.nextElement();
            rootElementName = elemDef.getName();
        }

        return( rootElementName );
    }

    /**
     * @return the system identifier of the document.
     */
    public String getSystemID()
    {
        if (externalID == null)
            return( null );
        else
            return( externalID.systemID );
    }

    /**
     * @return the public identifier of the document.
     */
    public String getPublicID()
    {
        if (externalID == null)
            return( null );
        else
            return( externalID.publicID );
    }

    /**
     * @return the element definition of the given element. The name of the
     * element consists of optional namespace prefix and local name.
     * If there are multiple ElementDefs associated with the same
     * localname, this method will return the first associated with
     * the namespace prefix specified.
     */
    public ElementDef getElementDef(
        Name           nsPrefix,
        Name           localName )
    {
        if (elementDefList == null)
            return( null );

        // The hash holds only the most recently added def per local name; older defs with other
        // prefixes hang off its next chain.
        ElementDef elemDef= (ElementDef) elementDefHash.get( localName );

        while (elemDef != null)
        {
            // Prefixes are compared by reference, which depends on equal prefix names being the
            // same Name instance. A null prefix matches only another null.
            if (elemDef.getNSPrefix() == nsPrefix)
                break;

            elemDef = elemDef.next;
        }

        return( elemDef );
    }

    /**
     * @return an enumeration of <code>ElementDef</code> objects
     * in this document.
     */
    public Enumeration getElementDefs()
    {
        if (elementDefList == null)
            return( null );
        else
            return( new ElementDefEnumeration( elementDefList ) );
    }

    /**
     * @return the number of elements in this document.
     */
    public int getElementDefCount()
    {
        // This counts distinct local names, not defs: two defs with the same local name and
        // different prefixes count as one. Before any def is added the count is zero.
        return( elementDefHash == null ? 0 : elementDefHash.size() );
    }

    /**
     * @return a string that represents this DTD.
     * @param wrapInDOCTYPE true if the output should have the
     *		<code>&lt!DOCTYPE root [&nbsp;</code> prefix
     *		and the <code>&nbsp;]&gt;</code> suffix.
     */
    public String getString( boolean wrapInDOCTYPE )
        throws WMDocumentException
    {
        StringBuffer sb = new StringBuffer();

        append( sb, wrapInDOCTYPE );

        // If there is a document, append a "generic" root node that
        // will let the the DTD be used as a proper XML document.
        if (doc != null)
        {
            Node firstElem= doc.getFirstElement();

            // With no element in the document, only the DTD text is returned, without the generic
            // root.
            if (firstElem != null)
            {
                XmlName name = new XmlName(
                    firstElem.getNamespacePrefix(),
                    firstElem.getLocalName() );

                boolean foundNSDecl= false;
                sb.append( "\n<" );
                sb.append( name.toString() );

                Values nsDecls= doc.getNamespaces();

                if (nsDecls != null)
                {
                    String[] prefixes= nsDecls.getValueKeys();

                    if (prefixes != null)
                    {
                        for (int i= 0; i < prefixes.length; i++)
                        {
                            Name uri= (Name) nsDecls.get( prefixes[ i ] );

                            if (uri != null)
                            {
                                foundNSDecl = true;
                                sb.append( "\n    xmlns:" );
                                sb.append( prefixes[ i ] );
                                sb.append( '=' );
                                sb.append( '"' );
                                sb.append( uri.toString() );
                                sb.append( '"' );
                            }
                        }
                    }
                }

                // When namespace declarations were written, the closing bracket goes on its own
                // line; otherwise an empty element like "<a></a>" is produced.
                if (foundNSDecl)
                    sb.append( ">\n</" );
                else
                    sb.append( "></" );

                sb.append( name.toString() );
                sb.append( '>' );
            }
        }

        return( sb.toString() );
    }

    /**
     * Appends a string that represents this DTD into the supplied
     * <code>StringBuffer</code>.
     *
     * @param sb		the target string buffer
     * @param wrapInDOCTYPE	true if the output should have the
     *		<code>&lt!DOCTYPE root [&nbsp;</code> prefix
     *		and the <code>&nbsp;]&gt;</code> suffix.
     */
    public void append( StringBuffer sb, boolean wrapInDOCTYPE )
        throws WMDocumentException
    {
        if (wrapInDOCTYPE)
        {
            sb.append( "<?xml version=\"1.0\"?>" );
            sb.append( '\n' );
            sb.append( '\n' );
            sb.append( "<!DOCTYPE " );
            // Throws if the root element cannot be uniquely determined, so wrapping needs an
            // unambiguous root.
            sb.append( getRootElementName() );
        }

        if (wrapInDOCTYPE)
        {
            // A DTD without definitions becomes "<!DOCTYPE root>" with no internal subset, so no
            // closing "]>" is added below.
            if (elementDefList == null)
                sb.append( ">\n" );
            else
                sb.append( " [\n" );
        }

        Enumeration elementDefs = getElementDefs();

        if (elementDefs != null)
        {
            while (elementDefs.hasMoreElements())
            {
                ElementDef elemDef = (ElementDef) elementDefs.nextElement();
                elemDef.append( sb );
            }
        }

        if ((elementDefList != null) && wrapInDOCTYPE)
            sb.append( "]>\n" );
    }

    /**
     * Adds an <code>ElementDef</code> to the list of known element
     * definitions.
     * @param elemDef the elem def
     */
    void addElement( ElementDef elemDef )
    {
        // The list and hash are created lazily, so getElementDef's null-list check protects the
        // hash lookup.
        if (elementDefList == null)
            initElementDefList();

        Name localName = elemDef.getLocalName();

        ElementDef existingElemDef= getElementDef( elemDef.getNSPrefix(),
                                                   localName );

        if (existingElemDef != null)
        {
            // An existing def that was only created by an ATTLIST takes this declaration's
            // contentspec. A second ELEMENT declaration for an already declared name is ignored.
            if (!existingElemDef.isDeclared)
            {
                existingElemDef.setContentspec( elemDef.contentspec );
                existingElemDef.isDeclared = true;
            }
        }
        else
        {
            elementDefList.addElement( elemDef );
            // The new def goes in front of any same-local-name defs with other prefixes, keeping
            // the chain reachable from the hash.
            elemDef.next = (ElementDef) elementDefHash.get( localName );
            elementDefHash.put( localName, elemDef );
            elemDef.isDeclared = true;
        }
    }

    /**
     * Adds attributes to the list of known element
     * definitions. Oddly enough, at the point of an ATTLIST
     * declaration, there may not be a preceding ELEMENT declaration.
     * You must handle that case. 
     * 
     * @param attListDecl the AttlistDecl containing new attributes.
     */
    void addAttributes( AttListDecl attListDecl )
    {
        if (elementDefList == null)
            initElementDefList();

        Name localName = attListDecl.elementLocalName;

        ElementDef elemDef= getElementDef( attListDecl.elementNSPrefix, localName );

        if (elemDef != null)
        {
            // Add the ATTLIST to an existing ElementDef.
            elemDef.addAttributes( attListDecl.firstAttributeDef );
        }
        else
        {
            // Create a kinda phony ElementDef for the attributes.
            // It should be replaced with the real one later if
            // there is an ELEMENT declaration.
            elemDef = new ElementDef( attListDecl.elementNSPrefix, localName );
            elemDef.addAttributes( attListDecl.firstAttributeDef );
            elemDef.next = (ElementDef) elementDefHash.get( localName );
            elementDefList.addElement( elemDef );
            elementDefHash.put( localName, elemDef );
        }
    }

    /**
     * Sets up the necessary variables for managing a list of element
     * definitions.
     */
    void initElementDefList()
    {
        elementDefList = new List();
        elementDefHash = new Hashtable();
    }

    /**
     * Determines if an elementdef is the root element of the DTD.
     * (I.e., it does not appear in the content particle of any
     * other element def.) Such elements are removed from the
     * hashtable, so at the end of the day only the root element
     * will remain in the hashtable.
     *
     * @param elemDefName the name of the potential root element
     * @param cp		the content particle to check
     * @param topmostHash	a hashtable which contains all possible
     *				root elements; potential root elements
     *				which appear in a particle are removed
     *				from the hash.
     */
    void removeNonRoots( XmlName elemDefName,
                         ContentParticle cp,
                         Hashtable topmostHash )
    {
        // Type 0 is a single name; anything else is a set of children.
        if (cp.getType() != 0)
        {
            List children= cp.getChildren();

            for (int i= 0; i < children.size(); i++)
                removeNonRoots( elemDefName,
                                (ContentParticle) children.elementAt( i ),
                                topmostHash );
        }
        else if (!cp.getName().equals( elemDefName ))
            topmostHash.remove( cp.getName().toString() );
    }
}
