package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.lang.xml.token.WMTokenSource;
import com.wm.util.Name;

import java.util.Enumeration;

/**
 * The ElementDef class represents an element in XML DTD or schema.
 */

public class ElementDef
{
    /** Indicates that this element must be EMPTY. */
    public static final int CONTENT_EMPTY = 0;

    /** Indicates that this element must be ANY. */
    public static final int CONTENT_ANY = 1;

    /** Indicates that this element has sub elements or is mixed content. */
    public static final int CONTENT_PARTICLES = 2;

    // Reserved terms
    static final String TERM_ANY = "ANY";
    static final String TERM_EMPTY = "EMPTY";
    static final String TERM_PCDATA = "PCDATA";

    // Parsing states
    static final int GOT_NOTHING = 0;
    static final int GOT_NAME = 1;
    static final int GOT_MULTIPLIER = 2;
    static final int GOT_DELIMITER = 3;
    static final int GOT_GROUP = 4;

    /**
     * Set by DTD.addElement; stays false for placeholders created from an ATTLIST before any
     * ELEMENT declaration.
     */
    boolean isDeclared; // True if ELEMENT decl read. False if only ATTLIST read.
    boolean dupsRemoved;
    XmlName name;
    AttributeDef firstAttributeDef;
    AttributeDef lastAttributeDef;
    int contentType;
    ContentParticle cp;
    ElementDef next;

    // Used when parsing the content particle
    String contentspec;
    int charIndex;
    /**
     * These cursor and flag fields hold state for a single parse and are never reset, so the
     * contentspec can be parsed only once.
     */
    int nameCount = 0;			// number of names or #PCDATA in contentspec
    boolean pcdataDisallowed = false; 	// signals ',' or multiple content particles
    boolean pcdataFound = false;

    ElementDef( Name nsPrefix, Name localName )
    {
        name = new XmlName( nsPrefix, localName );
    }

    ElementDef( Name nsPrefix, Name localName, String contentspec )
    {
        name = new XmlName( nsPrefix, localName );

        setContentspec( contentspec );
    }

    /**
     * @return the name of the element.
     */
    public XmlName getName()
    {
        return( name );
    }

    /**
     * @return the namespace prefix of the element.
     */
    public Name getNSPrefix()
    {
        return( name.nsPrefix );
    }

    /**
     * @return the local name of the element.
     */
    public Name getLocalName()
    {
        return( name.localName );
    }

    /**
     * @return the first attribute definition associated with this
     * element, after duplicate definitions have been removed.
     */
    public AttributeDef getFirstAttributeDef()
    {
        // Duplicates are unlinked in place once, keeping the first definition of each name.
        // Attribute chains added later by addAttributes are not rescanned.
        if (!dupsRemoved)
        {
            // Check for any attributes which have the same namespace
            // prefix and local name.
            for (AttributeDef lookingFor = firstAttributeDef; lookingFor != null; lookingFor = lookingFor.getNext())
            {
                AttributeDef lookingAt = lookingFor.next;
                AttributeDef previous = lookingFor;

                while (lookingAt != null)
                {
                    // Names and prefixes are compared by reference, relying on equal names being
                    // the same Name instance.
                    if (lookingAt.getLocalName() == lookingFor.getLocalName()
                        && lookingAt.getNSPrefix() == lookingFor.getNSPrefix())
                        previous.setNext( lookingAt.getNext() );
                    else
                        previous = lookingAt;

                    lookingAt = lookingAt.getNext();
                }
            }

            dupsRemoved = true;
        }

        return( firstAttributeDef );
    }

    /**
     * @return the type of content model for the element, either empty,
     * particle-based or any.
     */
    public int getContentType()
        throws WMDocumentException
    {
        // Parsing is lazy and happens once: parseContentspec sets contentspec to null, so later
        // calls reuse the parsed result.
        if (contentspec != null)
            parseContentspec();

        return( contentType );
    }

    /**
     * @return the content particle which represents the content model
     * of the element.
     */
    public ContentParticle getContentParticle()
        throws WMDocumentException
    {
        if (contentspec != null)
            parseContentspec();

        return( cp );
    }

    /**
     * Flattens out the content particle model, meaning that the model
     * structure is guaranteed to one parent node with all possible
     * child elements beneath it, including PCDATA in the case of mixed
     * content.
     *
     * @return the flattened content particle
     */
    public ContentParticle getFlattenedModel()
        throws WMDocumentException
    {
        if (contentspec != null)
            parseContentspec();

        // For EMPTY or ANY content cp stays null, so the model is null, as from getContentParticle.
        return( cp == null ? null : cp.getFlattenedModel() );
    }

    /**
     * @return an enumeration of the <code>AttributeDef</code>s
     * associated with this element.
     */
    public Enumeration getAttributeDefs()
    {
        AttributeDef first = getFirstAttributeDef();

        if (first != null)
            return( new AttributeDefEnumeration( first ) );
        else
            return( null );
    }

    /**
     * Appends a string representation of this element to the supplied
     * StringBuffer.
     *
     * @param sb the string buffer
     */
    public void append( StringBuffer sb )
        throws WMDocumentException
    {
        sb.append( "<!ELEMENT " );
        sb.append( name );
        sb.append( ' ' );

        int type = getContentType();

        switch (type)
        {
            case CONTENT_EMPTY:
                sb.append( TERM_EMPTY );
                break;

            case CONTENT_ANY:
                sb.append( TERM_ANY );
                break;

            case CONTENT_PARTICLES:
                cp.appendString( sb );
                break;
        }

        sb.append( " >\n" );

        if (firstAttributeDef != null)
        {
            sb.append( "<!ATTLIST " );
            sb.append( name );

            for (AttributeDef attDef = firstAttributeDef; attDef != null; attDef = attDef.getNext())
            {
                sb.append( "\n    " );
                attDef.append( sb );
            }

            sb.append( " >\n" );
        }
    }

    /**
     * Creates a new ELEMENT declaration with the content model
     * flattened. See the <code>getFlattenedModel()</code>
     * method of <code>ContentParticle</code> for more information.
     * This method does not append any attributes to the string.
     *
     * @param sb the string buffer
     */
    void appendFlattened( StringBuffer sb )
        throws WMDocumentException
    {
        sb.append( "<!ELEMENT " );
        sb.append( name );
        sb.append( ' ' );

        int type = getContentType();

        switch (type)
        {
            case CONTENT_EMPTY:
                sb.append( TERM_EMPTY );
                break;

            case CONTENT_ANY:
                sb.append( TERM_ANY );
                break;

            case CONTENT_PARTICLES:
                ContentParticle flat = getFlattenedModel();
                flat.appendString( sb );
                break;
        }

        sb.append( " >\n" );
    }

    /**
     * Adds a chain of AttributeDef objects to the list of AttributeDefs
     * associated with this ElementDef.
     * @param firstNewAttDef the first attribute in the chain
     */
    void addAttributes( AttributeDef firstNewAttDef )
    {
        if (firstNewAttDef != null)
        {
            if (firstAttributeDef == null)
                firstAttributeDef = firstNewAttDef;
            else
                lastAttributeDef.next = firstNewAttDef;

            // The tail of the new chain is found so that a later call can append after it without
            // walking the whole list.
            while (firstNewAttDef.next != null)
                firstNewAttDef = firstNewAttDef.next;

            lastAttributeDef = firstNewAttDef;
        }
    }

    /**
     * Sets the "contentspec" variable with a not yet parsed
     * content specification string.
     */
    void setContentspec( String contentspec )
    {
        this.contentspec = contentspec;
    }

    /**
     * Parses the "contentspec" variable and sets the cp (content particle)
     * and contentType class members using it. Once this method is
     * called, the contentspec string set at construction time is no
     * longer required. So it is set to null.
     *
     * All of the data we want is from elements between '(' something ')',
     * Nested structures are also between '(' and ')'. So we treat new
     * ContentParticleSets sort of like recursive calls here. The
     * multiplier characters can be applied to either a ContentParticleSet
     * or a ContentParticleName.
     */
    void parseContentspec()
        throws WMDocumentException
    {
        skipSpaces();

        // An empty or all-space contentspec makes charAt throw StringIndexOutOfBoundsException
        // rather than report a contentspec error.
        int next = contentspec.charAt( charIndex );

        // '(' starts a content particle; otherwise the contentspec
        // must be EMPTY or ANY.
        if (next == '(')
        {
            cp = parseContentParticle();

            if (pcdataFound && pcdataDisallowed)
                contentspecError( "contentspec does not conform to mixed content grammar" );

            if (nameCount == 0)
                contentspecError( "contentspec must contain at least one name or #PCDATA" );

            // Increment the parse cursor past the final ')'
            if (++charIndex < contentspec.length())
            {
                next = contentspec.charAt( charIndex );

                // Mixed content with multiple names must end with '*'
                if (pcdataFound && nameCount > 1)
                    if (next != '*')
                        contentspecError( "contentspec for mixed content must end with '*'" );

                assignMultiplicity( cp, next );
            }

            contentType = CONTENT_PARTICLES;
        }
        else
        {
            String typeStr = getNameToken();

            if (typeStr == null)
                contentspecError( "no contentspec supplied" );
            else if (typeStr.equals( TERM_EMPTY ))
                contentType = CONTENT_EMPTY;
            else if (typeStr.equals( TERM_ANY ))
                contentType = CONTENT_ANY;
            else
                contentspecError( "contentspec must begin with EMPTY, ANY, or '('" );

            skipSpaces();

            if (charIndex < contentspec.length())
                contentspecError( "nothing may follow EMPTY or ANY in contentspec" );
        }

        // No longer needed.
        contentspec = null;
    }

    /**
     * Recursive method which parses the stringified content particle.
     */
    ContentParticle parseContentParticle()
        throws WMDocumentException
    {
        int delimiter = 0;
        int justRead = GOT_NOTHING;
        String nameStr = null;

        charIndex++; // move past the '(' which is already sniffed out
        skipSpaces();

        int next = contentspec.charAt( charIndex );
        ContentParticleSet currentCP = new ContentParticleSet();
        ContentParticle nestedCP = null;

        // The -1 sentinel marks the end of the string, because charAt never returns it.
        while (next != ')' && next != -1)
        {
            switch (next)
            {
                case '#':
                    charIndex++;
                    nameStr = getNameToken();

                    // First and only token; the ONLY one for PCDATA
                    // so we can just make sure the guy has PCDATA
                    // after pound here and that's it.
                    if (justRead != GOT_NOTHING || nameStr == null || !nameStr.equals( TERM_PCDATA ))
                        contentspecError( "# is not allowed except in term #PCDATA" );

                    pcdataFound = true;
                    nameCount++; // #PCDATA counts as a name
                    justRead = GOT_NAME;
                    break;

                case '(':
                    if (justRead != GOT_NOTHING && justRead != GOT_DELIMITER)
                        contentspecError( "'(' is not valid here" );

                    nestedCP = parseContentParticle();

                    // The nested call returns with charIndex on its ')', or throws "incomplete
                    // contentspec" if the string ends first.
                    if (contentspec.charAt( charIndex ) == ')')
                        currentCP.addChild( nestedCP );
                    else
                        contentspecError( "'(' has no matching ')'" );

                    charIndex++;    // current position on ')' but caller expects it to be
                    // on next char, so increment once.
                    pcdataDisallowed = true;
                    justRead = GOT_GROUP;
                    break;

                case '|':
                case ',':
                    charIndex++;

                    // Make sure this is the only delimiter we've gotten thus far,
                    // and make sure it doesn't immediately follow another delimiter.
                    if ((delimiter != 0 && next != delimiter) || justRead == GOT_DELIMITER)
                        contentspecError( "cannot mix '|' and ',' in same content particle" );

                    delimiter = next;

                    if (next == ',')
                        pcdataDisallowed = true;

                    justRead = GOT_DELIMITER;
                    break;

                case '?':
                case '*':
                case '+':
                    charIndex++;

                    // Multiplier must come immediately after name or
                    // a group.
                    if ((justRead != GOT_NAME && justRead != GOT_GROUP) || nestedCP == null)
                        contentspecError( "'" + (char) next + "' is not valid here" );

                    // The multiplier applies to the last name or group read, which nestedCP holds.
                    assignMultiplicity( nestedCP, next );
                    pcdataDisallowed = true;
                    justRead = GOT_MULTIPLIER;
                    break;

                default:
                    if (justRead != GOT_NOTHING && justRead != GOT_DELIMITER)
                        contentspecError( "'|' or ',' is required here" );

                    if (!WMTokenSource.isNameStartChar( next ) || (nameStr = getNameToken()) == null)
                        contentspecError( "not a valid element type name" );

                    nestedCP = new ContentParticleName( new XmlName( nameStr ));
                    currentCP.addChild( nestedCP );
                    nameCount++;
                    justRead = GOT_NAME;
                    break;
            }

            // Go around again if there are characters left in the contentspec
            skipSpaces();

            if (charIndex < contentspec.length())
                next = contentspec.charAt( charIndex );
            else
                next = -1;
        }

        // Can't get out of that while loop unless we're at the end,
        // and the close of a group cannot immediate follow a
        // delimiter. And can't be unconsumed from last iteration.
        if (justRead == GOT_DELIMITER || justRead == GOT_NOTHING || next == -1)
            contentspecError( "incomplete contentspec" );

        // Mixed content can't have "," delimiters
        if (pcdataFound && delimiter == ',')
            contentspecError( "',' is not allowed in mixed content" );

        // Set the type of the new rascal: 3 mixed, 1 choice, 2 sequence.
        if (pcdataFound)
            currentCP.setType( 3 );
        else if (delimiter == '|')
            currentCP.setType( 1 );
        else
            currentCP.setType( 2 );

        return( currentCP );
    }

    /**
     * Moves the parsing cursor to the next non-space character in the
     * contentspec string;
     */
    void skipSpaces()
    {
        while (charIndex < contentspec.length())
            if (WMTokenSource.isXMLSpace( contentspec.charAt( charIndex ) ))
                charIndex++;
            else
                break;
    }

    /**
     * Gets an element name and returns it as a string.
     * @return  the element name as a string
     */
    String getNameToken()
    {
        int start = charIndex;

        while (charIndex < contentspec.length())
            if (WMTokenSource.isNameChar( contentspec.charAt( charIndex ) )
                || contentspec.charAt( charIndex ) == ':' )
                charIndex++;
            else
                break;

        if (start == charIndex)
            return( null );
        else
            return( contentspec.substring( start, charIndex ) );
    }

    /**
     * Assigns <code>isOptional</code> and <code>isRepeatable</code> to
     * the supplied <code>ContentParticle</code> based on the multiplier
     * character found in the contentspec. One of <code>?</code>,
     * <code>+</code>, or <code>*</code>.
     *
     * @param cp	the <code>ContentParticle</code> object to adjust
     * @param next	the multiplier character
     */
    void assignMultiplicity( ContentParticle cp, int next )
    {
        if (next == '?')
            cp.isOptional( true );
        else if (next == '*')
        {
            cp.isOptional( true );
            cp.isRepeatable( true );
        }
        else if (next == '+')
            cp.isRepeatable( true );

    }

    /**
     * Create an error message templated with the element name
     * and the bad contentspec.
     * @param msg		exception message
     * @exception WMDocumentException
     */
    void contentspecError( String msg )
        throws WMDocumentException
    {
        // The message carries the element name, the unparsed contentspec, the cursor offset and
        // the text.
        String[] sArray = { name.toString(), contentspec, String.valueOf( charIndex ), msg };

        throw new WMDocumentException(
            WMDocumentExceptionBundle.class,
            WMDocumentExceptionBundle.ELEMENT_DEF_ERROR,
            "", sArray );
    }

    /**
     * Indicates that this element can have character data in its content.
     * @return true if this element contains PCDATA or if it is of mixed
     * content (not the same thing, and "contains PCDATA" means "is of mixed
     * content" in this code).
     */
    public boolean containsPCDATA()
        throws WMDocumentException
    {
        // Parse any pending contentspec so that pcdataFound is set.
        getContentType();

        return( pcdataFound );
    }
}
