package com.wm.lang.flow.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Error descriptions for flow expression tokens.
 */
public class FlowWattExceptionBundle extends B2BListResourceBundle
{

    public static final String NOT_INTEGER = String.valueOf(9201);
    public static final String NOT_FLOAT = String.valueOf(9202);
    public static final String NOT_STRING = String.valueOf(9203);

    /**
     * Gets the facility attribute of the FlowWattExceptionBundle object
     *
     *@return   The facility value
     */
    public int getFacility()
    {
	return 49;
    }

    /**
     * Gets the contents attribute of the FlowWattExceptionBundle object
     *
     * @return                   The contents value
     */

    public Object[][] getContents()
    {
        return contents;
    }


    /**
     * The three messages cover a token read as an integer, a float or a string that cannot be read
     * as that type.
     */
    static final Object[][] contents =
    {
        {
            NOT_INTEGER,
	    "Token does not represent an integer"
        },
        {
            NOT_FLOAT,
	    "Token does not represent a float"
        },
        {
            NOT_STRING,
	    "Token does not represent a string"
        }
    };

}
