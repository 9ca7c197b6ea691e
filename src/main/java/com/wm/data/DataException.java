package com.wm.data;

import com.wm.util.BasisException;

/**
 * A failure of a data operation; its text comes from com.wm.resources.CoreExcpMsgs.
 */
public class DataException extends BasisException
{
    public static final String BUNDLE = "com.wm.resources.CoreExcpMsgs";

    public DataException(String id)
    {
        super(id, BUNDLE);
    }

    public DataException(String id, String[] parms)
    {
        super(id, BUNDLE, parms);
    }

    /**
     * Wraps another throwable instead of naming a message id in the bundle.
     */
    public DataException(Throwable excpt)
    {
        super(excpt);
    }
}
