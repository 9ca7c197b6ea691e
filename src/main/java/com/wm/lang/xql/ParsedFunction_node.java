package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

/**
* ParsedFunction_node represents the node function. The "node" function is
* called with no parameters. "node" matches all childnodes.
*
* @see ParsedFunction_textNode
* @see ParsedFunction_pi
*/
class ParsedFunction_node extends ParsedFunction
{


  /**
   * Construct a node function.
   */
  ParsedFunction_node (List paramList, int dotResultType)
    throws WattExpressionException
  {
    // node takes no arguments, so any non-null list, even an empty one, is reported as a wrong
    // count.
    if (paramList != null)
      ParsedInvocation.reportInvalidParamCount ("node");

    // result type 5 is a node
    if (dotResultType != 5)
      throw new WattExpressionException
        (XqlExceptionBundle.class, XqlExceptionBundle.NODE_RELATIVE_TO_NODE, "");
  } // constructor


  /**
   * Query the resultType of this expression.
   */
  int getResultType()
  {
    return 5;
  } // getResultType


  /**
   * Query the whether expression can contain "." in the expression.
   */
  boolean isRelative()
  {
    return true;
  } // isRelative


  /**
   * Add result nodes to the results object that this expression selects.
   */
  void addToResults (QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
  {
    QueryModel model = cx.getModel();
    // Adds every child of the reference node regardless of kind, unlike name, pi and textnode
    // which filter.
    model.addChildren (refNode.getNode(), results);
  } // addToResults


  /**
   * Return a boolean value indicating whether our expression contains any
   * "." childnodes.
   */
  boolean getBoolean (QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
  {
    QueryModel model = cx.getModel();
    // True when the reference node has at least one child of any kind.
    return (model.hasChildren (refNode.getNode()));
  } // getBoolean


  /**
   * Return string value of this node. Used for xml output.
   */
  String toXmlString (int t)
  {
    return (new StringBuffer()
      .append (ParsedExpression.tab (t))
      .append ("<ANY-NODE/>\n")
      .toString());
  } // toXmlString


  /**
   * Return string value of this node. Used for XQL output.
   */
  String toXqlString()
  {
    // Must stay in step with the parser's function name so the printed query parses back to the
    // same expression.
    return "node()";
  } // toXqlString



} // class ParsedFunction_node
