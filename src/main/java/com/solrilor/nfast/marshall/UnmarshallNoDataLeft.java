package com.solrilor.nfast.marshall;

/**
 * Checked exception thrown when a value is read past the end of the reply data.
 */
public class UnmarshallNoDataLeft extends Exception
{
    /**
     * Because it is checked, every reading constructor must declare it.
     */
    public UnmarshallNoDataLeft()
    {
        super();
    }
    public UnmarshallNoDataLeft(String msg)
    {
        super(msg);
    }
}
