package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

/**
* ParsedFunction_textNode represents the textnode function. The "textnode"
* function is called with no parameters. "textnode" returns a node result
* type and matches all textnode child nodes.
*
* @see ParsedFunction_node
* @see ParsedFunction_pi
*/
class ParsedFunction_textNode extends ParsedFunction
{


  /**
   * Construct a textnode function.
   */
  ParsedFunction_textNode (List paramList, int dotResultType)
    throws WattExpressionException
  {
    // textnode takes no arguments, so any non-null list is a wrong count.
    if (paramList != null) 
      ParsedInvocation.reportInvalidParamCount ("textnode");

    // result type 5 is a node
    if (dotResultType != 5)
      throw new WattExpressionException
        (XqlExceptionBundle.class, XqlExceptionBundle.TEXTNODE_RELATIVE_TO_NODE, "");

  } // constructor


  /**
   * Query the resultType of this expression.
   */
  int getResultType()
  {
    // Result type 5 marks a node result, matching the check made on the context above.
    return 5;
  } // getResultType


  /**
   * Query the whether expression can contain "." in the expression.
   */
  boolean isRelative()
  {
    // Always relative because it selects children of the current node.
    return true;
  } // isRelative


  /**
   * Add result nodes to the results object what this expression selects.
   */
  void addToResults (QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
  {
    QueryModel model = cx.getModel();
    // Adds only text children of the reference node.
    model.addTextChildren (refNode.getNode(), results);
  } // addToResults


  /**
   * Return a boolean value indicating whether the reference node has any
   * text children.
   */
  boolean getBoolean (QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
  {
    QueryModel model = cx.getModel();
    // True when at least one text child exists.
    return (model.hasTextChildren (refNode.getNode()));
  } // getBoolean


  /**
   * Return string value of this node. Used for xml output.
   */
  String toXmlString (int t)
  {
    // Serialised as an empty TEXT-NODE element at the given indent.
    return (new StringBuffer()
      .append (ParsedExpression.tab (t))
      .append ("<TEXT-NODE/>\n")
      .toString());
  } // toXmlString


  /**
   * Return string value of this node. Used for XQL output.
   */
  String toXqlString()
  {
    // Must match the parser's function name so the output parses back.
    return "textnode()";
  } // toXqlString



} // class ParsedFunction_textNode
