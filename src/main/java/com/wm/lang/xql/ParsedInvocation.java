package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

/**
 * <code>ParsedInvocation</code>
 * This is the abstract parent of the methods and functions.
 * This class contains static create methods and
 * static utility methods that apply to both methods and functions.
 */
abstract class ParsedInvocation extends ParsedExpression {

    /**
     * Create an XQL object. This method is recursive.
     * Reads the tokens to see what type of object it represents.
     *
     * This method removes <expressionInvoke> tokens that it recognizes.
     */
    static ParsedExpression createXql(
    TokenBuffer tb, ParsedQuery pq, int targetType, Values parameters)
        throws WattExpressionException {
        // The name is consumed before the parameter list is read, so getParameterList sees the
        // opening parenthesis as its current token.
        String invokeName = getName(tb);
        List invokeParameterList =
            getParameterList(tb, pq, targetType, parameters);

        // assume its a function first
        ParsedExpression inv =
            ParsedFunction.getParsedFunction(
                invokeName,
                invokeParameterList,
                targetType,
                parameters);

        // well, if not a function, it must be a method
        if (inv == null)
            inv = 
			    ParsedMethod.getParsedMethod(
                    invokeName,
                    invokeParameterList,
                    targetType,
                    parameters);

        // Functions are tried before methods, so a function and a method with the same name always
        // resolve to the function here.
        if (inv == null)
            throw new WattExpressionException(
                XqlExceptionBundle.class,
                XqlExceptionBundle.NAME_NOT_RECOGNIZED,
                "",
                invokeName);

        return inv;
    }

    /**
     * Gets the name of the method or function. Throws an exception if
     * the token list does not start with a name token.
     */
    static String getName(TokenBuffer tb)
        throws WattExpressionException {
        ExpressionToken et = tb.getCurrent();
        // 104: name token
        if (et == null || et.getType() != XqlTokenBuffer.TOKEN_NAME)
            throw new WattExpressionException(
                XqlExceptionBundle.class,
                XqlExceptionBundle.NAME_EXPECTED,
                "");
        // The name token is consumed only after its type is checked, so on failure the buffer
        // still points at the offending token.
        tb.advance();
        return et.getString();
    }

    /**
     * Gets the parameter list of the method or function.
     * If the parameter list is empty, this method will return null.
     * This function expects the next token to be an opening parenthesis.
     * @return the parameter list
     */
    static List getParameterList(
        TokenBuffer tb,
        ParsedQuery pq,
        int targetType,
        Values parameters) throws WattExpressionException {

        // should start with a parathesis (token 309)
        ExpressionToken et = tb.getCurrent();
        // A bare name with no parenthesis is rejected here rather than being treated as a call
        // with no arguments.
        if (et == null
            || et.getType() != XqlTokenBuffer.TOKEN_L_PAREN) {
            throw new WattExpressionException(
                XqlExceptionBundle.class,
                XqlExceptionBundle.INVOKE_PARATHE_MISSING,
                "");
        }

        ParsedExpression firstParam = null;
        List invokeParameterList = null;

        // what is the next token?
        et = tb.next();

        // the stream ended before the invocation was complete
        if (et == null) {
            // Input that ends right after "(" is reported as a truncated invocation, not as a
            // missing parameter.
            throw new WattExpressionException(
                XqlExceptionBundle.class,
                XqlExceptionBundle.INVOKE_TRUNCATED_INVOKE,
                "");

            // are we at the end parathesis (token 310), if yes, get rid of the parathesis
            // and return the empty invokeParameterList
        } else if (et.getType() == XqlTokenBuffer.TOKEN_R_PAREN) {
            // For "()" the list stays null, not empty. Method constructors rely on null meaning
            // "no arguments" when they check the parameter count.
            tb.advance();

            // parameter list is not blank. Read the first parameter
        } else {
            // Each parameter parser is expected to consume its own tokens and leave the buffer on
            // the following comma or ")".
            firstParam = getParameter(tb, pq, targetType, parameters);
            invokeParameterList = new List();
            invokeParameterList.addElement(firstParam);

            // first parameter is read. If we see a comma (token 103) we will read the next parameter.
            // fall out of the loop when we reach an end parathesis.
            // note: it is an error to fall out of this loop without encountering
            // the end parathesis.
            et = tb.getCurrent();
            // The loop stops at the first token that is not a comma. Anything but ")" at that
            // point is reported just below as an unterminated list.
            while (et != null
                && et.getType() == XqlTokenBuffer.TOKEN_COMMA) {
                // This skips the comma. Input like "f(a,)" then reaches getParameter on ")" and
                // fails inside the parameter parser.
                tb.advance();
                firstParam = getParameter(tb, pq, targetType, parameters);
                invokeParameterList.addElement(firstParam);

                et = tb.getCurrent();
            }

            // we fell out of the loop. We should be at the end parathesis
            // check this. If check fails the list is not terminated.

            et = tb.getCurrent();
            if (et != null
                && et.getType() == XqlTokenBuffer.TOKEN_R_PAREN) {
                tb.advance();
            } else {
                throw new WattExpressionException(
                    XqlExceptionBundle.class,
                    XqlExceptionBundle.PARATHE_TERMINATE_LIST,
                    "");
            }
        }

        // The result is null for "()" and otherwise holds at least one element, in source order.
        return invokeParameterList;
    }

    /**
     * Gets a single parameter from the parameter list.
     */
    static ParsedExpression getParameter(
        TokenBuffer tb,
        ParsedQuery pq,
        int targetType, 
		Values parameters)
		throws WattExpressionException {

        ExpressionToken et = tb.getCurrent();
        if (et == null) {
            // A null token means the input ended where a parameter was required, for example after
            // a trailing comma at end of input.
            throw new WattExpressionException(
                XqlExceptionBundle.class,
                XqlExceptionBundle.INVOKE_MISSING_PARAMETER,
                "");
        }

        ParsedExpression firstParam = null;

        // Text, integer and float literals are parsed directly. Any other token starts a full
        // disjunction, so nested expressions and calls are allowed as arguments.
        switch (et.getType()) {

            case XqlTokenBuffer.TOKEN_TEXT:
                firstParam = ParsedText.createXql(tb, pq);
                break;

            case XqlTokenBuffer.TOKEN_INTEGER:
                firstParam = ParsedInteger.createXql(tb, pq);
                break;

            case XqlTokenBuffer.TOKEN_FLOAT:
                firstParam = ParsedFloat.createXql(tb, pq);
                break;

            default:
                firstParam =
                    ParsedDisjunction.createXql(tb, pq, targetType, parameters);
        }

        return firstParam;
    }

    /**
     * Reports a <code>WattExpressionException</code> that indicates that a function or method call
     * contains the wrong number of parameters.
     * This method always throws an exception and never returns.
     */
    static String reportInvalidParamCount(String invokeName)
        throws WattExpressionException {

        // The String return type lets callers write this as an expression. Control never reaches a
        // return.
        throw new WattExpressionException(
            XqlExceptionBundle.class,
            XqlExceptionBundle.INVOKE_WRONG_PARA_NUMBER,
            "",
            invokeName);
    }

}
