/*
 * A DataException subtype built from a message id alone, so callers can catch it separately.
 */
package com.wm.data;

public class DataDeadlockException extends DataException
{
    public DataDeadlockException(String id)
    {
        super(id);
    }
}
