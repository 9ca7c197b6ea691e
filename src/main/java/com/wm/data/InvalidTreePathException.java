package com.wm.data;

/**
 * A tree path that can't be parsed or followed.
 */
public class InvalidTreePathException extends DataException
{
    /**
     * The id and parms go to DataException unchanged.
     */
    public InvalidTreePathException(String id, String[] parms)
    {
        super(id, parms);
    }
}
