/*
 * Implements the element step of a query, which selects the element children of each context node
 * whose prefix and local name match a pattern. The pattern comes either from the token stream or
 * from a single quoted argument. Both constructors split it into a prefix and a local name and
 * pass them to init. init encodes each part as a type code plus Name values and resolves a bound
 * prefix to its namespace URI. addToResults and getBoolean pass those codes to the document model,
 * and toXmlString and toXqlString turn them back into text.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.HtmlType;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

class ParsedFunction_element extends ParsedFunction
{
    /**
     * Prefix as written; stays null when there is no prefix or the prefix is a wildcard.
     */
    Name  	        xmlPrefixName;
    /**
     * For a real prefix, the namespace URI bound to it in the namespace table, or the prefix name
     * itself when it is unbound; this is what the model matches against.
     */
    Name  			xmlPrefixUri;
    Name			xmlName;
    /**
     * Upper-cased name mapped through HtmlType, used instead of xmlName when the query runs
     * against HTML.
     */
    Name			htmlName;

    /**
     * Prefix match code set by init: 2 no prefix, 1 wildcard prefix, 0 prefix resolved to a URI, 4
     * unbound prefix whose own name is passed as the URI.
     */
    int             iPrefixType;
    /**
     * Name match code set by init: 6 any name, 0 exact local name held in xmlName.
     */
    int             iNameType;
    /**
     * True when neither prefix nor name narrows the match, so every element child qualifies.
     */
    boolean         bBothWildCards;

    /**
     * Reads either a name, or a prefix, colon and name, from the token stream, each part a name or
     * a wildcard token, and leaves the buffer just past the last part it used.
     */
    ParsedFunction_element(TokenBuffer tokens, int prevDotType, Values namespaceHash)
    	throws WattExpressionException
    {
     	String      sPrefix = null, sName = null;
        ExpressionToken	token;

        token = tokens.getCurrent();
        if (token == null ||
            ((token.getType() != XqlTokenBuffer.TOKEN_WILDCARD)
             && (token.getType() != XqlTokenBuffer.TOKEN_NAME))) {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INVALID_OR_MISSING_NAME, "");
        }

        if (token.getType() == XqlTokenBuffer.TOKEN_WILDCARD)
            sName = XqlTokenBuffer.toString(token);
        else
            sName = token.getString();
        // Look one token ahead to see whether the first name was really a prefix.
        tokens.advance();
        
        token = tokens.getCurrent();
        // a prefix separator means the first name was the prefix
        if ((token != null) && (token.getType() == XqlTokenBuffer.TOKEN_COLON)) {
	    	tokens.advance();
	        token = tokens.getCurrent();
	        
	        if (token == null) {
	            // Input that ends right after the colon, as in "ns:", is an error that names the
	            // prefix.
	            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INVALID_NAME, "", sName);
	        }
	        
	        sPrefix = sName;
	            	        
	        if (token.getType() == XqlTokenBuffer.TOKEN_WILDCARD) {
	            sName = XqlTokenBuffer.toString(token);
	            iPrefixType = 1;
	        } else if (token.getType() == XqlTokenBuffer.TOKEN_NAME)  {
	            sName = token.getString();
	            iPrefixType = 0;
	        } else { 
	            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INVALID_NAME, "", sPrefix);
	        }
        } else {
            sPrefix = null;
            iPrefixType = 2;
            // Step back onto the single name so that the advance after init consumes it, the same
            // as in the prefixed case, where the local name is already current.
            tokens.retreat();
        }

        init(sPrefix, sName, prevDotType, namespaceHash);
        
        // Both branches leave the last name token current; this moves past it.
        tokens.advance();
        return;
    }

    /**
     * Builds the step from an argument list: no list means any element, otherwise the first
     * argument must be a quoted string such as "ns:item" or "*".
     */
    ParsedFunction_element(List params, int prevDotType, Values namespaceHash)
    	throws WattExpressionException
    {
        ParsedExpression    prm;
        String              sPrefix = null, sName= null;
        int                 iColon;

        if (params == null) {
            // leave both parameters null
        } else {
            if (params.size() > 1) {
                ParsedInvocation.reportInvalidParamCount("element");
            }

            // there should be only one parm and it should be quoted
            prm = (ParsedExpression)params.elementAt(0);
            if (prm instanceof ParsedText) {
                sName = ((ParsedText)prm).getText();

                // make sure that the name has an acceptable XML syntax
                sName = sName.trim();

                // After trimming, " ns:item " becomes prefix "ns" and local name "item"; text that
                // is empty or only blanks leaves the name null, which init treats as any element.
                if (sName.length() > 0) {
                    // first look for prefix
                    iColon = sName.indexOf(':');
                    // The split is at the first colon, and each side must be "*" or a valid name.
                    if (iColon > 0) {
                        sPrefix = sName.substring(0, iColon);
                        if ((!sPrefix.equals("*"))
                            && (!XqlTokenBuffer.isValidName(sPrefix))) {
                                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", sName);
                        }

                        // A colon as the last character, as in "ns:", leaves no local name.
                        if (sName.length() <= (iColon + 1)) {
                            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", sName);

                        }

                        // now handle local name
                        sName = sName.substring(iColon+1);
                        if ((!sName.equals("*"))
                            && (!XqlTokenBuffer.isValidName(sName))) {
                                // The message quotes the whole argument, not just the local part.
                                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", ((ParsedText)prm).getText());
                        }

                    } else if (iColon == 0) {
                            // A leading colon, as in ":item", would give an empty prefix.
                            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", sName);
                    } else {
                        // no prefix specified 
                        if ((!sName.equals("*"))
                            && (!XqlTokenBuffer.isValidName(sName))) {
                                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", sName);
                        }
                    }                   
                } else {
                	// length is 0
                	sName = null;
                }
            } else {
                // Any other argument form, such as a nested expression, is rejected.
                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_QUOTED_STRING, "");
            }
        }

        init(sPrefix, sName, prevDotType, namespaceHash);
    }

    /**
     * 5 is the node result code, the same value init demands of the preceding step.
     */
    int getResultType()
    {
        return 5;
    }

    boolean isRelative()
    {
        return true;
    }

    void addToResults(QueryContext context, ReferenceNode rn, ResultSet rs)
    	throws WattEvaluationException, WMDocumentException
    {
        // Matching every element child needs no name or namespace test.
        if (bBothWildCards) { 
            context.getModel().addElementChildren(rn.getNode(), rs);
        } else {
        	// In HTML mode the HTML equivalent of the name is matched.
        	Name name = context.queryingHtml() ? htmlName : xmlName;
            context.getModel().addElementChildren(rn.getNode(),
                                                  iPrefixType, xmlPrefixUri,
                                                  iNameType, name, rs);
        }
    }

    boolean getBoolean(QueryContext context, ReferenceNode rn)
    	throws WattEvaluationException, WMDocumentException
    {
        if (bBothWildCards) {
            return context.getModel().hasElementChildren(rn.getNode());
        }
        // Same selection as addToResults, but it only asks whether a matching child exists.
        Name name = context.queryingHtml() ? htmlName : xmlName;
        return context.getModel().hasElementChildren(rn.getNode(),
                                                  iPrefixType, xmlPrefixUri,
                                                  iNameType, name);
    }

    /**
     * Turns prefix and name into the match codes; a null name means the same as "*".
     */
    void init(String sPrefix, String sName, int prevDotType, Values namespaceHash)
    	throws WattExpressionException	
    {
        // Child elements can only be selected after a step that yields nodes (result type 5).
        if (prevDotType != 5) {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ONLY_NODE_HAS_CHILD, "");
        }

        // first handle name
        if (sName == null) {
            xmlName = null;
            iNameType = 6;
        } else if (sName.equals("*")) {
            iNameType = 6;
        } else {
            // For "item", htmlName is HtmlType's equivalent of "ITEM" and xmlName is "item"; a "*"
            // name leaves both unset.
            htmlName = HtmlType.equivalent(sName.toUpperCase());
            xmlName = Name.create(sName);
            iNameType = 0;
        }

        // now figure out namespaces
        if (sPrefix == null) {
            xmlPrefixName = null;
            iPrefixType = 2;
        } else {
            if (sPrefix.equals("*")) {
                iPrefixType = 1;
            } else {
                // find prefix in the namespace table if possible
                xmlPrefixName = Name.create(sPrefix);
                if (namespaceHash != null) {
                    // The table is keyed by the prefix string and holds Name values for the URIs.
                    xmlPrefixUri = (Name)namespaceHash.get(xmlPrefixName.toString());
                } else {
                    xmlPrefixUri = null;
                }

                // if not found (or if there is no namespace table active) treat as expanded name
                if (xmlPrefixUri == null) {
                    // For example, an unbound "ns" reaches the model as code 4 with URI "ns".
                    iPrefixType = 4;
                    xmlPrefixUri = xmlPrefixName;
                } else {
                    // otherwise translate
                    iPrefixType = 0;
                }
            }
        }

        // neither prefix nor name restricts the match
        if (((iPrefixType == 2) || (iPrefixType == 1))
            && (iNameType == 6))
        {
            // A bare "*" and "*:*" both land here; "ns:*" does not, because the prefix still
            // restricts the match.
            bBothWildCards = true;
        } else {
            bBothWildCards = false;
        }
    }

    /**
     * Renders the step as an XML fragment for the parse tree, choosing the form from the two match
     * codes.
     */
    String toXmlString(int tabs)
    {
        if ((iPrefixType == 2) && (iNameType == 6)) {
            return tab(tabs) + "<ANY-ELEMENT/>\n";
        } else if ((iPrefixType == 1) && (iNameType == 0)) {
            return tab(tabs) + "<ELEMENT>*:" + xmlName + "</ELEMENT>\n";
        } else if ((iPrefixType == 2) && (iNameType == 0)) {
            return tab(tabs) + "<ELEMENT>" + xmlPrefixName + ":*</ELEMENT>\n";
        } else if (((iPrefixType == 0) || (iPrefixType == 4))
                   && (iNameType == 6)) {
            return tab(tabs) + "<ELEMENT>" + xmlPrefixName + ":*</ELEMENT>\n";
        }

        return tab(tabs) + "<ELEMENT>" + xmlPrefixName + ":" + xmlName  + "</ELEMENT>\n";
    }

    /**
     * Rebuilds query text from the codes: code 2 with 0 and name "item" gives "item", and a
     * resolved or unbound prefix with a wildcard name gives "ns:*".
     */
    String toXqlString()
    {
        if ((iPrefixType == 2) && (iNameType == 6)) {
            return "*";
        } else if ((iPrefixType == 1) && (iNameType == 0)) {
            return "*:" + xmlName.toString();
        } else if ((iPrefixType == 2) && (iNameType == 0)) {
            return xmlName.toString();
        } else if (((iPrefixType == 0) || (iPrefixType == 4))
                   && (iNameType == 6)) {
            return xmlPrefixName + ":*";
        }

        // Remaining case: an explicit prefix and an explicit name, as in "ns:item".
        return xmlPrefixName + ":" + xmlName;
    }
}
