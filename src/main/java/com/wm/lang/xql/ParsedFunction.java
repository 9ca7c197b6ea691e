/*
 * Turns a function call in a query into the node for that function. createXql reads the name and
 * the parenthesized parameter list through ParsedInvocation helpers. It then passes both to
 * getParsedFunction, which picks the subclass by lowercased name and hands it the parameter list
 * and context. The attribute and element functions also receive the namespace table. An
 * unrecognized name produces null from getParsedFunction, which createXql turns into an error
 * naming the function.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

abstract class ParsedFunction extends ParsedInvocation
{
    // function name constants collected
    static final String FUNCTION_ATTRIBUTE = "attribute";
    static final String FUNCTION_BOOLEAN =   "boolean";
    static final String FUNCTION_COMMENT =   "comment";
    static final String FUNCTION_COUNT =     "count";
    static final String FUNCTION_DATE =      "date";
    static final String FUNCTION_ELEMENT =   "element";
    static final String FUNCTION_FLOAT =     "float";
    static final String FUNCTION_ID =        "id";
    static final String FUNCTION_INTEGER =   "integer";
    static final String FUNCTION_NAME =      "name";
    static final String FUNCTION_NODE =      "node";
    static final String FUNCTION_NOT =       "not";
    static final String FUNCTION_PI =        "pi";
    static final String FUNCTION_REGION =    "region";
    static final String FUNCTION_TEXTNODE =  "textnode";
    static final String FUNCTION_TRUE =      "true";
    static final String FUNCTION_FALSE =     "false";

    static ParsedExpression createXql(TokenBuffer tokens, ParsedQuery parsedQuery, int context, Values namespaceHash) throws WattExpressionException
    {
        // parse an XQL function

        String name = ParsedInvocation.getName(tokens);

        List paramList = ParsedInvocation.getParameterList(tokens, parsedQuery, context, namespaceHash);  // collects a list of ParsedExpression


        ParsedExpression parse = getParsedFunction(name, paramList, context, namespaceHash);
        // null means no branch in getParsedFunction matched; the error reports the name as written
        // in the query.
        if ( parse == null ) {
            // function not recognized because check of function list failed
            throw new WattExpressionException(XqlExceptionBundle.class,
                                              XqlExceptionBundle.FUNCTION_NAME_NOT_RECOGNIZED, "", name);
        }

        return parse;
    }

    static ParsedFunction getParsedFunction(String name, List paramList, int context, Values namespaceHash) throws WattExpressionException
    {
        // Lowercasing makes the match case-insensitive, so "Count" and "COUNT" both build
        // ParsedFunction_count. Every constant is lowercase; a constant containing capitals would
        // never match.
        String casedName = name.toLowerCase();
        ParsedFunction parse = null;

        // Only attribute and element are given the namespace table; every other function gets just
        // its parameters and the context.
        if (casedName.equals(FUNCTION_ATTRIBUTE)) {
            parse = new ParsedFunction_attribute(paramList,context, namespaceHash);
        }
        else if (casedName.equals(FUNCTION_COMMENT)) {
            parse = new ParsedFunction_comment(paramList, context);
        }
        else if (casedName.equals(FUNCTION_BOOLEAN)) {
            parse = new ParsedFunction_boolean(paramList,context);
        }
        else if (casedName.equals(FUNCTION_COUNT)) {
            parse = new ParsedFunction_count(paramList,context);
        }
        else if (casedName.equals(FUNCTION_DATE)) {
            parse = new ParsedFunction_date(paramList,context);
        }
        else if (casedName.equals(FUNCTION_ELEMENT)) {
            parse = new ParsedFunction_element(paramList,context, namespaceHash);
        }
        else if (casedName.equals(FUNCTION_FLOAT)) {
            parse = new ParsedFunction_float(paramList,context);
        }
        else if (casedName.equals(FUNCTION_ID)) {
            parse = new ParsedFunction_id(paramList, context);
        }
        else if (casedName.equals(FUNCTION_INTEGER)) {
            parse = new ParsedFunction_integer(paramList,context);
        }
        else if (casedName.equals(FUNCTION_NAME)) {
            parse = new ParsedFunction_name(paramList,context);
        }
        else if (casedName.equals(FUNCTION_NODE)) {
            parse = new ParsedFunction_node(paramList,context);
        }
        else if (casedName.equals(FUNCTION_NOT)) {
            parse = new ParsedFunction_not(paramList,context);
        }
        else if (casedName.equals(FUNCTION_PI)) {
            parse = new ParsedFunction_pi(paramList, context);
        }
        else if (casedName.equals(FUNCTION_REGION)) {
            parse = new ParsedFunction_region(paramList,context);
        }
        else if (casedName.equals(FUNCTION_TEXTNODE)) {
            parse = new ParsedFunction_textNode(paramList, context);
        }
        else if (casedName.equals(FUNCTION_TRUE)) {
            parse = new ParsedFunction_true(paramList, context);
        }
        else if (casedName.equals(FUNCTION_FALSE)) {
            parse = new ParsedFunction_false(paramList, context);
        }

        // An unknown name yields null here rather than an exception; createXql raises the error.
        return parse;
    }
}
