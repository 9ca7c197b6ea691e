/*
 * Converts a region binding between its fields and a Values or IData keyed by the KEY_ constants.
 * Both factories return null for null input; otherwise they build an empty instance and fill it
 * through setIData. getValues writes the fields back, with each include flag as the string "true"
 * or "false" and onnull as its QueryBindField string.
 */
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * A QueryBindRegion names a region of a document that lies between the result of a start query
 * and the result of an end query; the keys are those of CreateRegion, with onnull as in
 * QueryBindField.
 */
public class QueryBindRegion implements ValuesCodable
{
    public static final String KEY_NAME = "regionName";
    public static final String KEY_START_QUERY = "startQuery";
    public static final String KEY_START_QUERY_TYPE = "startQueryType";
    public static final String KEY_START_INCLUDE = "startInclude";
    public static final String KEY_END_QUERY = "endQuery";
    public static final String KEY_END_QUERY_TYPE = "endQueryType";
    public static final String KEY_END_INCLUDE = "endInclude";
    /**
     * The onnull key is shared with QueryBindField, so both kinds of binding read and write onnull
     * under the same key.
     */
    public static final String KEY_ONNULL = QueryBindField.KEY_ONNULL;

    public String name;
    public String startQuery;
    public String startQueryType;
    public boolean startInclude;
    public String endQuery;
    public String endQueryType;
    public boolean endInclude;
    public int onnull;

    /**
     * The private constructor leaves construction to the create methods, which return null instead
     * of an instance when given null input.
     */
    private QueryBindRegion()
    {
    }

    public static QueryBindRegion create(Values val)
    {
        if (val == null)
            return null;
        QueryBindRegion r = new QueryBindRegion();
        r.setValues(val);
        return r;
    }

    public static QueryBindRegion create(IData val)
    {
        if (val == null)
            return null;
        QueryBindRegion r = new QueryBindRegion();
        r.setIData(val);
        return r;
    }

    public Values getValues()
    {
        Object[][] o = {
            {KEY_NAME, name},
            {KEY_START_QUERY, startQuery},
            {KEY_START_QUERY_TYPE, startQueryType},
            {KEY_START_INCLUDE, startInclude ? "true" : "false"},
            {KEY_END_QUERY, endQuery},
            {KEY_END_QUERY_TYPE, endQueryType},
            {KEY_END_INCLUDE, endInclude ? "true" : "false"},
            {KEY_ONNULL, QueryBindField.onnullToString(onnull)}
        };
        return new Values(o);
    }

    public void setValues(Values val)
    {
        // Values is passed straight on as an IData, so both factories go through the same reader.
        setIData(val);
    }

    private void setIData(IData val)
    {
        // A null argument returns at once and leaves every field as it was.
        if (val == null)
            return;
        IDataCursor c = val.getCursor();
        name = IDataUtil.getString(c, KEY_NAME);
        startQuery = IDataUtil.getString(c, KEY_START_QUERY);
        startQueryType = IDataUtil.getString(c, KEY_START_QUERY_TYPE);
        // Only the string "true", in any case, sets the flag. Any other value, including a missing
        // one, gives false, because equalsIgnoreCase returns false for null.
        startInclude = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_START_INCLUDE));
        endQuery = IDataUtil.getString(c, KEY_END_QUERY);
        endQueryType = IDataUtil.getString(c, KEY_END_QUERY_TYPE);
        endInclude = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_END_INCLUDE));
        // The onnull string is turned back into its int by QueryBindField, the reverse of
        // onnullToString in getValues.
        onnull = QueryBindField.stringToOnnull(IDataUtil.getString(c, KEY_ONNULL));
        // The cursor is destroyed only after every key has been read.
        c.destroy();
    }
}
