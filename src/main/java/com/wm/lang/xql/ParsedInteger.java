package com.wm.lang.xql;

import com.wm.lang.flow.IntegerToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;

/**
* ParsedInteger represents an integer constant expression.
*/
class ParsedInteger extends ParsedExpression
{

  /** The constant value.
   */
  Integer integerObject;
  /**
   * The primitive copy lets getInteger avoid unboxing.
   */
  int integerValue;

  /**
   * constantResult to hold the constant expression result.
   */
  ResultSet constantResult;


  /**
   * The current token must be an IntegerToken or the cast fails; the buffer is advanced past it.
   */
  static ParsedExpression createXql (TokenBuffer tokens, ParsedQuery parsedQuery)
    throws WattExpressionException
  {
    IntegerToken token = (IntegerToken) tokens.getCurrent ();
    tokens.advance ();

    return new ParsedInteger (token.getInteger ());
  } // create


  /**
   * Construct a ParsedInteger
   *
   * @param value the value of the integer expression element.
   */
  ParsedInteger (int value)
  {
    // Each instance builds its own one-value result set holding the constant at position 0.
    constantResult = new ResultSet (2);
    integerObject = new Integer (value);
    constantResult.addValue (integerObject, 0);
    integerValue = value;
  } // constructor


  /**
   * Query the integer value of this expression.
   */
  int getInteger()
  {
    return integerValue;
  } // getInteger


  /**
   * Query the resultType of this expression.
   */
  int getResultType()
  {
    // Result type 1 marks an integer result.
    return 1;
  } // getResultType


  /**
   * Query the whether expression can contain "." in the expression.
   */
  boolean isRelative()
  {
    return true;
  } // isRelative


  /**
   * Add result values to the results object that this expression selects.
   */
  void addToResults (QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException
  {
    // Adds the constant at position 0, ignoring the reference node.
    results.addValue (integerObject, 0);
  } // addToResults


  /**
   * Return a boolean value indicating whether our expression evaluates to
   * a true or false value.
   */
  boolean getBoolean (QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException
  {
    // always return true.
    return true;
  } // getBoolean


  /**
   * Return a result set of computed values.
   */
  ResultSet getResults (QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException
  {
    // Returns the instance's shared set, so callers must not modify it.
    return constantResult;
  } // getResults


  /**
   * Return string value of this node. Used for xml output.
   */
  String toXmlString (int t)
  {
    return (new StringBuffer()
      .append (ParsedExpression.tab (t))
      .append ("<integer>")
      .append (integerObject)
      .append ("</integer>\n")
      .toString());
  } // toXmlString


  /**
   * Return string value of this node. Used for XQL output.
   */
  String toXqlString()
  {
    return integerObject.toString();
  } // toXqlString


} // class ParsedInteger
