package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Locale;
import java.util.Vector;

/**
 * The datatype <i>real</i> that represents an IEEE double-precision 64-bit floating point type. 
 */
public class WmReal extends Datatype implements ValuesCodable {
    // the lower boundary of this double data type;
    private static final double MIN_VALUE = -Double.MAX_VALUE;

    // an error code and an error message, related to the value not matching one of the 
    // choices of the enumeration;
    private static final String ERR001 = "DT-REAL001";
    private static final String MES001 = "No matching choice value";

    // an error code and an error message, related to the value not being a real number;
    private static final String ERR002 = "DT-REAL002";
    private static final String MES002 = "Value is not a real number";

    // an error code and an error message, related to the value being less than 
    // a minimal value specified;
    private static final String ERR003 = "DT-REAL003";
    private static final String MES003 = "Value is less than minimum";

    // an error code and an error message, related to the value being greater than 
    // a maximum value specified;
    private static final String ERR004 = "DT-REAL004";
    private static final String MES004 = "Value is greater than maximum";

    /**
     * MIN_VALUE is -Double.MAX_VALUE, the most negative finite double, so this text spans the
     * whole finite range of double values.
     */
    private static final String VALID_RANGE = "(Valid range is from " + MIN_VALUE + " to " + Double.MAX_VALUE + ")";
    private static final String OUT_OF_RANGE = "Out of range";

    // string representations of facets;
    public static final String KEY_ENUM     = "enum";
    public static final String KEY_MIN      = "minimum";
    public static final String KEY_MAX      = "maximum";

    // The values of data type if specified. 
    double[]        _enum;

    // The minimal value of data type if specified;
    double          _min  = MIN_VALUE;

    // The maximum value of data type if specified;
    double          _max  = Double.MAX_VALUE;

    // NSRecord instance for the meta data of the facets of WmReal; 
    private static NSRecord _nsRecord = null;

    /**
     * Constructs a <i>real</i> datatype.
     */
    public WmReal() {
        _enum = null;
    }
    
    /**
     * Gets the enumerated <i>real</i> values.
     *
     * @return                                  the enumerated <i>real</i> values
     */
    public double[] getEnum() {
        return _enum;
    }
    
    /**
     * Gets the minimum <i>real</i> value.
     *
     * @return                                  the minimum <i>real</i> value
     */
    public double getMin() {
        return _min;
    }


    /**
     * Gets the maximum <i>real</i> value.
     *
     * @return                                  the maximum <i>real</i> value
     */
    public double getMax() {
        return _max;
    }


    /**
     * Sets the enumerated <i>real</i> values.
     *
     * @param enumValues                        the new enumerated <i>real</i> values
     */
    public void setEnum(double[] enumValues) {
        _enum = enumValues;
    }


    /**
     * Sets the minimum <i>real</i> value.
     *
     * @param min                               the new minimum <i>real</i> value
     */
    public void setMin(double min) {
        _min = min;
    }


    /**
     * Sets the maximum <i>real</i> value.
     *
     * @param max                               the new maximum <i>real</i> value
     */
    public void setMax(double max) {
        _max = max;
    }


    /**
     * Gets the well-defined field list with specifications about facets schema of WmReal.
     *
     * @return                                  specifications about facets schema of WmReal
     */
    public NSRecord getFacetsMetadata() {
        NSField nsf;

        // The record is built once, on the first call, and is then shared by every instance
        // because the field is static.
        if (_nsRecord == null) {
            _nsRecord = new NSRecord(null);
    
            nsf = new NSField(null, KEY_ENUM, 1, 1);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, KEY_MIN, 1, 0);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, KEY_MAX, 1, 0);
            _nsRecord.addField(nsf);
        }

        return _nsRecord;
    }


    /**
     * Gets all the facets of the datatype <i>real</i>.
     *
     * @return                a data representation of facet name/values pairs
     */
    public IData getFacets() {
        // Bounds are always written, including the defaults. Double.toString output can be parsed
        // back by Double.valueOf without loss.
        Object[][] entries = { {KEY_ENUM, convertToStringArray(_enum)}, 
                               {KEY_MIN,  Double.toString(_min)}, 
                               {KEY_MAX,  Double.toString(_max)}};
        return IDataFactory.create(entries);
    }


    /**
     *
     * Sets the facets of datatype <i>real</i> based on the contents of the supplied 
     * IData instance, if possible.
     *
     * @param   facets            IData instance; it will contain key/value pairs. 
     * @param   locale            Locale object; the locale of current user.  
     * @throws  NSException       if the supplied or derived facets are invalid.  
     *
     */
    public void setFacets(IData facets, Locale locale) 
        throws NSException 
    {
        double[] dEnum     = null;
        double   dEnumItem = 0.0;
        double   min       = MIN_VALUE;
        double   max       = Double.MAX_VALUE; 
        // This is built from the default bounds before any parsing, so the out-of-range messages
        // always report the full finite range, never the supplied values.
        Object[] range     = new Object[] { new Double(min), new Double(max) };

        IDataCursor cursor = facets.getCursor();
        String text = null;
        try {
            text = IDataUtil.getString(cursor, KEY_MIN);
            if (text != null) {
                min = Double.valueOf(text).doubleValue();
            }
            // Double.valueOf returns an infinity for "Infinity" or for text too large to
            // represent, such as "1e400". Bounds must stay finite.
            if (Double.isInfinite(min))
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.REAL_MIN_OUT_OF_RANGE, "", range);
        
        } catch (NumberFormatException e) {
            // Only text that Double.valueOf cannot parse reaches here. A missing minimum keeps the
            // default.
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.REAL_INVALID_MIN, "");
        }

       
        try {
            text = IDataUtil.getString(cursor, KEY_MAX);
            if (text != null) {
                max = Double.valueOf(text).doubleValue();
            }
            if (Double.isInfinite(max))
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.REAL_MAX_OUT_OF_RANGE, "", range);        
        } catch (NumberFormatException e) {
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.REAL_INVALID_MAX, "");
        }

        // Equal bounds are accepted, which allows a range of a single value.
        if (max < min) {
           throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.REAL_MAX_LESS_THAN_MIN, "");
        }
        // The enumeration is read as a String array, so each member must be parsed before it can
        // be checked against the bounds.
        String[] strEnum = (String[]) IDataUtil.get(cursor, KEY_ENUM);
        cursor.destroy();

        if (strEnum != null) {
            dEnum = new double[strEnum.length];
            for (int index = 0; index < strEnum.length; index++) {
                String strEnumItem = strEnum[index];
                try {
                    dEnumItem = Double.valueOf(strEnumItem).doubleValue();
                } catch (NumberFormatException e) {
                     throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE, "", strEnumItem);
                }
                // Members are checked against the newly parsed bounds, not the stored ones. For
                // example, with min 0 and max 10, the member "10.5" is rejected.
                if (dEnumItem < min || dEnumItem > max) {
                     throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, "",strEnumItem);
                }
                dEnum[index] = dEnumItem;
            }
        }

        // The fields are assigned only after every check has passed, so any exception above leaves
        // the previous facets untouched.
        _enum = strEnum == null? null : dEnum;
        _min  = min;
        _max  = max;
    }


    /**
     * Sets the facets according the contents of the IData instance.
     *
     * @param data                              IData instance; it will contain key/value pairs. 
     */
    public void setFromData(IData data) {
        super.setFromData(data);
    
        IDataCursor cursor = data.getCursor();

        // Unlike setFacets, members that fail to parse are dropped without an error, and members
        // are not checked against the bounds.
        _enum  = convertTodoubleArray( (String[]) IDataUtil.get(cursor, KEY_ENUM) );

        try {
            _min = Double.valueOf(IDataUtil.getString(cursor, KEY_MIN)).doubleValue();
        } catch (NumberFormatException e) {
            // Text that does not parse falls back to the unbounded default instead of failing.
            _min = MIN_VALUE; 
        }

        try {
            _max = Double.valueOf(IDataUtil.getString(cursor, KEY_MAX)).doubleValue();
        } catch (NumberFormatException e) {
            _max = Double.MAX_VALUE;
        }

        cursor.destroy();
    }
    

    /**
     * Gets the IData instance containing the key/value pairs related to the 
     * concrete WmReal object.
     *
     * @return                an IData instance containing the key/value pairs related to the concrete WmReal object
     */
    public IData getAsData() {
    
        Object[][] entries = { {KEY_ENUM, convertToStringArray(_enum)}, 
                               {KEY_MIN,  Double.toString(_min)}, 
                               {KEY_MAX,  Double.toString(_max)}};
        IData data = super.getAsData();
        // The facet entries are merged into the base data, so both sets of keys end up in one
        // IData instance.
        IDataUtil.merge(IDataFactory.create(entries), data);
    
        return data;
    }
    
    
    /**
     * Sets the facets according the contents of the Values instance.
     *
     * @param values                            Values instance; it will contain key/value pairs. 
     */
    public void setValues(Values values) {
        super.setValues(values);

        // This follows the same rules as setFromData: bad enumeration members are dropped, and bad
        // bounds fall back to the defaults.
        _enum  = convertTodoubleArray(values.getStringArray(KEY_ENUM));

        try {
            _min = Double.valueOf(values.getString(KEY_MIN)).doubleValue();
        } catch (NumberFormatException e) {
            _min = MIN_VALUE; 
        }

        try {
            _max = Double.valueOf(values.getString(KEY_MAX)).doubleValue();
        } catch (NumberFormatException e) {
            _max = Double.MAX_VALUE;
        }
    }
    

    /**
     * Gets the Values instance containing the key/value pairs related to the 
     * concrete WmReal object.
     *
     * @return                a Values instance containing the key/value pairs related to the WmReal object
     */
    public Values getValues() {
    
        Object[][] entries = { {KEY_ENUM, convertToStringArray(_enum)}, 
                               {KEY_MIN,  Double.toString(_min)}, 
                               {KEY_MAX,  Double.toString(_max)}};
    
        // The facet entries are copied over the base values, so these three keys take the facet
        // values.
        return super.getValues().copyFrom(new Values(entries));
    }
    

    /**
     * Validates the supplied string representation of the value against facets of the datatype.
     *
     * @param valueString      the string representation of datatype value; it can not be <code>null</code>. 
     * @param workspace        arbitrary extra information passed to the validator; if <code>null</code>, the value is not valid.
     * @return                 whether the supplied value is validated
     * @exception              NullPointerException if <code>valueString</code> is <code>null</code>
     */
    public boolean validate(String valueString, Object workspace) {
        double           value;
        boolean          isValid = true;
        // A null workspace means the value is reported invalid and no error is recorded.
        ValidationWorkspace  ws = (ValidationWorkspace) workspace;
        if (ws == null)
            return false;

        try {
            // Double.valueOf trims leading and trailing whitespace and also accepts forms such as
            // "1e3", "NaN" and "Infinity". The result is auto-unboxed.
            value = Double.valueOf(valueString);
        } catch (NumberFormatException e) {
            isValid  = false;
            ws.addError(ERR002, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
            // A parse failure returns at once, so no enumeration or bound errors are added for the
            // same value.
            return isValid;
        }
        
        // check enumeration range;
        if (_enum != null) {
            // When an enumeration is set, only membership is tested and min/max are never checked
            // here. setFacets keeps every member within the bounds.
            for (int index = 0; index < _enum.length; index++) {
                // The == comparison treats 0.0 and -0.0 as equal, so "-0" matches an enumerated
                // 0.0.
                if (value == _enum[index]) {
                    return isValid;
                }
            }

            isValid  = false;
            ws.addError(ERR001, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
            return isValid;
        }

        // check boundary 
        if (value < _min) {
            isValid = false;
            ws.addError(ERR003, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
        } 

        // Once the workspace reports that it is completed, the maximum check is skipped, so at
        // most the minimum error is recorded.
        if (ws.isCompleted())
            return isValid;

        // This check still runs after a minimum failure when the workspace is not completed. Both
        // errors can then be recorded only if min is greater than max.
        if (value > _max) {
            isValid = false;
            ws.addError(ERR004, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
        }

        return isValid;
    }

    /**
     * Converts doubles to Strings
     */
    String[] convertToStringArray(double[] doubleArray) {
        // A null input gives null, not an empty array, so "no enumeration" survives a round trip.
        if (doubleArray == null)
            return null;

        String[] stringArray = new String[doubleArray.length];
        for (int index = 0; index < stringArray.length; index++) {
            stringArray[index] = Double.toString(doubleArray[index]);  
        }
        return stringArray;
    } 

    /**
     * Converts Strings to doubles
     */
    double[] convertTodoubleArray(String[] stringArray) {
        if (stringArray == null)
            return null;

        Vector temp = new Vector();
        for (int index = 0; index < stringArray.length; index++) {
            try {
                // new Double(String) parses the same way as Double.valueOf.
                temp.addElement(new Double(stringArray[index]));
            } catch (NumberFormatException e) {
                // do nothing: invalid member data types of enumeration will be dropped;
            }  
        }  

        // The result can be shorter than the input. Surviving members keep their relative order.
        // Input with no valid members yields an empty array, which still counts as an enumeration
        // in validate, so no value can match it.
        double[] doubleArray = new double[temp.size()];
        for (int index = 0; index < doubleArray.length; index++) {
            doubleArray[index] = ((Double)temp.elementAt(index)).doubleValue();  
        }
        return doubleArray;
    } 

    /**
     * Checks whether two double values are equal.
     * @param   value1 first double value
     * @param   value2 second double value
     * @return true if two double values are equal; otherwise false 
     */
    public boolean equals(String value1, String value2) {
        if ( value1 == null || value2 == null) {
            return false;
        }

        // Text that is not a number throws NumberFormatException here; it is not reported as
        // false.
        Double dValue1 = new Double(value1);
        Double dValue2 = new Double(value2);
        // Double.equals compares the bit patterns of the values. For example, "1" and "1.0" are
        // equal, but "0.0" and "-0.0" are not, and "NaN" equals "NaN". This differs from the ==
        // test used in validate.
        return dValue1.equals(dValue2);
    }
        
}
