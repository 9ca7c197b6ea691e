/*
 * Holds the settings of one selected query result field: query, query type, field name, result
 * type, nested field records and an onnull policy. Instances come only from the two create
 * factories, which return null for null input and otherwise fill the fields through setIData.
 * getValues and setValues serialize the same fields under the KEY_ constants. The onnull policy is
 * kept as an int and converted to and from text by the two static helpers.
 */
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

/**
 * A QueryBindField represents a selected field of a query result.
 */
public class QueryBindField implements ValuesCodable
{
    public static final String KEY_QUERY        = "query";
    public static final String KEY_QUERY_TYPE   = "queryType";
    public static final String KEY_FIELD_NAME   = "name";
    public static final String KEY_FIELD_TYPE   = "resultType";
    public static final String KEY_ONNULL       = "onnull";
    public static final String KEY_FIELDS       = "fields";

    public static final String FIELD_TYPE_STRING        = "String";
    public static final String FIELD_TYPE_STRINGARRAY   = "String[]";
    public static final String FIELD_TYPE_STRINGTABLE   = "String[][]";
    public static final String FIELD_TYPE_RECORD        = "Record";
    public static final String FIELD_TYPE_RECORDARRAY   = "Record[]";
    public static final String FIELD_TYPE_OBJECT        = "Object";
    public static final String FIELD_TYPE_OBJECTARRAY   = "Object[]";

    // result field
    String query;
    String queryType;
    String fieldName;
    String fieldType;
    IData[] fields;
    Vector children;
    String nodeName;
    /**
     * Encoded as 1 for succeed, -1 for fail and 0 otherwise.
     */
    int onnull;

    private QueryBindField(IData val)
    {
        setIData(val);
    }

    /**
     * Values is passed to the IData constructor, so both factories go through setIData rather than
     * setValues.
     */
    public static QueryBindField create(Values val)
    {
        if (val == null)
        {
            return null;
        }
        return new QueryBindField(val);
    }

    public static QueryBindField create(IData val)
    {
        if (val == null)
        {
            return null;
        }
        return new QueryBindField(val);
    }

    /**
     * Writes the same keys that setValues reads, with onnull converted to text so that a round
     * trip keeps it.
     */
    public Values getValues()
    {
        Object[][] o =
        {
            { KEY_QUERY,      query      },
            { KEY_QUERY_TYPE, queryType  },
            { KEY_FIELD_NAME, fieldName  },
            { KEY_FIELD_TYPE, fieldType  },
            { KEY_FIELDS,     fields     },
            { KEY_ONNULL,     onnullToString(onnull)  }
        };
        return new Values(o);
    }

    /**
     * A null argument leaves every field as it was.
     */
    public void setValues(Values val)
    {
        if (val == null)
        {
            return;
        }
        query = val.getString(KEY_QUERY);
        queryType = val.getString(KEY_QUERY_TYPE);
        fieldName = val.getString(KEY_FIELD_NAME);
        fieldType = val.getString(KEY_FIELD_TYPE);
        fields = val.getValuesArray(KEY_FIELDS);
        onnull = stringToOnnull(val.getString(KEY_ONNULL));
    }

    private void setIData(IData val)
    {
        if (val == null)
        {
            return;
        }
        // Each key is looked up with first(). An absent key resets its field to null, or onnull to
        // 0, so reapplying data to an instance leaves no stale values. A value of the wrong type
        // makes its cast throw ClassCastException.
        IDataCursor id = val.getCursor();
        if (id.first(KEY_QUERY))
        {
            query = (String) id.getValue();
        }
        else
        {
            query = null;
        }
        if (id.first(KEY_QUERY_TYPE))
        {
            queryType = (String) id.getValue();
        }
        else
        {
            queryType = null;
        }
        if (id.first(KEY_FIELD_NAME))
        {
            fieldName = (String) id.getValue();
        }
        else
        {
            fieldName = null;
        }

        if (id.first(KEY_FIELD_TYPE))
        {
            fieldType = (String) id.getValue();
        }
        else
        {
            fieldType = null;
        }

        if (id.first(KEY_FIELDS))
        {
            fields = (IData[]) id.getValue();
        }
        else
        {
            fields = null;
        }

        if (id.first(KEY_ONNULL))
        {
            onnull = stringToOnnull((String) id.getValue());
        }
        else
        {
            onnull = 0;
        }
    }

    /**
     * The match ignores case. Null or any other text, including "continue", maps to 0; for
     * example, "FAIL" gives -1.
     */
    public static int stringToOnnull(String strNull)
    {
        int onnull;

        if (strNull != null && strNull.equalsIgnoreCase("succeed"))
        {
            onnull = 1;
        }
        else if (strNull != null && strNull.equalsIgnoreCase("fail"))
        {
            onnull = -1;
        }
        else
        {
            onnull = 0;
        }

        return onnull;
    }


    /**
     * Any value other than 0 and -1 maps to "succeed", so 5 becomes "succeed" and parses back as
     * 1.
     */
    public static String onnullToString(int onnull)
    {
        String strNull;

        if (onnull == 0)
        {
            strNull = "continue";
        }
        else if (onnull == -1)
        {
            strNull = "fail";
        }
        else
        {
            strNull = "succeed";
        }

        return strNull;
    }

}
