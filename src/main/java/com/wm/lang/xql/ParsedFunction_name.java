package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

/**
* ParsedFunction_name represents the name function. The "name" function is
* called with a single string parameter, the name.
* name returns true if the output contains any element node has any
* named child elements.
*
* @see ParsedFunction_textNode
* @see ParsedFunction_node
* @see ParsedFunction_pi
*/
class ParsedFunction_name extends ParsedFunction
{
  /** The name to match.
   */
  Name name;


  /**
   * Construct a name function.
   */
  ParsedFunction_name (List paramList, int dotResultType)
    throws WattExpressionException
  {
    // A null list means no parentheses arguments were given; both that case and a count other than
    // one are reported through reportInvalidParamCount.
    if (paramList != null) {
      if (paramList.size() != 1)
        ParsedInvocation.reportInvalidParamCount ("name");

      // Only the single parameter is read, so the count check above must run first or elementAt(0)
      // could fail on an empty list.
      ParsedExpression param =
        (ParsedExpression) paramList.elementAt (0);

      // make sure param is a text node. we don't accept a variable or
      // position which can be dynamicly resolved.
      if (!(param instanceof ParsedText))
        throw new WattExpressionException
          (XqlExceptionBundle.class, XqlExceptionBundle.NAME_QUOTED_STRING, "");

      // The text is taken at parse time, so the matched name is fixed once per compiled query and
      // never re-evaluated per node.
      String nameStr = ((ParsedText) param).getText();

      // An empty name would match nothing useful, so it is rejected here before Name.create is
      // reached.
      if (nameStr.length() == 0)
        throw new WattExpressionException
          (XqlExceptionBundle.class, XqlExceptionBundle.NAME_NON_EMPTY_STRING, "");

      // result type 5 is a node
      if (dotResultType != 5)
        throw new WattExpressionException
          (XqlExceptionBundle.class, XqlExceptionBundle.ONLY_NODE_HAS_CHILD, "");

      // Interning the string as a Name lets addElementChildren and hasElementChildren compare
      // names without re-parsing the text.
      name = Name.create (nameStr);
    }
    else
      ParsedInvocation.reportInvalidParamCount ("name");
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
    // Selects only element children of the reference node whose name equals the stored name; the
    // literal arguments are passed through unchanged.
    model.addElementChildren (refNode.getNode(),
        1, null, 0, name, results);
  } // addToResults


  /**
   * Return a boolean value indicating whether our expression contains any
   * "." childnodes.
   */
  boolean getBoolean (QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
  {
    QueryModel model = cx.getModel();
    // Same filter as addToResults, but stops at existence, so a predicate test does not build a
    // result set.
    return (model.hasElementChildren (refNode.getNode(),
      1, null, 0, name));
  } // getBoolean


  /**
   * Return string value of this node. Used for xml output.
   */
  String toXmlString (int t)
  {
    return (new StringBuffer()
      .append (ParsedExpression.tab (t))
      .append ("<NAME>")
      .append (name)
      .append ("</NAME>\n")
      .toString());
  } // toXmlString


  /**
   * Return string value of this node. Used for XQL output.
   */
  String toXqlString()
  {
    // A name holding a double quote is written with single quotes so the output re-parses; a quote
    // at index zero is not caught by the greater-than-zero test and falls to the double-quoted
    // form.
    if (name.toString().indexOf ('"') > 0)
      return ("name('" + name + "')");
    else
      return ("name(\"" + name + "\")");
  } // toXqlString



} // class ParsedFunction_name
