package com.wm.lang.xml.token;

import com.wm.util.Name;

/**
 * A single token in an XML document, with its type, offsets, name and attributes.
 */
public final class Token
{
    // Token TYPES
    public static final int STARTELEMENT  = 0;
    public static final int TEXT          = 1;
    public static final int CDATA         = 2;
    public static final int ENTITYREF     = 3;
    public static final int ENDELEMENT    = 4;
    public static final int EMPTYELEMENT  = 5;

    /**
     * Types from 100 up to FIRST_IGNORED describe DTD metadata rather than content.
     */
    public static final int FIRST_METADATA  = 100;
    public static final int DOCTYPEDECL     = 101;
    public static final int ATTLISTDECL     = 102;
    public static final int DOCTYPESTART    = 103;
    public static final int DOCTYPEEND      = 104;

    // all token types greater 200 are to be ignored (comments, etc)
    public static final int FIRST_IGNORED       = 200;
    public static final int COMMENT             = 200;
    public static final int ELEMENTDECL         = 201;
    public static final int NOTATIONDECL        = 202;
    public static final int PE                  = 203;
    public static final int PI                  = 204;
    public static final int ENTITYDECL          = 205;
    public static final int START_INCLUDE_SECTION = 206;
    public static final int START_IGNORE_SECTION  = 207;
    public static final int END_SECTION           = 208;

    public static final int UNKNOWN        = 999;

    // map of type enums to names - only required for debugging
    public static final TypeNameMapEntry typeNameMap[] =
    {
        new TypeNameMapEntry(TEXT, "TEXT"),
        new TypeNameMapEntry(STARTELEMENT, "STARTELEMENT"),
        new TypeNameMapEntry(ENDELEMENT, "ENDELEMENT"),
        new TypeNameMapEntry(EMPTYELEMENT, "EMPTYELEMENT"),
        new TypeNameMapEntry(COMMENT, "COMMENT"),
        new TypeNameMapEntry(ENTITYDECL, "ENTITYDECL"),
        new TypeNameMapEntry(CDATA, "CDATA"),
        new TypeNameMapEntry(PI, "PI"),
        new TypeNameMapEntry(ENTITYREF, "ENTITYREF"),
        new TypeNameMapEntry(DOCTYPEDECL, "DOCTYPEDECL"),
        new TypeNameMapEntry(ELEMENTDECL, "ELEMENTDECL"),
        new TypeNameMapEntry(ATTLISTDECL, "ATTLISTDECL"),
        new TypeNameMapEntry(NOTATIONDECL, "NOTATIONDECL"),
        new TypeNameMapEntry(PE, "PE"),
        new TypeNameMapEntry(UNKNOWN, "**UNKNOWN**")
    };

    /**
     * A fresh Token is a start element until its type is set.
     */
    public int type = STARTELEMENT;

    /**
     * -1 means no position has been recorded.
     */
    public int startSourceOffset = -1;
    public int endSourceOffset   = -1;

    public Name localName;

    public Name nsPrefix;

    // store any additional attributes associated with this token
    public TokenAttribute firstAssignedAttribute;

    public TokenAttribute lastAssignedAttribute;

    /**
     * When non-null, addAttribute takes nodes from this list instead of allocating new ones.
     */
    TokenAttribute firstFreeAttribute;

    // character data associated with a token - DOCTYPEDECL, COMMENT, CDATA, Entity, etc
    public int startTextOffset;
    public int endTextOffset;

    public String text;

    // this token is part 'IGNORE' section
    public boolean ignore;
    public AttListDecl attListDecl;

    public Name idAttributeNSPrefix;
    public Name idAttributeLocalName;

    static final int maxEndSize = 10;

    public Token()
    {
    }

    
    /**
     * Names and text are shared, but the attribute chain is rebuilt node by node, so relinking the
     * clone's list leaves this one untouched. ignore, attListDecl and the free list are not
     * copied.
     */
    public Token getClone() 
    {
        TokenAttribute firstAttrCp, otherAttrCp, attrCp;
        Token tokenCp = new Token();

        tokenCp.type            = type;
        tokenCp.startSourceOffset  = startSourceOffset;
        tokenCp.endSourceOffset    = endSourceOffset;
        tokenCp.localName       = this.localName;
        tokenCp.nsPrefix        = this.nsPrefix;
        tokenCp.startTextOffset = startTextOffset;
        tokenCp.endTextOffset   = endTextOffset;
        
        tokenCp.text            = this.text;
        
        tokenCp.idAttributeNSPrefix    = idAttributeNSPrefix;
        tokenCp.idAttributeLocalName   = idAttributeLocalName;

        if (firstAssignedAttribute != null ) {
            firstAttrCp = otherAttrCp = firstAssignedAttribute.getClone();
            tokenCp.firstAssignedAttribute = firstAttrCp;
            attrCp = firstAssignedAttribute.next;
            while ( attrCp != null ) {
                otherAttrCp.next = attrCp.getClone();
                otherAttrCp = otherAttrCp.next;
                attrCp = attrCp.next;
            }
            tokenCp.lastAssignedAttribute = otherAttrCp;
        }
    
        return tokenCp;
    }
    
    /**
     * A reused node has its names, value and actual overwritten and is unlinked before it is
     * added.
     */
    public void addAttribute(Name nsPrefix, Name localName, String value)
    {
        TokenAttribute attr;

        if ( firstFreeAttribute == null )
            attr = new TokenAttribute(nsPrefix, localName, value);
        else
        {
            // reuse a Token Attribute object from the stack
            attr = firstFreeAttribute;
            attr.nsPrefix        = nsPrefix;
            attr.localName       = localName;
            attr.value           = value;
            attr.actual          = null;

            firstFreeAttribute = attr.next;
            attr.next          = null;
        }

        addAttribute(attr);
    }


    /**
     * Get the type of this token.
     *
     * @return   The type value.
     */
    public int getType()
    {
        return type;
    }


    /**
     * Set the type of this token.
     *
     * @param  intype  The new type value
     */
    public void setType(int intype)
    {
        type = intype;
    }


    /**
     * Get the text associated with this token (if that is relevant).
     *
     * @return   The text value of this token
     */
    public String getText()
    {
        return text;
    }


    /**
     * Set the text associated with this token (if that is relevant).
     *
     * @param  intext  The new text value of this token
     */
    public void setText(String intext)
    {
        text = intext;
    }
    
    /**
     * Get the index within the parse buffer where this token's text begins.
     *
     * @return   The start index value of this token's text in the source.
     */
    public int getStartTextIndex() {
        return startTextOffset;
    }
    
    /**
     * Get the index within the parse buffer where this token's text ends.
     *
     * @return   The end index value of this token's text in the source.
     */
    public int getEndTextIndex() {
        return endTextOffset;
    }

    /**
     * Get the index within the parse buffer where this token begins.
     *
     * @return   The start index value of this token in the source.
     */
    public int getStartSourceIndex()
    {
        return startSourceOffset;
    }


    /**
     * Get the index within the parse buffer where this token ends.
     *
     * @return   The end index value of this token in the source.
     */
    public int getEndSourceIndex()
    {
        return endSourceOffset;
    }


    /**
     * Add the specified attribute to the token.
     *
     * @param  attr The attribute to add
     */
    void addAttribute(TokenAttribute attr)
    {
        // Prepends, so attributes end up in reverse order of addition. lastAssignedAttribute is
        // not updated here.
        if ( firstAssignedAttribute == null )
            firstAssignedAttribute = attr;
        else
        {
            attr.next              = firstAssignedAttribute;
            firstAssignedAttribute = attr;
        }
    }


    /**
     * Method to clear all the token attributes
     *
     */
    void clear()
    {
        // Clears actual on every attribute, then drops the list and resets names, text,
        // idAttributeLocalName and both start offsets. type, ignore, the end offsets and
        // idAttributeNSPrefix keep their values.
        TokenAttribute attr, temp;

        if ( firstAssignedAttribute != null )
        {
            attr = firstAssignedAttribute;

            do
            {
                temp  = attr.next;

                attr.next              = firstAssignedAttribute;
                attr.actual            = null;
                firstAssignedAttribute = attr;
                attr                   = temp;
            } while ( attr != null );
        }

        nsPrefix               = null;
        localName              = null;
        firstAssignedAttribute = null;
        lastAssignedAttribute  = null;
        text                   = null;
        idAttributeLocalName   = null;

        // Chained assignment: both start offsets become -1.
        startSourceOffset      = 
        startTextOffset        = -1;
    }

    static final String emptyRegionStr     = new String("");

    /**
     * Returns the name of the given token type, or null if it is not mapped.
     *
     */
    String getTypeName(int typeID)
    {
        // The scan stops at the UNKNOWN entry, so that entry must stay last. Types not listed,
        // such as DOCTYPESTART, return null.
        for (int i=0; typeNameMap[i].id != UNKNOWN; i++)
            if ( typeNameMap[i].id == typeID )
                return typeNameMap[i].name;

        return null;
    }

}
