/*
 * Parses and evaluates a bracketed list of index arguments after a filter expression, such as
 * x[0,-1], and hands the left operand's result set to each argument to add its chosen entries.
 * createXql builds the argument list through getNextArgument. The constructor splits the arguments
 * by the sign of their first index and keeps each group sorted. At evaluation, negative indexes
 * are offset by the left set's size. When both signs appear, the two sorted groups are merged into
 * scratch arrays that the ParsedQuery reserves and the QueryContext supplies by slot index.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

class ParsedSubscript
  extends ParsedExpression
{
    /**
     * Expression whose results are subscripted; the result type and relativity are both taken from
     * it.
     */
    ParsedExpression leftOperand;
    /**
     * Set only when both positive and negative arguments exist; only then are the two slot indexes
     * below assigned.
     */
    boolean mixesPositiveAndNegativeArgs;
    /**
     * Arguments whose first index is >= 0 (zero counts here), sorted ascending by first index;
     * null when there are none.
     */
    SubscriptArgument [] positiveArgs;
    /**
     * Arguments whose first index is negative, sorted ascending by first index; null when there
     * are none.
     */
    SubscriptArgument [] negativeArgs;
    /**
     * First indexes of positiveArgs at the same positions, cached so the merge needs no calls.
     */
    int [] positiveFirstIndexes;
    /**
     * First indexes of negativeArgs at the same positions, later offset by the left set's size.
     */
    int [] negativeFirstIndexes;
    /**
     * Slot of an integer array sized to the negative argument count, fetched from the context to
     * hold offset indexes.
     */
    int negativeIndexesArrayIndex;
    /**
     * Slot of an argument array sized to all arguments, fetched from the context to receive the
     * merged order.
     */
    int sortedArgsArrayIndex;

    /**
     * Parses a filter, then an optional bracketed, comma-separated argument list. An empty bracket
     * pair is consumed and the filter is returned unwrapped. A list not closed by ']' throws
     * BRACET_NOT_MATCH.
     */
    static ParsedExpression createXql (TokenBuffer tokens,
				       ParsedQuery parsedQuery,
				       int dotResultType,
				       Values namespaceHash)
      throws WattExpressionException
    {
	ParsedExpression parse
	  = ParsedFilter.createXql (tokens, parsedQuery, dotResultType,
				    namespaceHash);
	ExpressionToken token = tokens.getCurrent();
	if (   token != null
	    && token.getType() == XqlTokenBuffer.TOKEN_L_BRACKET) {
	    // next() moves past '[' and returns the first token inside the brackets.
	    token = tokens.next();
	    if (token != null && token.getType() == XqlTokenBuffer.TOKEN_R_BRACKET) {
	        tokens.advance();
	    } else {
	        List argumentList = new List();
	        argumentList.addElement (getNextArgument (tokens));
	        token = tokens.getCurrent();
	        while (   token != null
		       && token.getType() == XqlTokenBuffer.TOKEN_COMMA) {
		    tokens.advance();
		    argumentList.addElement (getNextArgument (tokens));
		    token = tokens.getCurrent();
	        }
	        if (   token == null
		    || token.getType() != XqlTokenBuffer.TOKEN_R_BRACKET) {
		    throw new WattExpressionException (
				       XqlExceptionBundle.class,
				       XqlExceptionBundle.BRACET_NOT_MATCH, "");
	        }
	        tokens.advance();
	        parse = new ParsedSubscript (parsedQuery, parse, argumentList);
	    }
	}
	return parse;
    }

    /**
     * The range keyword is accepted either as its own token type or as a name token whose text
     * maps to that operator; a null token gives false.
     */
    static boolean checkForToToken (ExpressionToken t)
      throws WattExpressionException
    {
	return (   t != null
		&& (   t.getType() == XqlTokenBuffer.TOKEN_TO
		    || (   t.getType() == XqlTokenBuffer.TOKEN_NAME
			&& XqlTokenBuffer.stringToOperatorToken (t.getString()) == XqlTokenBuffer.TOKEN_TO)));
    }

    /**
     * An integer alone gives a SingleIndex, and an integer, range keyword and integer give an
     * IndexRange. Any argument not starting with an integer, or a range keyword not followed by an
     * integer, throws SUBSCRIPT_INVALID_ARGUMENT. On return the buffer sits on the token after the
     * argument.
     */
    static SubscriptArgument getNextArgument (TokenBuffer tokens)
      throws WattExpressionException
    {
	SubscriptArgument arg;
	ExpressionToken token = tokens.getCurrent();
	if (token != null && token.getType() == XqlTokenBuffer.TOKEN_INTEGER) {
	    int firstIndex = token.getInteger();
	    token = tokens.next();
	    if (checkForToToken (token)) {
	        token = tokens.next();
	        if (   token == null
		    || token.getType() != XqlTokenBuffer.TOKEN_INTEGER) {
		    throw new WattExpressionException (
				  XqlExceptionBundle.class,
				  XqlExceptionBundle.SUBSCRIPT_INVALID_ARGUMENT, "");
	        }
	        arg = new IndexRange (firstIndex, token.getInteger());
	        // The second integer is still current, so step past it; in the single-index case the
	        // next() above already moved on.
	        tokens.advance();
	    } else {
	        arg = new SingleIndex (firstIndex);
	    }
	} else {
	    throw new WattExpressionException (
				   XqlExceptionBundle.class,
				   XqlExceptionBundle.SUBSCRIPT_INVALID_ARGUMENT,
				   "");
	}
	return arg;
    }

    /**
     * Copies the list into an array and bubble-sorts it ascending by first index. The strict <
     * keeps equal first indexes in written order. Example: first indexes 5, 1, 3 become 1, 3, 5.
     */
    static SubscriptArgument [] getSortedArgArray (List argList)
    {
	SubscriptArgument [] argArray
	  = new SubscriptArgument [argList.size()];
	for (int i = 0, iLen = argArray.length; i < iLen; ++i) {
	    argArray[i] = (SubscriptArgument) argList.elementAt (i);
	}
	if (argArray.length > 1) {
	    for (int bubbleTo = argArray.length - 2; bubbleTo >= 0;
		 --bubbleTo) {
	        for (int i = 0; i <= bubbleTo; ++i) {
		    if (argArray[i + 1].getFirstIndex()
			< argArray[i].getFirstIndex()) {
		        SubscriptArgument tempArg = argArray[i + 1];
		        argArray[i + 1] = argArray[i];
		        argArray[i] = tempArg;
		    }
	        }
	    }
	}
	return argArray;
    }

    /**
     * Splits the arguments by the sign of their first index, then sorts each group and caches its
     * first indexes. Scratch arrays are reserved in the ParsedQuery only when both groups are
     * non-empty. That way addToResults writes merge results into context arrays rather than into
     * this node's fields.
     */
    ParsedSubscript (ParsedQuery parsedQuery, ParsedExpression leftOperand,
		     List argumentList)
    {
	this.leftOperand = leftOperand;
	List positiveArgList = new List();
	List negativeArgList = new List();
	int size = argumentList.size();
	for (int argNum = 0; argNum < size; ++argNum) {
	    SubscriptArgument argument
	      = (SubscriptArgument) argumentList.elementAt (argNum);
	    if (argument.getFirstIndex() >= 0) {
	        positiveArgList.addElement (argument);
	    } else {
	        negativeArgList.addElement (argument);
	    }
	}
	if (positiveArgList.size() > 0) {
	    positiveArgs = getSortedArgArray (positiveArgList);
	    positiveFirstIndexes = new int [positiveArgs.length];
	    for (int argNum = 0, aLen = positiveArgs.length; argNum < aLen;
		 ++argNum) {
	        positiveFirstIndexes[argNum]
		  = positiveArgs[argNum].getFirstIndex();
	    }
	}
	if (negativeArgList.size() > 0) {
	    negativeArgs = getSortedArgArray (negativeArgList);
	    negativeFirstIndexes = new int [negativeArgs.length];
	    for (int argNum = 0, aLen = negativeArgs.length; argNum < aLen;
		 ++argNum) {
	        negativeFirstIndexes[argNum]
		  = negativeArgs[argNum].getFirstIndex();
	    }
	    if (positiveArgs != null) {
	        mixesPositiveAndNegativeArgs = true;
	        negativeIndexesArrayIndex
		  = parsedQuery.addIntegerArray (negativeFirstIndexes.length);
	        sortedArgsArrayIndex
		  = parsedQuery
		    .addSubscriptArgumentArray (positiveArgs.length
						+ negativeArgs.length);
	    }
	}
    }

    int getResultType()
    {
	return leftOperand.getResultType();
    }

    boolean isRelative()
    {
	return leftOperand.isRelative();
    }

    /**
     * Does nothing with an empty left set. With a single sign group, the presorted array is used
     * as is, because adding the same size to every negative index keeps their order.
     */
    void addToResults (QueryContext cx, ReferenceNode refNode,
		       ResultSet results)
      throws WattEvaluationException, WMDocumentException
    {
	ResultSet leftSet = leftOperand.getResults (cx, refNode);
	int leftSetSize = leftSet.getSize();
	if (leftSetSize != 0) {
	    SubscriptArgument [] arguments;
	    int argNum;
	    if (mixesPositiveAndNegativeArgs) {
	        arguments
		  = cx.getSubscriptArgumentArray (sortedArgsArrayIndex);
	        int [] negativeActualIndexes
		  = cx.getIntegerArray (negativeIndexesArrayIndex);
	        // Counting argNum down to zero fills the array and also leaves argNum at 0, which the
	        // merge below uses as its output position.
	        argNum = negativeFirstIndexes.length;
	        while (argNum != 0) {
		    --argNum;
		    // A negative index becomes an actual position by adding the set size; with 10 entries,
		    // -1 gives 9 and -3 gives 7.
		    negativeActualIndexes[argNum]
		      = negativeFirstIndexes[argNum] + leftSetSize;
	        }
	        // Merge both sorted argument lists by their actual index.
	        int posArgNum = 0;
	        int negArgNum = 0;
	        int pLength = positiveArgs.length;
	        int nLength = negativeArgs.length;
	        while (posArgNum < pLength && negArgNum < nLength) {
		    // Ties go to the positive argument. With 10 entries, [9, -1] merges as 9 then -1, and
		    // [1, 5, -3] merges as 1, 5, -3 because -3 becomes 7.
		    if (positiveFirstIndexes[posArgNum]
			<= negativeActualIndexes[negArgNum]) {
		        arguments[argNum++] = positiveArgs[posArgNum++];
		    } else {
		        arguments[argNum++] = negativeArgs[negArgNum++];
		    }
	        }
	        while (posArgNum < pLength) {
		    arguments[argNum++] = positiveArgs[posArgNum++];
	        }
	        while (negArgNum < nLength) {
		    arguments[argNum++] = negativeArgs[negArgNum++];
	        }
	    } else if (positiveArgs != null) {
	        arguments = positiveArgs;
	    } else {
	        arguments = negativeArgs;
	    }
	    // Seed for the chain: each argument receives the value returned by the one before it.
	    int prevMaxIndex = Integer.MIN_VALUE;
	    for (argNum = 0; argNum < arguments.length; ++argNum) {
	        prevMaxIndex = arguments[argNum].addToResults (prevMaxIndex,
							       leftSet, results);
	    }
	}
	// The left set goes back to the context on every path, the empty case included.
	cx.putResultSet (leftSet);
    }

    /**
     * Returns true as soon as any argument reports true for a non-empty left set, trying positive
     * arguments before negative ones. The left set is handed back to the context before each
     * return.
     */
    boolean getBoolean (QueryContext cx, ReferenceNode refNode)
      throws WattEvaluationException, WMDocumentException
    {
	ResultSet leftSet = leftOperand.getResults (cx, refNode);
	if (leftSet.getSize() != 0) {
	    if (positiveArgs != null) {
	        for (int argNum = 0, length = positiveArgs.length;
		     argNum < length; ++argNum) {
		    if (positiveArgs[argNum].getBoolean (leftSet)) {
		        cx.putResultSet (leftSet);
		        return true;
		    }
	        }
	    }
	    if (negativeArgs != null) {
	        for (int argNum = 0, nLength = negativeArgs.length;
		     argNum < nLength; ++argNum) {
		    if (negativeArgs[argNum].getBoolean (leftSet)) {
		        cx.putResultSet (leftSet);
		        return true;
		    }
	        }
	    }
	}
	cx.putResultSet (leftSet);
	return false;
    }

    /**
     * Writes all positive arguments before all negative ones, each group in sorted order rather
     * than written order.
     */
    String toXmlString (int t)
    {
	StringBuffer sb = new StringBuffer();
	sb.append (tab (t)).append ("<SUBSCRIPT>\n");
	sb.append (leftOperand.toXmlString (t + 1));
	if (positiveArgs != null) {
	    for (int i = 0; i < positiveArgs.length; ++i) {
	        sb.append (tab (t + 1)).append (positiveArgs[i].toXmlString());
	    }
	}
	if (negativeArgs != null) {
	    for (int i = 0; i < negativeArgs.length; ++i) {
	        sb.append (tab (t + 1)).append (negativeArgs[i].toXmlString());
	    }
	}
	sb.append (tab (t)).append ("</SUBSCRIPT>\n");
	return sb.toString();
    }

    /**
     * Uses the same grouping as toXmlString, so input listing a negative argument before a
     * positive one comes back with the positive one first.
     */
    String toXqlString()
    {
	StringBuffer sb = new StringBuffer();
	boolean firstArg = true;
	sb.append (leftOperand.toXqlString()).append ("[");
	if (positiveArgs != null) {
	    for (int i = 0, length = positiveArgs.length; i < length; ++i) {
	        if (!firstArg) {
		    sb.append (',');
	        }
	        sb.append (positiveArgs[i].toXqlString());
	        firstArg = false;
	    }
	}
	if (negativeArgs != null) {
	    for (int i = 0, length = negativeArgs.length; i < length; ++i) {
	        if (!firstArg) {
		    sb.append (',');
	        }
	        sb.append (negativeArgs[i].toXqlString());
	        firstArg = false;
	    }
	}
	sb.append("]");
	return sb.toString();
    }
}
