/*
 * Checked exception raised when a value cannot be marshalled or unmarshalled.
 */
package com.solrilor.nfast.marshall;

public class MarshallTypeError extends Exception
{
    public MarshallTypeError()
    {
        super();
    }
    public MarshallTypeError(String msg)
    {
        super(msg);
    }
}
