/*
 * Parse exception that also carries an error category code, checked against the known codes when
 * constructed.
 */
package com.wm.g11n.text;

import java.text.ParseException;

public class gParseException extends ParseException
{
    private int errorType;

    // MAX_ERROR_VALUE must be updated when an error code is added.
    public static final int ILLEGAL_CHARACTER = 1;
    public static final int DECIMAL_SEPARATOR_ERROR = 2;
    public static final int GROUP_SEPARATOR_ERROR = 3;
    public static final int SIGN_ERROR = 4;
    public static final int EXPONENT_ERROR = 5;
    public static final int VALUE_OUT_OF_RANGE_ERROR = 6;
    public static final int ILLEGAL_INTEGER_ERROR = 7;
    public static final int NULL_VALUE_ERROR = 8;
    public static final int DATE_SEPARATOR_ERROR = 9;
    public static final int DATE_VALUE_ERROR = 10;
    public static final int SURROGATE_ERROR = 11;
    protected static final int MAX_ERROR_VALUE = 11;
    public static final int INTERNAL_ERROR = 100;
    public static final int UNKNOWN_ERROR = -1;

    public gParseException(int type_code, String s, int errorOffset)
    {
        super(s, errorOffset);
        // Codes from 1 to MAX_ERROR_VALUE, UNKNOWN_ERROR and INTERNAL_ERROR are kept; anything
        // else, such as 0 or 12, is stored as UNKNOWN_ERROR.
        if(type_code > 0 && type_code <= MAX_ERROR_VALUE) errorType = type_code;
        else if(type_code == UNKNOWN_ERROR || type_code == INTERNAL_ERROR) errorType = type_code;
        else errorType = UNKNOWN_ERROR;
    }

    public int getErrorType()
    {
        return errorType;
    }
}
