/*
 * A DataException subtype that carries only a message id, for interrupted operations to throw.
 */
package com.wm.data;

public class DataInterruptedException extends DataException
{
    public DataInterruptedException(String id)
    {
        super(id);
    }
}
