package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
* ParsedFunction_pi represents the pi function. The "pi" function is
* called with no parameters. "pi" returns a node result type and
* matches all processing instruction child nodes.
*
* @see ParsedFunction_textNode
* @see ParsedFunction_node
*/
class ParsedFunction_pi extends ParsedFunction
{
  /** Result type 5 is a node.
   */
  static int resultType = 5;

  /**
   * Construct a pi function.
   */
  ParsedFunction_pi (List paramList, int dotResultType)
    throws WattExpressionException
  {
    // pi takes no arguments; unlike node and textnode it does not check the result type of the
    // context.
    if (paramList != null) 
      ParsedInvocation.reportInvalidParamCount ("pi");
  } // constructor


  /**
   * Query the resultType of this expression.
   */
  int getResultType()
  {
    // Returns the static field, which is 5, the node result type.
    return resultType;
  } // getResultType


  /**
   * Query the whether expression can contain "." in the expression.
   */
  boolean isRelative()
  {
    return true;
  } // isRelative


  /**
   * Add result nodes to the results object what this expression selects.
   */
  void addToResults (QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
  {
    QueryModel model = cx.getModel();
    // Adds only processing-instruction children of the reference node.
    model.addPIChildren (refNode.getNode(), results);
  } // addToResults


  /**
   * Return a boolean value indicating whether the reference node has any
   * processing instruction children.
   */
  boolean getBoolean (QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
  {
    QueryModel model = cx.getModel();
    // True when at least one processing-instruction child exists.
    return (model.hasPIChildren (refNode.getNode ()));
  } // getBoolean


  /**
   * Return string value of this node. Used for xml output.
   */
  String toXmlString (int t)
  {
    return (new StringBuffer()
      .append (ParsedExpression.tab (t))
      .append ("<PI/>\n")
      .toString());
  } // toXmlString


  /**
   * Return string value of this node. Used for XQL output.
   */
  String toXqlString()
  {
    return "pi()";
  } // toXqlString


} // class ParsedFunction_pi
