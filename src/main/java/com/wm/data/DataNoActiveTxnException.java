/*
 * A DataException subtype holding just a message id, thrown apart from other data failures.
 */
package com.wm.data;

public class DataNoActiveTxnException extends DataException
{
    public DataNoActiveTxnException(String id)
    {
        super(id);
    }
}
