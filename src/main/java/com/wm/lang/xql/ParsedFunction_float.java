/*
 * Implements float(expr), which converts each value its single argument yields into a Float. The
 * argument's result type code chooses how each value is read. Floats pass through unchanged,
 * integers and strings are parsed from their text, and nodes and attributes are parsed from their
 * text in the document model.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

class ParsedFunction_float extends ParsedFunction
{
    ParsedExpression parameter;

    ParsedFunction_float(List parms, int prevDotType)
    	throws WattExpressionException
    {
        if ((parms == null) || (parms.size() != 1)) {
            ParsedInvocation.reportInvalidParamCount("float");
        }

        parameter = (ParsedExpression)parms.elementAt(0);
    }

    int getResultType()
    {
        return 2;
    }

    boolean isRelative()
    {
        // Relative exactly when its argument is.
        return parameter.isRelative();
    }

    void addToResults(QueryContext context, ReferenceNode node,
                      ResultSet rs)
    	throws WattEvaluationException, WMDocumentException
    {
        int i;
        Object val;
        // Every converted value is added at the context node's position, not at a position of its
        // own.
        for (i = 0;
             i < parameter.getResults(context, node).getSize();
             i++) {
            val = parameter.getResults(context, node).getValue(i);
            try {
                switch (parameter.getResultType()) {
                case 2:
                    rs.addValue(val, node.getPosition());
                    break;

                case 1:
                    // An Integer such as 7 goes through its text, giving 7.0.
                    rs.addValue(new Float(((Integer)val).toString()), node.getPosition());
                    break;

                case 3:
                    rs.addValue(new Float(((String)val).toString()), node.getPosition());
                    break;

                case 5:
                    rs.addValue(new Float(context.getModel().getNodeText(val)), node.getPosition());
                    break;

                case 6:
                    rs.addValue(new Float(context.getModel().getAttributeText(val)), node.getPosition());
                    break;

                default:
                    throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.FLOAT_INVALID_TYPE, "", Integer.toString(parameter.getResultType()));
                }
            } catch (NumberFormatException pe) {
                throw new WattEvaluationException(pe.toString());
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
        return tab(tabs) + "<FLOAT>\n"
            + parameter.toXmlString(tabs + 1)
            + tab(tabs) + "</FLOAT>\n";
    }

    String toXqlString()
    {
        return "float(" + parameter.toXqlString() + ")";
    }
}
