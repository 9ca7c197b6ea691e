package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
* ParsedFunction_not represents the not function. The "not" function is
* called with one parameter, an expression. "not" returns a boolean
* value, the opposite of what the expression returns.
*/
class ParsedFunction_not extends ParsedFunction
{
  /** The parsed expression to test for true/false.
   */
  ParsedExpression parameter;


  /**
   * Construct a not function.
   */
  ParsedFunction_not (List paramList, int dotResultType)
    throws WattExpressionException
  {
    // Exactly one argument is required; reportInvalidParamCount is expected to throw, otherwise
    // the null list would fail on the next line.
    if (paramList == null || paramList.size() != 1)
      ParsedInvocation.reportInvalidParamCount ("not");

    // The operand is kept unevaluated and tested freshly for each reference node.
    parameter = (ParsedExpression) paramList.elementAt (0);
  } // constructor


  /**
   * Query the resultType of this expression.
   */
  int getResultType()
  {
    // Result type 0 is the boolean type, shared with true().
    return 0;
  } // getResultType


  /**
   * Query the whether expression can contain "." in the expression.
   */
  boolean isRelative()
  {
    // Relativity follows the operand, since negation adds no dependency on the current node of its
    // own.
    return parameter.isRelative();
  } // isRelative


  /**
   * Add result values to the results object that this expression selects.
   */
  void addToResults (QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
  {
    // compute whether the expression parameter evaluates to true or
    // false for this node. Add true to the resultSet if the value is
    // false since the not-function returns the opposite of what the
    // parameter evaluates to.
    results.addValue (new Boolean (getBoolean (cx, refNode)), refNode.getPosition());
  } // addToResults


  /**
   * Return a boolean value indicating whether our expression evaluates to
   * a true or false value.
   */
  boolean getBoolean (QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
  {
    // return the opposite of what the expression parameter evaluates to
    // for the current refNode.
    return !parameter.getBoolean (cx, refNode);
  } // getBoolean


  /**
   * Return string value of this node. Used for xml output.
   */
  String toXmlString (int t)
  {
    // Output nests the operand one tab deeper between NOT tags.
    StringBuffer sb = new StringBuffer();

    sb.append (new StringBuffer()
      .append (ParsedExpression.tab (t))
      .append ("<NOT>\n")
      .toString());

    sb.append (parameter.toXmlString (t + 1));

    sb.append (new StringBuffer()
      .append (ParsedExpression.tab (t))
      .append ("</NOT>\n")
      .toString());

    return sb.toString();
  } // toXmlString


  /**
   * Return string value of this node. Used for XQL output.
   */
  String toXqlString()
  {
    return "not(" + parameter.toXqlString() + ")";
  } // toXqlString

} // ParsedFunction_not
