/*
 * Implements integer(expr), which converts each value its single argument yields into an Integer.
 * Floats are cast. Strings, and the text of nodes and attributes read through the document model,
 * are first cut at the decimal point by truncateNumber and then parsed.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

class ParsedFunction_integer extends ParsedFunction
{
    ParsedExpression parameter;

    ParsedFunction_integer(List parms, int prevDotType)
    	throws WattExpressionException
    {
        if ((parms == null) || (parms.size() != 1)) {
            ParsedInvocation.reportInvalidParamCount("integer");
        }

        parameter = (ParsedExpression)parms.elementAt(0);
    }

    int getResultType()
    {
        return 1;
    }

    boolean isRelative()
    {
        return parameter.isRelative();
    }

    /**
     * Keeps the characters before the first '.' and then trims: "42.7" gives "42", ".5" gives "0"
     * and " 7 " gives "7".
     */
    String truncateNumber(String val)
    {
        int i;
        i = val.indexOf('.');
        if (i >= 1) {
            val = val.substring(0, i);
        } else if (i == 0) {
            // A leading point would otherwise leave an empty string to parse.
            val = "0";
        }

        // strip surrounding whitespace
        val = val.trim();
        return val;
    }

    void addToResults(QueryContext context, ReferenceNode node,
                      ResultSet rs)
    	throws WattEvaluationException, WMDocumentException
    {
        int i;
        Object val;
        // Each result is added at the context node's position.
        for (i = 0;
             i < parameter.getResults(context, node).getSize();
             i++) {
            val = parameter.getResults(context, node).getValue(i);
            switch (parameter.getResultType()) {
            case 2:
                // Float value is truncated rather than rounded, so 2.99 gives 2.
                rs.addValue(new Integer((int)((Float)val).floatValue()), node.getPosition());
                break;

            case 1:
                rs.addValue(val, node.getPosition());
                break;

            case 3:
                // Text that is still not an integer after truncation, such as "1e3", throws
                // NumberFormatException, which this method neither catches nor wraps.
                rs.addValue(new Integer(truncateNumber(((String)val).toString())), node.getPosition());
                break;

            case 5:
                rs.addValue(new Integer(truncateNumber(context.getModel().getNodeText(val))), node.getPosition());
                break;

            case 6:
                rs.addValue(new Integer(truncateNumber(context.getModel().getAttributeText(val))), node.getPosition());
                break;

            default:
                throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.INTEGER_INVALID_TYPE, "", Integer.toString(parameter.getResultType()));
            }
        }
    }

    boolean getBoolean(QueryContext context, ReferenceNode node)
    	throws WattEvaluationException
    {
        // Always true, whatever the argument evaluates to.
        return true;
    }

    String toXmlString(int tabs)
    {
        return tab(tabs) + "<INTEGER>\n"
            + parameter.toXmlString(tabs + 1)
            + tab(tabs) + "</INTEGER>\n";
    }

    String toXqlString()
    {
        return "integer(" + parameter.toXqlString() + ")";
    }
}
