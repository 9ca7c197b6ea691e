package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

/**
* ParsedFunction_region represents the region function. The "region"
* function is called with two parameters, start and end, or with four
* parameters defining the region, start, start include flag, end, end
* include flag. This function returns the region node.
*
* @see ParsedFunction_textNode
* @see ParsedFunction_node
* @see ParsedFunction_pi
*/
class ParsedFunction_region extends ParsedFunction
{
  /** The expression of the start of our region.
   */
  ParsedExpression start;

  /** The expression of the start include flag of our region.
   */
  ParsedExpression includeStart;

  /** The expression of the end of our region.
   */
  ParsedExpression end;

  /** The expression of the end include flag of our region.
   */
  ParsedExpression includeEnd;



  /**
   * Construct a region function.
   */
  ParsedFunction_region (List paramList, int dotResultType)
    throws WattExpressionException
  {
    // reportInvalidParamCount must throw here, as the size checks below dereference the list.
    if (paramList == null) 
      ParsedInvocation.reportInvalidParamCount ("region");

    // Two arguments give start and end with both bounds included; four add explicit include flags
    // between them.
    if (paramList.size() == 2) {
      start = (ParsedExpression) paramList.elementAt (0);
      end = (ParsedExpression) paramList.elementAt (1);
    }
    else if (paramList.size() == 4) {
      start = (ParsedExpression) paramList.elementAt (0);
      includeStart = (ParsedExpression) paramList.elementAt (1);
      end = (ParsedExpression) paramList.elementAt (2);
      includeEnd = (ParsedExpression) paramList.elementAt (3);
    }
    else
      ParsedInvocation.reportInvalidParamCount ("region");

    // result type 5 is a node
    if (dotResultType != 5)
      throw new WattExpressionException
        (XqlExceptionBundle.class, XqlExceptionBundle.REGION_RELATIVE_TO_NODE, "");

    // Start and end must each yield nodes; the include flags are not type checked.
    if (start.getResultType() != 5 ||
        end.getResultType() != 5)
      throw new WattExpressionException
        (XqlExceptionBundle.class, XqlExceptionBundle.REGION_MUST_RETURN_NODE, "");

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
    // Only start and end decide relativity; the include flags are ignored.
    return start.isRelative() && end.isRelative();
  } // isRelative


  /**
   * Add result nodes to the results object that this expression selects.
   */
  void addToResults (QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
  {
    // The context reference node is saved and copied into refNode because evaluating start may
    // move it.
    ReferenceNode savedRefNode = cx.getReferenceNode();
    refNode.getMembers (savedRefNode);
    ResultSet startResults = start.getResults (cx, refNode);
    // Restores refNode before end is evaluated so both bounds see the same starting node.
    refNode.setMembers (savedRefNode);
    ResultSet endResults = end.getResults (cx, refNode);

    // An empty start or end set means no region exists, so nothing is added.
    if (startResults.getSize() == 0 ||
        endResults.getSize() == 0)
    {
      // we're done since one of our inputs has no values.
    }
    else {
      // Throws if either bound selected more than one node, so only index 0 is used below.
      verifyResults (startResults, endResults);

      // Both flags are set together by the four-argument constructor, so checking both keeps the
      // two forms apart.
      if (includeStart != null && includeEnd != null) {
        // Each flag is evaluated from the restored reference node, as the bounds were.
        refNode.setMembers (savedRefNode);
        boolean startIncluded = includeStart.getBoolean (cx, refNode);
        refNode.setMembers (savedRefNode);
        boolean endIncluded = includeEnd.getBoolean (cx, refNode);
        cx.getModel().addRegionNode (refNode.getNode(),
          startResults.getValue (0), startIncluded,
          endResults.getValue (0), endIncluded, results);
      }
      else {
        // With two arguments both bounds are included in the region.
        refNode.setMembers (savedRefNode);
        cx.getModel().addRegionNode (refNode.getNode(),
          startResults.getValue (0), true,
          endResults.getValue (0), true, results);
      }
    }

    // Puts the saved reference node back into the context whether or not a region was added.
    cx.putReferenceNode (savedRefNode);
  } // addToResults


  /**
   * Return a boolean value indicating whether the reference node contains
   * the region.
   */
  boolean getBoolean (QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
  {
    // Mirrors addToResults but only asks whether the reference node contains the region.
    boolean found = false;

    // Same save-and-restore pattern as addToResults so start, end and both flags see one reference
    // node.
    ReferenceNode savedRefNode = cx.getReferenceNode();
    refNode.getMembers (savedRefNode);
    ResultSet startResults = start.getResults (cx, refNode);
    refNode.setMembers (savedRefNode);
    ResultSet endResults = end.getResults (cx, refNode);

    // No start or end means the region cannot be contained, so the answer is false.
    if (startResults.getSize() == 0 ||
        endResults.getSize() == 0)
    {
      // we're done since one of our inputs has no values.
      found = false;
    }
    else {
      verifyResults (startResults, endResults);

      if (includeStart != null && includeEnd != null)
      {
        refNode.setMembers (savedRefNode);
        boolean startIncluded = includeStart.getBoolean (cx, refNode);
        refNode.setMembers (savedRefNode);
        boolean endIncluded = includeEnd.getBoolean (cx, refNode);
        found = cx.getModel().containsRegion (refNode.getNode(),
          startResults.getValue (0), startIncluded,
          endResults.getValue (0), endIncluded);
      }
      else {
        refNode.setMembers (savedRefNode);
        found = cx.getModel().containsRegion (refNode.getNode(),
          startResults.getValue (0), true,
          endResults.getValue (0), true);
      }
    }

    // Restores the context reference node on every normal exit; an exception from the bounds skips
    // this.
    cx.putReferenceNode (savedRefNode);
    return found;
  } // getBoolean


  /**
   * Verify result sets when only the one position is expected.
   *
   * An exception is thrown is multiple start/end positions are returned
   * from our expressions.
   */
  void verifyResults (ResultSet startResults, ResultSet endResults)
    throws WattEvaluationException
  {
    // A region needs a single start and end; more than one raises an evaluation error instead of
    // picking one.
    if (startResults.getSize() > 1)
      throw new WattEvaluationException
        (XqlExceptionBundle.class, XqlExceptionBundle.REGION_NO_MUPTIPLE_START, "");

    if (endResults.getSize() > 1)
      throw new WattEvaluationException
        (XqlExceptionBundle.class, XqlExceptionBundle.REGION_NO_MUPTIPLE_END, "");

  } // verifyResults


  /**
   * Return string value of this node. Used for xml output.
   */
  String toXmlString (int t)
  {
    // Start and end are always written; the include sections appear only for the four-argument
    // form.
    StringBuffer sb = new StringBuffer();

    sb.append (new StringBuffer()
      .append (ParsedExpression.tab (t))
      .append ("<REGION>\n")
      .toString());

    sb.append (new StringBuffer()
      .append (ParsedExpression.tab (t + 1))
      .append ("<START>\n")
      .toString());

    sb.append (start.toXmlString (t + 2));

    sb.append (new StringBuffer()
      .append (ParsedExpression.tab (t + 1))
      .append ("</START>\n")
      .toString());

    if (includeStart != null) {
      sb.append (new StringBuffer()
        .append (ParsedExpression.tab (t + 1))
        .append ("<INCLUDE-START>\n")
        .toString());

      sb.append (includeStart.toXmlString (t + 2));

      sb.append (new StringBuffer()
        .append (ParsedExpression.tab (t + 1))
        .append ("</INCLUDE-START>\n")
        .toString());
    }

    sb.append (new StringBuffer()
      .append (ParsedExpression.tab (t + 1))
      .append ("<END>\n")
      .toString());

    sb.append (end.toXmlString (t + 2));

    sb.append (new StringBuffer()
      .append (ParsedExpression.tab (t + 1))
      .append ("</END>\n")
      .toString());

    if (includeEnd != null) {
      sb.append (new StringBuffer()
        .append (ParsedExpression.tab (t + 1))
        .append ("<INCLUDE-END>\n")
        .toString());

      sb.append (includeEnd.toXmlString (t + 2));

      sb.append (new StringBuffer()
        .append (ParsedExpression.tab (t + 1))
        .append ("</INCLUDE-END>\n")
        .toString());
    }

    sb.append (new StringBuffer()
      .append (ParsedExpression.tab (t))
      .append ("</REGION>\n")
      .toString());

    return sb.toString();
  } // toXmlString


  /**
   * Return string value of this node. Used for XQL output.
   */
  String toXqlString()
  {
    // Only includeStart is tested, relying on the constructor setting both flags or neither.
    if (includeStart == null)
      return "region(" + start.toXqlString() + ", " + end.toXqlString() + ")";
    else
      return "region(" + start.toXqlString() + ", " + includeStart.toXqlString() + ", " +
         end.toXqlString() + ", " + includeEnd.toXqlString() + ")";
  } // toXqlString



} // class ParsedFunction_region
