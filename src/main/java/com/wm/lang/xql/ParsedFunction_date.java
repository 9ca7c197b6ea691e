/*
 * Implements date(expr): each non-null value the argument yields is read as text and parsed in
 * yyyy-MM-dd form into a Long of epoch milliseconds. Where the text comes from depends on the
 * argument's result type. Parse failures become evaluation errors, and getBoolean is always true.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//referenced classes of package com.wm.lang.xql:
//         ParsedFunction, ParsedInvocation, ParsedExpression

class ParsedFunction_date extends ParsedFunction
{

    ParsedFunction_date(List parms, int unused)
            throws WattExpressionException
    {
        if(parms == null || parms.size() != 1)
        {
            ParsedInvocation.reportInvalidParamCount("date");
        }
        parameter = (ParsedExpression)parms.elementAt(0);
    }

    int getResultType()
    {
        return 4;
    }

    boolean isRelative()
    {
        return parameter.isRelative();
    }

    /**
     * Uses a fresh formatter on every call with the default time zone and locale; DateFormat.parse
     * reads from the start of the trimmed text and does not have to consume all of it.
     */
    private Long dateStringToLong(String sValue)
            throws NumberFormatException, ParseException
    {
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date dateOut = myFormatter.parse(sValue.trim());
        long l = dateOut.getTime();
        return new Long(l);
    }

    void addToResults(QueryContext querycontext, ReferenceNode referencenode, ResultSet resultset)
            throws WattEvaluationException, WMDocumentException
    {
        ResultSet myResults = parameter.getResults(querycontext, referencenode);
        int iResultSize = myResults.getSize();
        for(int index = 0; index < iResultSize; index++)
        {
            Object value = myResults.getValue(index);
            // Null values are skipped and add no result.
            if(value != null)
            {
                String sValue;
                // Picks the text source from the argument's type: 3 is used as a string, 6 uses
                // attribute text and 5 uses node text; type 4 and every other type throw
                // DATE_INVALID_TYPE with the type number.
                switch(parameter.getResultType())
                {
                    case 3:
                        sValue = ((String)value).toString();
                        break;

                    case 6:
                        sValue = querycontext.getModel().getAttributeText(value);
                        break;

                    case 5:
                        sValue = querycontext.getModel().getNodeText(value);
                        break;

                    case 4:
                    default:
                        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.DATE_INVALID_TYPE, "", Integer.toString(parameter.getResultType()));
                }
                Long lDate;
                try
                {
                    lDate = dateStringToLong(sValue);
                }
                catch(NumberFormatException nfe)
                {
                    String sArray[] = {
                            sValue, nfe.toString()
                    };
                    throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.DATE_INVALID_VALUE, "", sArray);
                }
                catch(ParseException pe)
                {
                    // The message arguments carry the parse error and the character offset where
                    // parsing failed.
                    String sArray[] = {
                            pe.toString(), Integer.toString(pe.getErrorOffset())
                    };
                    throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.DATE_ERROR_OFFSET, "", sArray);
                }
                resultset.addValue(lDate, referencenode.getPosition());
            }
        }

        // The argument's result set is passed back to the context only after every value has
        // converted; any exception above skips this call.
        querycontext.putResultSet(myResults);
    }

    boolean getBoolean(QueryContext querycontext, ReferenceNode referencenode)
            throws WattEvaluationException
    {
        // Always true, regardless of the argument's values.
        return true;
    }

    String toXmlString(int i)
    {
        return tab(i) + "<DATE>\n" + parameter.toXmlString(i + 1) + tab(i) + "</DATE>\n";
    }

    String toXqlString()
    {
        return "date(" + parameter.toXqlString() + ")";
    }

    ParsedExpression parameter;


}
