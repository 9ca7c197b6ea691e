/*
 * Represents one token attribute as a linked-list node holding prefix, local name and value, plus
 * an optional notation value and a resolved Attribute. normalize rewrites value in place: it first
 * expands references through an EntityTable, then normalizes whitespace according to whether the
 * declared type is CDATA.
 */
package com.wm.lang.xml.token;

import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.AttributeDef;
import com.wm.util.Name;

import java.io.IOException;

public final class TokenAttribute
{
    public Name      localName;
    public Name      nsPrefix;

    public String    value;
    public String    notationValue;
    public Attribute actual;

    // next attribute in the list
    public TokenAttribute next;

    TokenAttribute()
    {
    }

    public TokenAttribute(Name nsPrefix, Name localName, String value)
    {
        this.nsPrefix   = nsPrefix;
        this.localName  = localName;
        this.value      = value;
    }

    public TokenAttribute(Name nsPrefix, Name localName, String value, String notationValue)
    {
        this.nsPrefix      = nsPrefix;
        this.localName     = localName;
        this.value         = value;
        this.notationValue = notationValue;
    }

    /**
     * Copies only the names and the value; notationValue, actual and next stay null.
     */
    public TokenAttribute(TokenAttribute attr) 
    {
        this.localName = attr.localName;
        this.nsPrefix  = attr.nsPrefix;
        this.value     = attr.value;
    }
    
    /**
     * Also copies actual but not notationValue, and detaches next so the clone is not linked into
     * the source list.
     */
    public TokenAttribute getClone() 
    {
        TokenAttribute attr = new TokenAttribute();
        attr.localName      = this.localName;
        attr.nsPrefix       = this.nsPrefix;
        attr.value          = this.value;
        attr.actual         = this.actual;
        attr.next           = null;
        return attr;
    }
    
    public void normalize(Name attrType, EntityTable entTable) throws IOException, TokenException
    {
        int                 length;
        char                ch, prevCh;
        boolean             prevWasSpace;
        boolean             valueChanged;

        if ( value != null )
        {
            // The type is compared by reference; any other type object, including null, gets the
            // non-CDATA rules.
            boolean attrIsCDATA = (attrType == AttributeDef.TYPE_CDATA);
            // References are expanded before any whitespace handling; the last argument is true
            // only when a table is given.
            String  valueAsStr  = EntityTable.expandString(value, entTable, (entTable != null));

            //remove leading and trailing white spaces if not CDATA
            if (!attrIsCDATA)
                valueAsStr = valueAsStr.trim();

            // throw out any double spaces (like removing double quotes),
            // and also change space, line feed & tabs to a single space
            length        = valueAsStr.length();
            StringBuffer temp       = new StringBuffer(length);
            // ch and prevCh track the previous character so that a line feed right after a
            // carriage return is dropped, counting the pair as one break.
            ch            = 0;
            prevCh        = 0;
            prevWasSpace  = false;
            valueChanged  = false;

            for (int i=0; i<length; i++)
            {
                prevCh = ch;
                ch     = valueAsStr.charAt(i);

                switch ( ch )
                {
                    case ' ':
                        // CDATA keeps every space; other types keep only the first space of a run.
                        if ( attrIsCDATA || !prevWasSpace )
                        {
                            prevWasSpace = true;
                            temp.append(' ');
                        }
                        else
                            valueChanged = true;

                        break;

                    case '\r':
                    case '\n':
                        //Fall through
                    case '\t':
                        // A tab, a carriage return or a lone line feed becomes a space. For
                        // example, CDATA "a\r\nb" gives "a b", and a non-CDATA "a \t b" also gives
                        // "a b".
                        if ( ch != '\n' || prevCh != '\r' )
                        {
                            if ( attrIsCDATA || !prevWasSpace )
                            {
                                prevWasSpace = true;
                                temp.append(' ');
                            }
                        }

                        // Set even when the character is dropped, since the output then differs
                        // from the input.
                        valueChanged = true;

                        break;

                    default:
                        prevWasSpace = false;
                        temp.append(ch);
                }
            }

            // When nothing changed, temp equals valueAsStr, so that string is kept; it may still
            // differ from the original value because of expansion and trimming.
            if ( valueChanged )
                value = temp.toString();
            else
                value = valueAsStr;
        }
    }
}
