package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

/**
* ParsedFunction_true represents the true() function. The "true" function
* always returns true.
*/
class ParsedFunction_true extends ParsedFunction
{

  /**
   * One shared result set holds the single true value; callers of getResults must not modify it,
   * as every instance returns the same object.
   */
  static ResultSet constantResult = new ResultSet (2);
  static Boolean booleanObject = new Boolean (true);

  static {
    // The value is stored at position 0, as addToResults also does.
    constantResult.addValue (booleanObject, 0);
  } // static


  /**
   * Construct a true function.
   */
  ParsedFunction_true (List paramList, int dotResultType)
    throws WattExpressionException
  {
    // true takes no arguments; any non-null list is reported.
    if (paramList != null)
      ParsedInvocation.reportInvalidParamCount ("true");
  } // constructor


  /**
   * Query the resultType of this expression.
   */
  int getResultType()
  {
    // Result type 0 marks a boolean result.
    return 0;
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
    // Always adds the shared Boolean at position 0, ignoring the reference node's position.
    results.addValue (booleanObject, 0);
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
  {
    // Returns the shared constant set rather than a new one for each call.
    return constantResult;
  } // getResults


  /**
   * Return string value of this node. Used for xml output.
   */
  String toXmlString (int t)
  {
    return (new StringBuffer()
      .append (ParsedExpression.tab (t))
      .append ("<true/>\n")
      .toString());
  } // toXmlString


  /**
   * Return string value of this node. Used for XQL output.
   */
  String toXqlString()
  {
    return "true()";
  } // toXqlString


} // class ParsedFunction_true
