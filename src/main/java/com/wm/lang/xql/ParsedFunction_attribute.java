/*
 * Builds an attribute-selection step from either the token form (@name, @prefix:name, with *
 * wildcards) or the single quoted-string argument of attribute(), and reduces both to a prefix
 * kind, a name kind and Name values in init. At evaluation the step adds the matching attributes
 * of the context node from the query model, or tests whether any exist. When the prefix is xmlns
 * it instead yields namespace-declaration URI strings. toXmlString and toXqlString rebuild text
 * from the same kind codes that init sets.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

//referenced classes of package com.wm.lang.xql:
//         ParsedFunction, ParsedInvocation, ParsedExpression, ParsedText

class ParsedFunction_attribute extends ParsedFunction
{

    /**
     * Token-stream form: on entry the current token is the first name part, and on exit the buffer
     * sits on the first token after the full attribute name.
     */
    ParsedFunction_attribute(TokenBuffer tokbuff, int xqltype, Values namepsaces)
            throws WattExpressionException
    {
        String prefixName = null;
        String localName = null;
        ExpressionToken expressiontoken = tokbuff.getCurrent();
        // Only a wildcard or a plain name may start an attribute name; a missing token is rejected
        // the same way.
        if(expressiontoken == null || expressiontoken.getType() != XqlTokenBuffer.TOKEN_WILDCARD && expressiontoken.getType() != XqlTokenBuffer.TOKEN_NAME)
        {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_OR_MISSING_ATTRI_NAME, "");
        }
        if(expressiontoken.getType() == XqlTokenBuffer.TOKEN_WILDCARD)
        {
            prefixName = XqlTokenBuffer.toString(expressiontoken);
        } else
        {
            prefixName = expressiontoken.getString();
        }
        tokbuff.advance();
        expressiontoken = tokbuff.getCurrent();
        // A colon means the first part was a prefix and the next token must be the local name or a
        // wildcard, e.g. tokens x, :, id give prefix x and name id.
        if(expressiontoken != null && expressiontoken.getType() == XqlTokenBuffer.TOKEN_COLON)
        {
            tokbuff.advance();
            expressiontoken = tokbuff.getCurrent();
            if(expressiontoken == null)
            {
                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_ATTRIBUTE_NAME, "", prefixName);
            }
            if(expressiontoken.getType() == XqlTokenBuffer.TOKEN_WILDCARD)
            {
                localName = XqlTokenBuffer.toString(expressiontoken);
            } else
            if(expressiontoken.getType() == XqlTokenBuffer.TOKEN_NAME)
            {
                localName = expressiontoken.getString();
            } else
            {
                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_ATTRIBUTE_NAME, "", prefixName);
            }
        } else
        {
            localName = prefixName;
            prefixName = null;
            // With no colon the lookahead token is not part of the name, so the buffer steps back
            // onto the name; the advance after init then lands on that lookahead token again, just
            // as it lands past the local name in the colon case.
            tokbuff.retreat();
        }
        init(prefixName, localName, xqltype, namepsaces);
        tokbuff.advance();
    }

    /**
     * Function-call form: a null list selects any attribute, and more than one argument is
     * reported as a count error; the one argument must be a quoted string literal.
     */
    ParsedFunction_attribute(List parms, int parentType, Values namepsaces)
            throws WattExpressionException
    {
        String name = null;
        String prefix = null;
        if(parms != null)
        {
            if(parms.size() > 1)
            {
                ParsedInvocation.reportInvalidParamCount("attribute");
            }
            ParsedExpression parsedexpression = (ParsedExpression)parms.elementAt(0);
            if(!(parsedexpression instanceof ParsedText))
            {
                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.FUNC_ATTR_QUOTED_STRING, "");
            }
            name = ((ParsedText)parsedexpression).getText();
            // A string that is empty after trimming leaves name null, which init treats as the
            // any-name wildcard.
            name = name.trim();
            if(name.length() > 0)
            {
                int nColonPosition = name.indexOf(':');
                // The colon must be past position 0 and must be followed by text, e.g. "x:id"
                // splits into x and id, while ":id" and "x:" are both rejected.
                if(nColonPosition > 0)
                {
                    prefix = name.substring(0, nColonPosition);
                    if(!prefix.equals("*") && !XqlTokenBuffer.isValidName(prefix))
                    {
                        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "", name);
                    }
                    if(name.length() <= nColonPosition + 1)
                    {
                        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "", name);
                    }
                    name = name.substring(nColonPosition + 1);
                    if(!name.equals("*") && !XqlTokenBuffer.isValidName(name))
                    {
                        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "", ((ParsedText)parsedexpression).getText());
                    }
                } else
                if(nColonPosition == 0)
                {
                    throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "", name);
                }
                // Checks the name when there is no colon, and checks the local part a second time
                // after a split; a lone "*" passes.
                if(!name.equals("*") && !XqlTokenBuffer.isValidName(name))
                {
                    throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "", name);
                }
            } else
            {
                name = null;
            }
        }
        init(prefix, name, parentType, namepsaces);
    }

    /**
     * Returns 6 for attribute results, and 3 for the xmlns case, where addToResults adds URI
     * strings rather than attribute nodes.
     */
    int getResultType()
    {
        if(isAttribute)
        {
            return 6;
        } else
        {
            return 3;
        }
    }

    boolean isRelative()
    {
        return true;
    }

    void addToResults(QueryContext querycontext, ReferenceNode referencenode, ResultSet resultset)
            throws WattEvaluationException
    {
        if(isAttribute)
        {
            // For @* or @*:* the model adds every attribute with no prefix or name filter.
            if(bBothWildCards)
            {
                querycontext.getModel().addAttributes(referencenode.getNode(), resultset);
            } else
            {
                // HTML queries match against the upper-cased name made in init.
                Name name = querycontext.queryingHtml() ? htmlName : xmlName;
                querycontext.getModel().addAttributes(referencenode.getNode(), iPrefixType, xmlPrefixUri, iNameType, name, resultset);
            }
        } else
        {
            // xmlns branch: only the context node's namespace declarations are read, starting from
            // the first one.
            Node node = (Node)referencenode.getNode();
            NamespaceDecl namespacedecl = node.getFirstNamespaceDecl();
            if(namespacedecl != null)
            {
                if(iNameType == 6)
                {
                    // xmlns:* walks the declaration chain and adds each declared URI at the
                    // context node's position.
                    for(; namespacedecl != null; namespacedecl = node.getNextNamespaceDecl(namespacedecl))
                    {
                        Name xmlNS = namespacedecl.getUri();
                        resultset.addValue(xmlNS.toString(), referencenode.getPosition());
                    }

                } else
                {
                    // A named xmlns prefix asks the first declaration for the URI bound to
                    // xmlName, and adds nothing when none is returned.
                    Name xmlNS = namespacedecl.getUri(xmlName);
                    if(xmlNS != null)
                    {
                        resultset.addValue(xmlNS.toString(), referencenode.getPosition());
                    }
                }
            }
        }
    }

    /**
     * Existence test that uses the same filters as addToResults; the xmlns case always answers
     * true, even when the node has no declarations.
     */
    boolean getBoolean(QueryContext querycontext, ReferenceNode referencenode)
            throws WattEvaluationException, WMDocumentException
    {
        if(isAttribute)
        {
            if(bBothWildCards)
            {
                return querycontext.getModel().hasAttributes(referencenode.getNode());
            } else
            {
                Name name = querycontext.queryingHtml() ? htmlName : xmlName;
                return querycontext.getModel().hasAttributes(referencenode.getNode(), iPrefixType, xmlPrefixUri, iNameType, name);
            }
        } else
        {
            return true;
        }
    }

    /**
     * Accepts only parent type 5, otherwise throws. Name kind: 6 means any name and 0 means a
     * named attribute. Prefix kind: 2 means no prefix, 1 means a * prefix, 0 means a prefix
     * resolved through the namespaces map, and 4 means an unresolved prefix whose own name is used
     * as the URI. For example, with namespaces mapping x to urn:a, "x:id" gives prefix kind 0 with
     * xmlPrefixUri urn:a; without that entry it gives kind 4 with xmlPrefixUri x.
     */
    void init(String prefixName, String name, int xqltype, Values namespaces)
            throws WattExpressionException
    {
        if(xqltype != 5)
        {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ONLY_NODE_HAS_ATTRIBUTE, "");
        }
        xmlName = null;
        iNameType = 6;
        if(name != null && name.equals("*"))
        {
            iNameType = 6;
        } else
        if(name != null)
        {
            htmlName = Name.create(name.toUpperCase());
            xmlName = Name.create(name);
            iNameType = 0;
        }
        isAttribute = true;
        xmlPrefixName = null;
        if(prefixName == null)
        {
            iPrefixType = 2;
        } else
        if(prefixName.equals("*"))
        {
            iPrefixType = 1;
        } else
        if(prefixName != null)
        {
            xmlPrefixName = Name.create(prefixName);
            // The reserved xmlns prefix switches the step from attribute matching to
            // namespace-declaration lookup.
            if(prefixName.equals("xmlns"))
            {
                isAttribute = false;
            } else
            {
                isAttribute = true;
                if(namespaces != null)
                {
                    xmlPrefixUri = (Name)namespaces.get(xmlPrefixName.toString());
                    if(xmlPrefixUri != null)
                    {
                        iPrefixType = 0;
                    }
                }
                if(xmlPrefixUri == null)
                {
                    xmlPrefixUri = xmlPrefixName;
                    iPrefixType = 4;
                }
            }
        }
        // The flag is set only for @* and @*:*, so addToResults and getBoolean can skip name
        // filtering.
        if((iPrefixType == 2 || iPrefixType == 1) && iNameType == 6)
        {
            bBothWildCards = true;
        } else
        {
            bBothWildCards = false;
        }
    }

    /**
     * Renders the step as an indented XML element, e.g. prefix kind 1 with name id gives
     * <ATTRIBUTE>*:id</ATTRIBUTE>.
     */
    String toXmlString(int i)
    {
        if(iPrefixType == 2 && iNameType == 6)
        {
            return tab(i) + "<ANY-ATTRIBUTE/>\n";
        }
        if(iPrefixType == 1 && iNameType == 0)
        {
            return tab(i) + "<ATTRIBUTE>*:" + xmlName + "</ATTRIBUTE>\n";
        }
        if(iPrefixType == 1 && iNameType == 6)
        {
            return tab(i) + "<ATTRIBUTE>*:*</ATTRIBUTE>\n";
        }
        if(iPrefixType == 2 && iNameType == 0)
        {
            return tab(i) + "<ATTRIBUTE>" + xmlName + "</ATTRIBUTE>\n";
        }
        if((iPrefixType == 0 || iPrefixType == 4) && iNameType == 6)
        {
            return tab(i) + "<ATTRIBUTE>" + xmlPrefixName + ":*</ATTRIBUTE>\n";
        } else
        {
            return tab(i) + "<ATTRIBUTE>" + xmlPrefixName + ":" + xmlName + "</ATTRIBUTE>\n";
        }
    }

    String toXqlString()
    {
        if(iPrefixType == 2 && iNameType == 6)
        {
            return "@*";
        }
        if(iPrefixType == 1 && iNameType == 0)
        {
            return "@*:" + xmlName;
        }
        if(iPrefixType == 1 && iNameType == 6)
        {
            return "@*:*";
        }
        if(iPrefixType == 2 && iNameType == 0)
        {
            return "@" + xmlName;
        }
        if((iPrefixType == 0 || iPrefixType == 4) && iNameType == 6)
        {
            return "@" + xmlPrefixName + ":*";
        } else
        {
            return "@" + xmlPrefixName + ":" + xmlName;
        }
    }

    Name xmlPrefixName;
    Name xmlName;
    Name htmlName;
    boolean isAttribute;
    /**
     * Holds the namespace URI that the model matches against when the prefix kind is 0 or 4.
     */
    Name xmlPrefixUri;
    int iPrefixType;
    int iNameType;
    /**
     * Caches the both-wildcards test made in init.
     */
    boolean bBothWildCards;


}
